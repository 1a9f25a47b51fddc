/*
 * Drives the account screens (login, rename, password change, account menu and user info) through
 * Robolectric against the ApiServer that AppTest starts. Each test types into EditText fields with
 * type and clicks the screen's button. It then checks toasts, whether the activity finished, its
 * result code, and what ended up in the "login" SharedPreferences and in URLParam.LoginStr. Tests
 * that need a signed-in user call AppTest.login first, which puts the login string in both
 * URLParam and those preferences.
 */
package cn.ralrotra.client145478;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralrotra.client145478.api.URLParam;
import cn.ralrotra.client145478.api.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/**
	 * Reads the same "login" preferences file that AppTest.login writes and the screens update, so
	 * assertions see what the activities committed.
	 */
	SharedPreferences prefs() {
		return app.getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	/**
	 * The view is cast without a check, so id must name an EditText in that activity's layout or a
	 * ClassCastException follows.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void loginKeepsTheLoginStringOrShowsTheServersMessage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A username of only spaces, clicked, must leave no toast at all, which is why the check
		// is for a null latest toast rather than a message.
		type(login, R.id.username, "  ");
		type(login, R.id.password, "demo123");
		login.findViewById(R.id.login).performClick();
		assertNull(ShadowToast.getLatestToast());
		type(login, R.id.username, "demo");
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login).performClick();
		// A wrong password shows the server's message as a toast and leaves the screen open.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		type(login, R.id.password, "demo123");
		login.findViewById(R.id.login).performClick();
		// On success the screen finishes with RESULT_OK and stores the login string it received
		// under "loginstr", the same value now in URLParam.LoginStr.
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(URLParam.LoginStr, prefs().getString("loginstr", ""));
	}

	@Test
	public void changingNameAndPasswordGoesThroughTheServer() throws Exception {
		// The rename request needs the login string that login() puts in URLParam.
		login();
		ChangeUsernameActivity name = Robolectric.buildActivity(ChangeUsernameActivity.class).setup().get();
		// cpwd gets the current password and newname the new user name.
		type(name, R.id.cpwd, "demo123");
		type(name, R.id.newname, "alice");
		name.findViewById(R.id.mnameconfirm).performClick();
		assertTrue(name.isFinishing());
		// The stored username follows the rename, and loginstr still matches URLParam.LoginStr,
		// which the rename replaces on the server.
		assertEquals("alice", prefs().getString("username", ""));
		assertEquals(URLParam.LoginStr, prefs().getString("loginstr", ""));

		ChangePasswordActivity pwd = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// A wrong old password keeps the screen open and shows the server's message.
		type(pwd, R.id.oldpwd, "bad");
		type(pwd, R.id.newpwd, "new1");
		pwd.findViewById(R.id.mpwdconfirm).performClick();
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(pwd.isFinishing());
		// A saved "password" entry is put in place first, so the check after the change can see
		// the screen write it as "" (not remove it, which would read null).
		prefs().edit().putString("password", "demo123").commit();
		type(pwd, R.id.oldpwd, "demo123");
		pwd.findViewById(R.id.mpwdconfirm).performClick();
		assertTrue(pwd.isFinishing());
		assertEquals("", prefs().getString("password", null));
		// The new password now logs in under the renamed user.
		assertTrue(User.login(app, "alice", "new1").Status.Status);
	}

	@Test
	public void manageAccountOpensEachScreenAndHandsOnTheirResult() throws Exception {
		login();
		// Row order of the account list: 0 rename, 1 password, 2 login, 3 user info.
		Class<?>[] screens = { ChangeUsernameActivity.class, ChangePasswordActivity.class,
				LoginActivity.class, UserInfoActivity.class };
		for (int row = 0; row < 4; row++) {
			// A fresh screen per row, so getNextStartedActivity sees only the start caused by that
			// row's click.
			ManageAccountActivity manage = Robolectric.buildActivity(ManageAccountActivity.class).setup().get();
			shadowOf(manage.getListView()).performItemClick(row);
			assertEquals(screens[row].getName(),
					shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
		}
		ManageAccountActivity manage = Robolectric.buildActivity(ManageAccountActivity.class).setup().get();
		shadowOf(manage.getListView()).performItemClick(3);
		// Built on its own; it shows the username stored by login().
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("用户名：demo", ((TextView) info.findViewById(R.id.username)).getText().toString());
		// Logout clears both login-string copies and finishes with RESULT_FIRST_USER.
		info.findViewById(R.id.logout).performClick();
		assertEquals("", URLParam.LoginStr);
		assertEquals("", prefs().getString("loginstr", ""));
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(info).getResultCode());
		// Hands that result back as if UserInfoActivity returned it; the account screen then
		// finishes and passes RESULT_FIRST_USER on to its own caller.
		shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent,
				shadowOf(info).getResultCode(), null);
		assertTrue(manage.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(manage).getResultCode());
	}
}
