/*
 * The launcher list of the user's ZIDs. onCreate makes sure a login string exists, taking it from
 * the private "login" preferences or asking LoginActivity for one. It then loads the ZID list
 * through Content.ZIDList and keeps it in URLParam.ZIDInfos, so a tapped row's position maps to
 * its ZID. A tap fetches that ZID's ActionItems and opens ContentActivityGroup with them. The menu
 * opens account management or local settings, and CheckNewService is started when it is not
 * already running.
 */
package cn.ralrotra.client145478;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.ralrotra.client145478.api.Content;
import cn.ralrotra.client145478.api.Model;
import cn.ralrotra.client145478.api.URLParam;

import java.util.ArrayList;

/**
 * The start screen: the user's followed ZIDs. A tap opens that ZID's tabs.
 */
public class main extends ListActivity {
	/**
	 * Request code shared by LoginActivity and ManageAccountActivity, so onActivityResult handles
	 * both results the same way.
	 */
	static final int REQUEST_LOGIN = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// Restores the saved login string when the in-memory one is empty.
		if (URLParam.LoginStr.equals("")) {
			SharedPreferences settings = getSharedPreferences("login",
					Context.MODE_PRIVATE);
			URLParam.LoginStr = settings.getString("loginstr", "");
		}
		// When logged in, the intent's boolean RELOAD extra, false when absent, is passed on to
		// Content.ZIDList.
		if (URLParam.LoginStr.equals(""))
			startActivityForResult(new Intent(this, LoginActivity.class),
					REQUEST_LOGIN);
		else
			LoadList(getIntent().getBooleanExtra("RELOAD", false));
		if (!isServiceRunning(this))
			startService(new Intent(this, CheckNewService.class));
	}

	void LoadList(boolean reload) {
		try {
			Model.ZIDList list = Content.ZIDList(this, 0, 0, reload);
			if (!list.Status.Status) {
				Toast.makeText(this, list.Status.ReturnCode, Toast.LENGTH_LONG).show();
				return;
			}
			// names is built in the order of ZIDInfos, so row n of the list is ZIDInfos.get(n).
			URLParam.ZIDInfos = list.ZIDInfos;
			ArrayList<String> names = new ArrayList<String>();
			for (Model.ZIDInfo info : list.ZIDInfos)
				names.add(info.ZName);
			setListAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, names));
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try {
			Model.ZIDInfo info = Content.ZIDActionItems(this,
					URLParam.ZIDInfos.get(position).ZID, false);
			// A ZID with no ActionItems has nothing to show, so it is treated like a failed answer
			// and its ReturnCode is shown.
			if (!info.Status.Status || info.ActionItems.size() == 0) {
				Toast.makeText(this, info.Status.ReturnCode, Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(this, ContentActivityGroup.class);
			intent.putExtra("zidinfo", info);
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "账户管理");
		menu.add(0, 2, 0, "设置");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1)
			startActivityForResult(new Intent(this, ManageAccountActivity.class),
					REQUEST_LOGIN);
		else if (item.getItemId() == 2)
			startActivity(new Intent(this, LocalSettingsActivity.class));
		return true;
	}

	/**
	 * A login or account switch reloads the list; a logout shows the login screen again, and a
	 * login left without one closes the app.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_LOGIN)
			return;
		// RESULT_OK reloads the list with true passed on, and RESULT_FIRST_USER reopens the login
		// screen. Any other result, e.g. the login screen left with back, closes the app only when
		// there is still no login string.
		if (resultCode == RESULT_OK)
			LoadList(true);
		else if (resultCode == RESULT_FIRST_USER)
			startActivityForResult(new Intent(this, LoginActivity.class),
					REQUEST_LOGIN);
		else if (URLParam.LoginStr.equals(""))
			finish();
	}

	/**
	 * Whether CheckNewService is running.
	 */
	public static boolean isServiceRunning(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and the match is by the service's full
		// class name.
		for (ActivityManager.RunningServiceInfo info : am
				.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(CheckNewService.class.getName()))
				return true;
		}
		return false;
	}
}
