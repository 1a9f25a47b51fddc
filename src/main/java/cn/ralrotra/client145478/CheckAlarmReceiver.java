/*
 * Runs each time the repeating check alarm fires, and stops early unless background notification
 * is enabled and the extras carry this package's AppID. It then goes on only if a usable network
 * exists and the current hour is inside the configured window. In that case a worker thread asks
 * Content.NewCheck for content newer than the stored lastID and saves any new ID. It posts one
 * notification with the running count of unread items. When home-screen widgets exist, it also
 * writes the first list page as XML to a private cache file. CheckIsNetworkConnect reads _context,
 * which onReceive sets first.
 */
package cn.ralrotra.client145478;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;

import cn.ralrotra.client145478.api.Content;
import cn.ralrotra.client145478.api.Model;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.xmlpull.v1.XmlSerializer;

public class CheckAlarmReceiver extends BroadcastReceiver {
	// ///////////////////////////////////////////
	// 定义全局参数
	// ///////////////////////////////////////////
	static final int NOTIFY_ID = 1;
	/**
	 * Set at the start of every onReceive; CheckIsNetworkConnect reads it, so that method works
	 * only after onReceive has stored a context.
	 */
	Context _context;
	/**
	 * Static, so it survives across broadcasts in the same process; this class only adds to it,
	 * and the notification text shows the running total.
	 */
	public static int ShowCount = 0; // 未读取新信息个数
	NotificationManager mNotificationManager; // 通知管理器

