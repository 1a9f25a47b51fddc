/*
 * Shows one content page for the ActionItem in the intent. ShowTask fetches a Model.HtmlPageInfo
 * through Content.Show off the UI thread. onPostExecute sets the title, renders the Html in a
 * WebView and adds a button for each of the page's actions. title is kept so the share menu can
 * pass it to ActionHandle.GetShareDialog, and it stays empty until a page loads. A RELOAD result
 * from an action runs ShowTask again with true as its last argument.
 */
package cn.ralrotra.client145478;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrotra.client145478.api.Content;
import cn.ralrotra.client145478.api.Model;

/**
 * The content page of an ActionItem: title, HTML and a button for each of its actions.
 */
public class ContentShowActivity extends Activity {
	Model.ActionItem actionItem;
	String title = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.contentshow);
		actionItem = (Model.ActionItem) getIntent().getSerializableExtra("ActionItem");
		new ShowTask().execute(false);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "分享");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Only item id 1, the single entry added in onCreateOptionsMenu, does anything; every
		// selection is reported as handled.
		if (item.getItemId() == 1)
			ActionHandle.GetShareDialog(this, title, actionItem);
		return true;
	}

	/**
	 * An action that ends with RELOAD loads the page again from the server.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActionHandle.ACTIVITY_RETURNCODE
				&& resultCode == ActionHandle.ActionResultType.RELOAD)
			new ShowTask().execute(true);
	}

	private class ShowTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			try {
				return Content.Show(ContentShowActivity.this, actionItem.ZID,
						actionItem.ActionID, actionItem.SourceID, actionItem.ActionParam,
						1, 0, "", "", 0, actionItem, (Boolean) params[0]);
			} catch (Exception e) {
				return e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (!(result instanceof Model.HtmlPageInfo) || !((Model.HtmlPageInfo) result).Status.Status) {
				Toast.makeText(ContentShowActivity.this, result instanceof Model.HtmlPageInfo
						? ((Model.HtmlPageInfo) result).Status.ReturnCode : (String) result,
						Toast.LENGTH_LONG).show();
				return;
			}
			Model.HtmlPageInfo page = (Model.HtmlPageInfo) result;
			// title is stored for the share menu. The Html is then loaded as a UTF-8 string with
			// no base URL.
			title = page.Title;
			((TextView) findViewById(R.id.ContentTitle)).setText(page.Title);
			((WebView) findViewById(R.id.ContentHtml)).loadDataWithBaseURL(null,
					page.Html, "text/html", "utf-8", null);
			LinearLayout actions = (LinearLayout) findViewById(R.id.ContentActions);
			// Clearing first keeps a reload from adding a second set of buttons beside the first.
			actions.removeAllViews();
			for (final Model.ActionItem item : page.ActionItems) {
				Button button = new Button(ContentShowActivity.this);
				button.setText(item.ActionName);
				// The icon resource comes from ActionICON.GetICONRes, chosen by the page's
				// ContentType and the action's ID and name, and is drawn at the button's left.
				button.setCompoundDrawablesWithIntrinsicBounds(ActionICON.GetICONRes(
						page.ContentType, item.ActionID, item.ActionName), 0, 0, 0);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ActionHandle.GetOpenIntent(ContentShowActivity.this, item);
					}
				});
				actions.addView(button);
			}
		}
	}
}
