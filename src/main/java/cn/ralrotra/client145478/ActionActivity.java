/*
 * Shows a form described by the server for the ActionItem in the intent extra "ActionItem".
 * FormTask fetches the form through Action.Show off the UI thread. onPostExecute then adds a title
 * and an EditText for each FormItem, and a button for each ActionItem in the answer. A click
 * passes that item and GetParam's encoding of the current inputs to ActionHandle.GetOpenIntent.
 */
package cn.ralrotra.client145478;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrotra.client145478.api.Action;
import cn.ralrotra.client145478.api.Model;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The form of an ActionItem: an input for each field and a button for each submit action.
 */
public class ActionActivity extends Activity {
	Model.ActionItem actionItem;
	ArrayList<Model.FormItem> fields = new ArrayList<Model.FormItem>();
	ArrayList<EditText> inputs = new ArrayList<EditText>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.action);
		actionItem = (Model.ActionItem) getIntent().getSerializableExtra("ActionItem");
		new FormTask().execute();
	}

	/**
	 * Every field as "&Name=value", URL-encoded.
	 */
	String GetParam() {
		// fields and inputs are paired by index, so they must match in length and order; e.g.
		// fields a and b with inputs "x y" and "1" give "&a=x+y&b=1". Before the form loads, both
		// lists are empty and nothing is appended.
		String stParam = "";
		for (int i = 0; i < fields.size(); i++)
			stParam += "&" + fields.get(i).Name + "="
					+ URLEncoder.encode(inputs.get(i).getText().toString());
		return stParam;
	}

	private class FormTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			try {
				return Action.Show(ActionActivity.this, actionItem.ZID, actionItem.ActionID,
						actionItem.SourceID, actionItem.ActionParam, actionItem, false);
			} catch (Exception e) {
				// A failure reaches onPostExecute as the exception's message string instead of a
				// form.
				return e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (!(result instanceof Model.ApiFormShowList) || !((Model.ApiFormShowList) result).Status.Status) {
				Toast.makeText(ActionActivity.this, result instanceof Model.ApiFormShowList
						? ((Model.ApiFormShowList) result).Status.ReturnCode : (String) result,
						Toast.LENGTH_LONG).show();
				return;
			}
			Model.ApiFormShowList form = (Model.ApiFormShowList) result;
			LinearLayout container = (LinearLayout) findViewById(R.id.FormItems);
			// fields is replaced by the answer's list, while each new EditText is appended to
			// inputs in the same loop, so index i of both lists stays on the same field.
			fields = form.FormItems;
			for (Model.FormItem field : fields) {
				TextView title = new TextView(ActionActivity.this);
				title.setText(field.Title);
				container.addView(title);
				EditText input = new EditText(ActionActivity.this);
				input.setText(field.Value);
				container.addView(input);
				inputs.add(input);
			}
			for (final Model.ActionItem item : form.ActionItems) {
				Button button = new Button(ActionActivity.this);
				button.setText(item.ActionName);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ActionHandle.GetOpenIntent(ActionActivity.this, item, GetParam(), null);
					}
				});
				container.addView(button);
			}
		}
	}
}
