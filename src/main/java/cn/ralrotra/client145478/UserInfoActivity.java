/*
 * Shows the user name saved in the private "login" preferences, with a logout button that clears
 * the saved login and finishes with RESULT_FIRST_USER.
 */
package cn.ralrotra.client145478;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralrotra.client145478.api.URLParam;

/**
 * Shows the logged-in user's name and logs out.
 */
public class UserInfoActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.userinfo);
		final SharedPreferences prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
		TextView username = (TextView) findViewById(R.id.username);
		username.setText("用户名：" + prefs.getString("username", ""));

		Button logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The saved login is cleared; RESULT_FIRST_USER tells the caller to log in again.
				prefs.edit().remove("loginstr").remove("username").commit();
				// main restores URLParam.LoginStr from the preferences only when it is empty, so
				// both copies are cleared and neither keeps the old login.
				URLParam.LoginStr = "";
				setResult(RESULT_FIRST_USER);
				finish();
			}
		});
	}
}
