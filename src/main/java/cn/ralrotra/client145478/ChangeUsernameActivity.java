/*
 * Lets the user change their username after confirming their password. A click on confirm sends
 * both values through User.UserNameEdit and shows the server's return text. On success, the new
 * login string replaces URLParam.LoginStr and the saved "loginstr", and the new name replaces the
 * saved "username", then the screen closes. Any exception is shown as a toast.
 */
package cn.ralrotra.client145478;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ralrotra.client145478.api.Model;
import cn.ralrotra.client145478.api.URLParam;
import cn.ralrotra.client145478.api.User;

public class ChangeUsernameActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.cname);
		final EditText cpwd = (EditText) findViewById(R.id.cpwd);
		final EditText newname = (EditText) findViewById(R.id.newname);

		Button confirm = (Button) findViewById(R.id.mnameconfirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					String cpwd_str = cpwd.getText().toString();
					String newname_str = newname.getText().toString();
					Model.LoginStatusInfo result = User.UserNameEdit(
							ChangeUsernameActivity.this,
							cpwd_str,
							newname_str);

					Toast.makeText(ChangeUsernameActivity.this, result.Status.ReturnCode,
							Toast.LENGTH_LONG).show();
					if (result.Status.Status) {
						// Both the static login string and the saved copy must change. Later
						// requests use the static value, and the boot receiver reloads the saved
						// one.
						URLParam.LoginStr = result.LoginStr;
						SharedPreferences prefs = getSharedPreferences(
								"login", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs
								.edit();
						editor.putString("loginstr",
								result.LoginStr);
						// ActionHandle.GetIntent reads this saved username when it fills "{0}" in
						// web addresses.
						editor.putString("username", newname_str);
						editor.commit();

						finish();
					}
				} catch (Exception e) {
					Toast.makeText(ChangeUsernameActivity.this, e.getMessage(),
							Toast.LENGTH_LONG)
							.show();
				}
			}
		});

	}

}
