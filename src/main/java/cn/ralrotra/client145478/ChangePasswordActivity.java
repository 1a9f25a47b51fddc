/*
 * Lets the user change their password. A click on the confirm button sends the old and new
 * passwords through User.UserPswEdit and shows the server's return text as a toast. On success, it
 * blanks the stored password in the "login" preferences and closes the screen. Any exception is
 * shown as a toast instead. The activity registers itself with MyApplication when it is created.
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
import cn.ralrotra.client145478.api.User;

public class ChangePasswordActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.cpwd);
		final EditText oldpwd = (EditText) findViewById(R.id.oldpwd);
		final EditText newpwd = (EditText) findViewById(R.id.newpwd);

		Button confirm = (Button) findViewById(R.id.mpwdconfirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					String oldpwd_str = oldpwd.getText().toString();
					String newpwd_str = newpwd.getText().toString();
					// The request runs directly in the click handler, and the handler waits for it
					// to finish.
					Model.APIStatus result = User.UserPswEdit(
							ChangePasswordActivity.this,
							oldpwd_str,
							newpwd_str);

					Toast.makeText(ChangePasswordActivity.this,
							result.Status.ReturnCode,
							Toast.LENGTH_LONG).show();
					if (result.Status.Status) {
						SharedPreferences prefs = getSharedPreferences(
								"login", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs
								.edit();
						// Only the saved password is cleared; the saved login string and username
						// are left unchanged.
						editor.putString("password", "");
						editor.commit();

						finish();
					}
				} catch (Exception e) {
					Toast.makeText(ChangePasswordActivity.this, e.getMessage(),
							Toast.LENGTH_LONG)
							.show();
				}
			}
		});

	}

}
