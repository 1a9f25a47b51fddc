package cn.ralrotra.client145478;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import apiserver.ApiServer;
import cn.ralrotra.client145478.api.URLParam;
import cn.ralrotra.client145478.api.User;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in server with its data file's state and clears the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;

	@Before
	public void setUpApp() throws Exception {
		ApiServer.start();
		URLParam.LoginStr = "";
		URLParam.ZIDInfos = null;
		CheckAlarmReceiver.ShowCount = 0;
		app = RuntimeEnvironment.getApplication();
		allowSubActivities();
	}

	/** Host-side: lets ActivityGroup start sub-activities past SDK 35's SdkSandbox check. */
	static void allowSubActivities() throws Exception {
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		Field field = Class.forName("com.android.sdksandbox.flags.Flags").getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		field.set(null, Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
	}

	/** Logs demo in as LoginActivity does and keeps the login string. */
	protected String login() throws Exception {
		String loginStr = User.login(app, "demo", "demo123").LoginStr;
		URLParam.LoginStr = loginStr;
		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putString("loginstr", loginStr).putString("username", "demo").commit();
		return loginStr;
	}

	/** Runs the main looper until condition holds, for up to ten seconds. */
	protected static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not reached", condition.getAsBoolean());
	}
}
