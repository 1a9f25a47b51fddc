/*
 * Shows a username and password form and, on a click where both fields are non-empty after
 * trimming, logs in through User.login. A successful login stores the returned login string in
 * URLParam and in the "login" preferences file along with the username. It then finishes with
 * RESULT_OK for the caller. A failed status shows its ReturnCode, and an exception shows its
 * message, each as a long toast.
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

public class LoginActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.login);

		final EditText username = (EditText) findViewById(R.id.username);
		final EditText password = (EditText) findViewById(R.id.password);
		Button login = (Button) findViewById(R.id.login);

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String user = username.getText().toString().trim();
				String pass = password.getText().toString().trim();
				// Input that is blank after trimming does nothing and shows no message.
				if (user != null && pass != null && !user.equals("")
						&& !pass.equals("")) {
					try {
						Model.LoginStatusInfo loginStatus = User.login(
								LoginActivity.this, user, pass);
						if (loginStatus.Status.Status) {
							URLParam.LoginStr = loginStatus.LoginStr;
							SharedPreferences.Editor loginEdit = LoginActivity.this
									.getSharedPreferences("login",
											Context.MODE_PRIVATE).edit();
							loginEdit.putString("loginstr",
									loginStatus.LoginStr);
							loginEdit.putString("username", user);
							// The password entry is saved as an empty string, so only the login
							// string and the username are kept.
							loginEdit.putString("password", "");
							loginEdit.commit();
							// RESULT_OK reaches the launching activity; ManageAccountActivity, for
							// one, passes it on to its own caller.
							LoginActivity.this.setResult(RESULT_OK);
							LoginActivity.this.finish();
						} else {
							Toast.makeText(LoginActivity.this,
									loginStatus.Status.ReturnCode,
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(LoginActivity.this, e.getMessage(),
								Toast.LENGTH_LONG).show();

					}
				}

			}
		});
	}

}
