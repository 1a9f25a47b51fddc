/*
 * Schedules the background content check while background notification is enabled. Its alarm
 * broadcasts to CheckAlarmReceiver with the AppID extra, which the receiver requires. The alarm
 * fires at once and then repeats at the stored interval. When widgets exist, it also schedules a
 * widget-update broadcast every 10 seconds. onDestroy cancels the check alarm, and LocalBinder
 * hands bound clients this instance.
 */
package cn.ralrotra.client145478;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

public class CheckNewService extends Service {
	public class LocalBinder extends Binder {
		CheckNewService getService() {
			// 返回本地服务
			return CheckNewService.this;
		}
	}

	/**
	 * Milliseconds; the default 7200000 is two hours, and onCreate overwrites it from the
	 * "interval" preference.
	 */
	static long interval = 7200000; // 闹钟间隔时间
	AlarmManager alarmManager = null;
	PendingIntent pendingIntent = null;
	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("CheckNewService", "service onBind");
		return mBinder;
	}

	@Override
	public void onCreate() {
		Log.d("CheckNewService", "service create");
		final SharedPreferences settings = this.getSharedPreferences(
				"cn.ralrotra.client145478_preferences", Context.MODE_PRIVATE);

		boolean bgnotification = settings.getBoolean("bgnotification", this
				.getString(R.string.BackgroundNotification).equals("1"));
		if (bgnotification) {
			Log.d("CheckNewService", "startING");
			// The interval preference is kept as a string of milliseconds and parsed here.
			interval = Long.parseLong(settings.getString("interval", "7200000"));
			Log.d("CheckNewService", "interval:" + interval);

			Intent intent = new Intent(this, CheckAlarmReceiver.class);
			intent.putExtra("AppID", "cn.ralrotra.client145478");

			alarmManager = (AlarmManager) this
					.getSystemService(Context.ALARM_SERVICE);

			// FLAG_UPDATE_CURRENT reuses the matching PendingIntent and refreshes its extras, so
			// setRepeating replaces any earlier check alarm instead of adding a second one.
			pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT); // 闹钟转换

			// The WAKEUP type wakes the device, and a start time of now makes the first check fire
			// right away.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(), interval, pendingIntent); // 立即执行

			AppWidgetManager widgetManager = AppWidgetManager.getInstance(this); // 获取应用对象

			ComponentName widgetProvider = new ComponentName(this,
					ZhuiWidget.class); // 获取该插件应用的所有实例

			int[] widgetIDs = widgetManager.getAppWidgetIds(widgetProvider);

			if (widgetIDs != null && widgetIDs.length > 0) {
				Log.d("CheckNewService", "Has Widget");
				Intent updateIntent = new Intent();
				updateIntent
						.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				updateIntent.putExtra("AppID", "cn.ralrotra.client145478");
				PendingIntent sender = PendingIntent.getBroadcast(this, 0,
						updateIntent, PendingIntent.FLAG_UPDATE_CURRENT); // 闹钟转换

				// Non-waking repeat every 10000 ms (10 s); this PendingIntent is not kept in a
				// field, and onDestroy cancels only pendingIntent.
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
						SystemClock.elapsedRealtime(), 10000, sender); // 定时指定时间后启动发送数据
			}
		} else {
			Log.d("CheckNewService", "service:bgnotification false");
		}
	}

	@Override
	public void onDestroy() {
		Log.d("CheckNewService", "onDestroy");
		// Both fields stay null when background notification was off at creation, so there is
		// nothing to cancel.
		if (alarmManager != null && pendingIntent != null) {
			alarmManager.cancel(pendingIntent); // 取消
		}

		super.onDestroy();
	}

}
