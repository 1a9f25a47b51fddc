/*
 * Lists the content items of an ActionItem and opens a tapped item's own ActionItem through
 * ActionHandle. onCreate picks the content and item layouts by the runtime class name, so
 * subclasses differ only in layout. It then starts ListTask, which fetches a Model.ListInfo
 * through Content.List off the UI thread. onPostExecute replaces items and sets a new
 * CItemAdapter, and the click listener reads items by position, so both use the same list. A
 * RELOAD result from a started action runs ListTask again with its flag set to true.
 */
package cn.ralrotra.client145478;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrotra.client145478.api.Content;
import cn.ralrotra.client145478.api.Func;
import cn.ralrotra.client145478.api.Model;

import java.util.ArrayList;

/**
 * The content list of an ActionItem. Each subclass shows it in the layout named after it
 * (e.g. clistgridactivity), with items in "<layout>_item" when there is one.
 */
public class CListActivity extends Activity {
	Model.ActionItem actionItem;
	ArrayList<Model.CItem> items = new ArrayList<Model.CItem>();
	AdapterView list;
	int itemLayout;

	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		actionItem = (Model.ActionItem) getIntent().getSerializableExtra("ActionItem");
		// Without an ActionItem extra, one is built from the int extras ZID and ActionID, each 0
		// when absent; its other fields keep their defaults.
		if (actionItem == null) {
			actionItem = new Model.ActionItem();
			actionItem.ZID = getIntent().getIntExtra("ZID", 0);
			actionItem.ActionID = getIntent().getIntExtra("ActionID", 0);
		}
		// For CListGridActivity the name is "clistgridactivity". getIdentifier returns 0 when no
		// such layout exists, which is why the item layout falls back to clistactivity_item.
		String name = getClass().getSimpleName().toLowerCase();
		setContentView(getResources().getIdentifier(name, "layout", getPackageName()));
		itemLayout = getResources().getIdentifier(name + "_item", "layout", getPackageName());
		if (itemLayout == 0)
			itemLayout = R.layout.clistactivity_item;
		// Every layout used this way must contain a view with id CList that is an AdapterView.
		list = (AdapterView) findViewById(R.id.CList);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActionHandle.GetOpenIntent(CListActivity.this, items.get(position).ActionItem);
			}
		});
		new ListTask().execute(false);
	}

	/**
	 * An action that ends with RELOAD loads the list again from the server.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActionHandle.ACTIVITY_RETURNCODE
				&& resultCode == ActionHandle.ActionResultType.RELOAD)
			new ListTask().execute(true);
	}

	private class ListTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			try {
				// params[0] is the Boolean given to execute: false from onCreate, true after a
				// RELOAD result.
				return Content.List(CListActivity.this, actionItem, 1, 0, (Boolean) params[0]);
			} catch (Exception e) {
				return e.getMessage();
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			if (!(result instanceof Model.ListInfo) || !((Model.ListInfo) result).Status.Status) {
				Toast.makeText(CListActivity.this, result instanceof Model.ListInfo
						? ((Model.ListInfo) result).Status.ReturnCode : (String) result,
						Toast.LENGTH_LONG).show();
				return;
			}
			items = ((Model.ListInfo) result).CItems;
			list.setAdapter(new CItemAdapter());
		}
	}

	class CItemAdapter extends BaseAdapter {
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = getLayoutInflater().inflate(itemLayout, parent, false);
			Model.CItem item = items.get(position);
			((TextView) view.findViewById(R.id.CItemTitle)).setText(item.Title);
			((TextView) view.findViewById(R.id.CItemDate)).setText(item.AddDate);
			ImageView img = (ImageView) view.findViewById(R.id.CItemImg);
			// BIGICON doubles the picture.
			if (getIntent().getBooleanExtra("BIGICON", false)) {
				img.getLayoutParams().width *= 2;
				img.getLayoutParams().height *= 2;
			}
			// An item with an empty IMG keeps whatever the row layout shows. Otherwise the image
			// is loaded on a background thread and appears later.
			if (!item.IMG.equals(""))
				Func.setViewImage(CListActivity.this, img, item.IMG);
			return view;
		}
	}
}