	@Override
	public void onReceive(final Context context, Intent intent) {
		_context = context;

		Log.d("CheckNewService", "CheckAlarmReceiver:onReceive");

		/* 获取系通知管理器 */

		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The file name follows the default-preferences naming for this package, so it holds the
		// same keys the app's settings use.
		final SharedPreferences settings = context.getSharedPreferences(
				"cn.ralrotra.client145478_preferences",
				Context.MODE_PRIVATE);

		// When the key is unset, the default is true only if the BackgroundNotification string
		// resource equals "1".
		boolean bgnotification = settings.getBoolean("bgnotification",
				context.getString(R.string.BackgroundNotification).equals("1"));

		if (!bgnotification) {
			return;
		}
		// A null extras bundle throws on getString; the catch turns that into a silent return,
		// just like a missing or foreign AppID.
		try {
			Bundle thebundle = intent.getExtras();
			String appid = thebundle.getString("AppID");
			if (appid == null) {
				Log.d("CheckNewService", "CheckAlarmReceiver:Extras:AppID:null");
				return;
			} else if (appid != null
					&& !appid.equals("cn.ralrotra.client145478")) {
				Log.d("CheckNewService", "CheckAlarmReceiver:Extras:AppID:"
						+ appid);
				return;
			}

		} catch (Exception e) {
			return;
		}

		// Hours are stored as strings and parsed as int; with the defaults 7 and 20 and the
		// inclusive comparison below, checks run from 07:00 up to 20:59.
		int starttime = Integer.parseInt(settings.getString("starttime", "7"));

		int endtime = Integer.parseInt(settings.getString("endtime", "20"));

		Log.d("CheckNewService", "starttime:" + starttime + ",endtime"
				+ endtime);

		// "HH" yields 00–23 in the device's default time zone, so parseInt gives 0–23.
		SimpleDateFormat sdf = new SimpleDateFormat("HH"); // 格式化时间
		String nowhour = sdf.format(new Date()); // 获取当前时间

		// Network is tested before the hour window; the worker thread starts only when both pass.
		if (!CheckIsNetworkConnect()) {
			Log.d("CheckNewService", "Network not connect");
		} else if (Integer.parseInt(nowhour) >= starttime
				&& Integer.parseInt(nowhour) <= endtime) {
			// The network request runs here so it is off the broadcast thread; onReceive returns
			// without waiting for it.
			new Thread() { // 新建子线程

				@Override
				public void run() {
					try {
						Log.d("CheckNewService", "Checking new content...");
						SharedPreferences settings = context
								.getSharedPreferences(
										"cn.ralrotra.client145478_preferences",
										Context.MODE_PRIVATE);

						boolean vibrate = settings.getBoolean("vibrate", false);

						// The stored ID marks where the previous check ended; "0" is used before
						// any check has saved one.
						String LastID = settings.getString("lastID", "0"); // 获取最新项目编号

						Model.NewCheck nc = Content.NewCheck(context, LastID); // 获取最新检测结果
						if (nc.Status.Status) {
							// Only a non-empty ID other than "0" replaces the marker, so an empty
							// reply keeps the old position; commit writes synchronously, which is
							// fine off the main thread.
							if (!nc.NewLastID.equals("0")
									&& !nc.NewLastID.equals("")) { // 如果返回编号不为0则保存新编号
								LastID = nc.NewLastID;

								SharedPreferences.Editor editor = settings
										.edit();

								editor.putString("lastID", LastID);

								editor.commit();

							}
							int newCount = nc.NewCount;
							Log.d("CheckNewService", "OK,LastID:" + LastID
									+ ",newCount:" + newCount);
							// With zero new items nothing is posted and the widget cache is left
							// as it was.
							if (newCount != 0) {

								// Example: ShowCount 3 plus newCount 2 gives "有5条新内容" in the
								// notification text.
								ShowCount += newCount; // 要显示的个数累加

								String tickerText = context
										.getString(R.string.app_name); // 增加提示

								long when = System.currentTimeMillis(); // 获取系统时间

								String contentTitle = "新"
										+ context.getString(R.string.app_name)
										+ "消息";

								String contentText = "有" + ShowCount + "条新内容";

								// Tapping the notification opens CListActivity with an ActionItem
								// whose ZID and ActionID are both 0.
								Intent intent = new Intent(context,
										CListActivity.class);

								Model.ActionItem ai = new Model.ActionItem();
								ai.ZID = 0;
								ai.ActionID = 0;
								intent.putExtra("ActionItem", ai);

								PendingIntent contentIntent = PendingIntent
										.getActivity(context, 0, intent, 0); // 把Intent对象包装成
								// PendingIntent
								// 对象

								// 定义Notification对象
								Notification notification = new Notification(
										R.drawable.icon32x32, tickerText, when);
								// Sound is always on; vibration depends on the "vibrate"
								// preference, and FLAG_AUTO_CANCEL removes the notification once
								// it is tapped.
								notification.defaults |= Notification.DEFAULT_SOUND; // 声音
								if (vibrate)
									notification.defaults |= Notification.DEFAULT_VIBRATE; // 震动
								notification.flags |= Notification.FLAG_AUTO_CANCEL;

								notification.setLatestEventInfo(context,
										contentTitle, contentText,
										contentIntent); // 设置通知显示的参数

								Log.d("CheckNewService", "Ready notify:"
										+ newCount);
								// Every post reuses NOTIFY_ID, so a new notification replaces the
								// earlier one instead of adding another.
								mNotificationManager.notify(NOTIFY_ID,
										notification); // 显示通知

								// 融合Widget

								AppWidgetManager widgetManager = AppWidgetManager
										.getInstance(context);
								// 获取应用对象
								ComponentName widgetProvider = new ComponentName(
										context, ZhuiWidget.class);
								// 获取该插件应用的所有实例
								int[] widgetIDs = widgetManager
										.getAppWidgetIds(widgetProvider);

								// The cache is rebuilt only while at least one widget instance
								// exists.
								if (widgetIDs != null
										&& widgetIDs.length > 0) {
									Log.d("CheckNewService", "Widget Exists");
									Model.ListInfo ZhuiItems = Content.List(
											context,
											new Model.ActionItem(), 1, 0, false);
									// The file is written only if the list call succeeds and
									// returns at least one item.
									if (ZhuiItems.Status.Status
											&& ZhuiItems.CItems.size() > 0) {
										// Produces <Items> with one <TEXT> per item holding
										// "Title(AddDate)", in a UTF-8 standalone document.
										XmlSerializer serializer = Xml
												.newSerializer();
										StringWriter xw = new StringWriter();
										String wxml = "";
										try {

											serializer.setOutput(xw);
											serializer.startDocument("UTF-8",
													true);
											serializer.startTag("", "Items");

											Iterator<Model.CItem> it = ZhuiItems.CItems
													.iterator();

											while (it.hasNext()) {
												Model.CItem ci = it.next();
												serializer
														.startTag("", "TEXT");
												serializer.text(ci.Title + "("
														+ ci.AddDate + ")");
												serializer.endTag("", "TEXT");
											}

											serializer.endTag("", "Items");
											serializer.endDocument();
											wxml = xw.toString();
										} catch (Exception e) {
											Log
													.d(
															"CheckNewService",
															"Read widget content list error:"
																	+ e
																			.getMessage());
											// On a serializer error the string is cleared, so the
											// old cache file is not overwritten.
											wxml = "";
										}
										if (!wxml.equals("")) {
											// MODE_PRIVATE replaces any earlier file in app
											// storage; try-with-resources closes the writer and
											// the stream even when write fails.
											try (OutputStream fout = context
														.openFileOutput(
																"ZHUI_WIDGET_CACHE.xml",
																Context.MODE_PRIVATE); // 私有文件
												OutputStreamWriter writer = new OutputStreamWriter(
														fout)) {
												writer.write(wxml);
											} catch (Exception e) {
												Log
														.d(
																"CheckNewService",
																"write widget content list error:"
																		+ e
																				.getMessage());
											}
										}

									}

								}
							}
						}

					} catch (Exception e) {

						// Any failure in the worker, network or parsing included, is only logged;
						// nothing is retried until the next alarm.
						Log.d("CheckNewService", "error2:" + e.getMessage());
					}

				}
			}.start();
		} else {
			Log.d("CheckNewService", "Time error");
		}

	}

	/**
	 * 检查网络是否可用
	 * 
	 */
	public boolean CheckIsNetworkConnect() {
		// Returns true only if there is an active network, background data is allowed, and either
		// Wi-Fi is connected or a non-roaming mobile link with a known subtype is connected; any
		// other network type gives false.
		ConnectivityManager connMgr = (ConnectivityManager) this._context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager telephonyManager = (TelephonyManager) this._context
				.getSystemService(Context.TELEPHONY_SERVICE);

		boolean netState = false;
		NetworkInfo info = connMgr.getActiveNetworkInfo();

		int netType, netSubtype;
		if (info != null && connMgr.getBackgroundDataSetting()) {
			netType = info.getType();
			netSubtype = info.getSubtype();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				netState = info.isConnected();
			} else if (netType == ConnectivityManager.TYPE_MOBILE
					&& netSubtype > 0) {
				if (!telephonyManager.isNetworkRoaming())
					netState = info.isConnected();
			}
		}
		return netState;
	}

}
