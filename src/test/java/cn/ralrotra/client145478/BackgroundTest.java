/*
 * Tests the background parts: the settings screen and its stored values, the boot receiver,
 * CheckNewService scheduling a repeating alarm, CheckAlarmReceiver polling the server and writing
 * the widget cache, and ZhuiWidget showing that cache. Receivers are called directly through
 * onReceive. Their work finishes asynchronously, so waitFor runs the main looper until a file, a
 * stored value or a counter appears. Service starts and stops are read from Robolectric's record
 * on the application, one entry per call.
 */
package cn.ralrotra.client145478;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class BackgroundTest extends AppTest {

	/**
	 * The default preferences file name, package plus "_preferences", which the settings screen
	 * writes.
	 */
	SharedPreferences settings() {
		return app.getSharedPreferences("cn.ralrotra.client145478_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * Calls the preference's change listener directly with the new value; that listener does the
	 * storing and service restart checked below.
	 */
	static void change(LocalSettingsActivity screen, String key, Object value) {
		Preference pref = screen.getPreferenceScreen().findPreference(key);
		pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
	}

	@Test
	public void settingsAreStoredAndRestartTheService() {
		LocalSettingsActivity screen = Robolectric.buildActivity(LocalSettingsActivity.class).setup().get();
		// Five preferences; clicking rows 0 and 1 toggles the two checkboxes, whose default read
		// here is true, so both become false.
		assertEquals(5, screen.getPreferenceScreen().getPreferenceCount());
		shadowOf(screen.getListView()).performItemClick(0);
		shadowOf(screen.getListView()).performItemClick(1);
		assertFalse(settings().getBoolean("bgnotification", true));
		assertFalse(settings().getBoolean("vibrate", true));
		// Turning the notification setting off stops CheckNewService.
		assertEquals(CheckNewService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The interval is stored in milliseconds: 1800000 / 60000 = 30 minutes, which the summary
		// shows.
		change(screen, "checknewcontent", "1800000");
		change(screen, "starttime", "8");
		change(screen, "endtime", "21");
		assertEquals("1800000", settings().getString("interval", ""));
		assertEquals("8", settings().getString("starttime", ""));
		assertEquals("21", settings().getString("endtime", ""));
		assertEquals("每30分钟", screen.getPreferenceScreen().findPreference("checknewcontent").getSummary());
		// A settings change records one stop and one start of CheckNewService.
		assertEquals(CheckNewService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(CheckNewService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootStartsTheServiceOnlyWithALogin() throws Exception {
		// With no login string stored, boot kills the app's process and starts no service.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertNull(shadowOf(app).getNextStartedService());
		// Cleared so the second broadcast's process check stands alone.
		ShadowProcess.clearKilledProcesses();

		// With a stored loginstr, boot starts the service by action name and shows a toast.
		login();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals("cn.ralrotra.client145478.CheckNewService",
				shadowOf(app).getNextStartedService().getAction());
		assertEquals("示例客户端已启动新内容通知检测", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceSchedulesTheCheckAtTheStoredInterval() {
		// The interval is read as a string; 300000 ms is five minutes, the repeat interval of the
		// alarm that fires CheckAlarmReceiver.
		settings().edit().putString("interval", "300000").commit();
		Robolectric.setupService(CheckNewService.class);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(300000, alarm.getIntervalMs());
		assertEquals(CheckAlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmFindsNewItemsNotifiesAndFillsTheWidgetCache() throws Exception {
		login();
		// Background data on and one widget present, so an alarm can reach both the notification
		// and the widget cache.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setBackgroundDataSetting(true);
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(ZhuiWidget.class, R.layout.widgetlayout);
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent alarm = new Intent(app, CheckAlarmReceiver.class).putExtra("AppID", "cn.ralrotra.client145478");

		// Start and end hour both 24, outside any hour of the day, and then an alarm intent with
		// no AppID extra; after a short pause lastID is still "0", so neither call stored a new
		// id.
		settings().edit().putString("starttime", "24").putString("endtime", "24").commit();
		new CheckAlarmReceiver().onReceive(app, alarm);
		settings().edit().putString("starttime", "0").commit();
		new CheckAlarmReceiver().onReceive(app, new Intent(app, CheckAlarmReceiver.class));
		Thread.sleep(300);
		assertEquals("0", settings().getString("lastID", "0"));

		// A full alarm stores "3" as lastID, posts a notification with the count 3 in its text and
		// writes ZHUI_WIDGET_CACHE.xml.
		new CheckAlarmReceiver().onReceive(app, alarm);
		waitFor(() -> app.getFileStreamPath("ZHUI_WIDGET_CACHE.xml").exists());
		assertEquals("3", settings().getString("lastID", ""));
		assertEquals("有3条新内容", shadowOf(notes.getActiveNotifications()[0].getNotification()).getContentText());

		// lastID is set back to "2" before the next alarm; the test then waits for ShowCount,
		// reset to 0 before each test, to reach 4.
		settings().edit().putString("lastID", "2").commit();
		new CheckAlarmReceiver().onReceive(app, alarm);
		waitFor(() -> CheckAlarmReceiver.ShowCount == 4);
	}

	@Test
	public void widgetShowsTheCacheOrAsksForALogin() throws Exception {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int id = shadowOf(widgets).createWidget(ZhuiWidget.class, R.layout.widgetlayout);
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra("AppID", "cn.ralrotra.client145478");
		// Not logged in: the widget shows its login prompt and starts CheckNewService.
		new ZhuiWidget().onReceive(app, update);
		TextView text = shadowOf(widgets).getViewFor(id).findViewById(R.id.widgettext);
		assertEquals("您尚未登录，请点击登录", text.getText().toString());
		assertEquals(CheckNewService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// After login the first update leads to the cache file being written; the second shows one
		// cached entry, which may be any of the three items, so the pattern accepts each.
		login();
		new ZhuiWidget().onReceive(app, update);
		waitFor(() -> app.getFileStreamPath("ZHUI_WIDGET_CACHE.xml").exists());
		new ZhuiWidget().onReceive(app, update);
		String shown = ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.widgettext)).getText().toString();
		assertTrue(shown, shown.matches("(地铁新线开通\\(2026-12-10\\)|周末徒步报名\\(2026-12-05\\)|新年放假安排\\(2026-12-01\\))"));

		// A "ContentClick" intent opens CListActivity.
		new ZhuiWidget().onReceive(app, new Intent("ContentClick"));
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(CListActivity.class.getName(), list.getComponent().getClassName());
	}
}
