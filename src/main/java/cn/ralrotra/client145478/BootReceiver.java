/*
 * Handles its broadcast by checking the bgnotification setting, whose default is true only when
 * the BackgroundNotification string resource is "1". If the setting is on and a login string is
 * saved in the "login" preferences, it puts that string into URLParam.LoginStr, starts the service
 * by its action name and shows a toast. In every other case it kills its own process.
 */
package cn.ralrotra.client145478;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import cn.ralrotra.client145478.api.URLParam;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("CheckNewService", "program start");

		SharedPreferences prefs = context.getSharedPreferences(
				"cn.ralrotra.client145478_preferences", Context.MODE_PRIVATE);
		SharedPreferences users = context.getSharedPreferences("login", Context.MODE_PRIVATE);

		boolean bgnotification = prefs.getBoolean(
				"bgnotification",
				context.getString(R.string.BackgroundNotification).equals("1"));

		if (bgnotification) {
			String LoginStr = users.getString("loginstr", "");
			if (!"".equals(LoginStr)) {
				Log.d("CheckNewService", "user has login");
				// The login string is stored statically so that later server requests in this
				// process can use it.
				URLParam.LoginStr = LoginStr;

				Intent serviceIntent = new Intent(
						"cn.ralrotra.client145478.CheckNewService");
				context.startService(serviceIntent);
				Toast.makeText(
						context,
						context.getString(R.string.app_name)
								+ "已启动新内容通知检测", Toast.LENGTH_LONG).show();
			} else {
				Log.d("CheckNewService", "user has no login");
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} else {
			Log.d("CheckNewService", "bgnotification is false");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

}
