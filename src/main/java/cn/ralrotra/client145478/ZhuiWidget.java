/*
 * A home-screen widget that shows one cached content title at a time. onEnabled schedules a
 * repeating update broadcast every 10 seconds, tagged with an AppID extra, and onDisabled cancels
 * that same broadcast. onReceive does the work only for update broadcasts whose AppID matches this
 * package. It reads titles from an XML cache file in private storage; if the file is missing and
 * the user is logged in, a background thread fetches list page 1 and writes the file, so titles
 * first appear on a later tick. Each widget instance then gets a random title or a prompt, plus
 * click handlers, and CheckNewService is started if it is not running.
 */
package cn.ralrotra.client145478;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.util.Xml;
import android.widget.RemoteViews;

import cn.ralrotra.client145478.api.Content;
import cn.ralrotra.client145478.api.Model.ActionItem;
import cn.ralrotra.client145478.api.Model.CItem;
import cn.ralrotra.client145478.api.Model.ListInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class ZhuiWidget extends AppWidgetProvider {
	private static final String LOG_TAG = "WidgetProvider";

	/**
	 * This only delegates to the base class; the real refresh for the tagged update broadcast is
	 * done in onReceive.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		// The base class still dispatches the standard widget actions before this method's own
		// handling below.
		super.onReceive(context, intent);
		String action = intent.getAction();

		Log.d(LOG_TAG, "OnReceive:Action: " + action);
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			// The default INVALID_APPWIDGET_ID means no id was supplied, and then nothing is
			// deleted.
			final int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			// Only broadcasts carrying AppID equal to this package name go on. System update
			// broadcasts without that extra return early, and so does a missing extras bundle,
			// whose getString call throws into the catch.
			try {
				String AppID = intent.getExtras().getString("AppID");
				if (AppID == null) {
					Log.d(LOG_TAG, "OnReceive:Extras:AppID:null");
					return;
				}
				if (AppID != null && !AppID.equals("cn.ralrotra.client145478")) {
					Log.d(LOG_TAG, "OnReceive:Extras:AppID:" + AppID);
					return;
				}
			} catch (Exception ex) {
				return;
			}
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			ComponentName componentname = new ComponentName(context,
					ZhuiWidget.class);
			// This takes every instance of this provider, not only ids named in the broadcast.
			int appWidgetIds[] = appWidgetManager
					.getAppWidgetIds(componentname);
			final int N = appWidgetIds.length;
			final int CHour = Integer.parseInt(new SimpleDateFormat("HH")
					.format(new Date()));
			SharedPreferences app = context.getSharedPreferences(
					"cn.ralrotra.client145478_preferences", Context.MODE_PRIVATE);
			int starttime = Integer.parseInt(app.getString("starttime", "5"));
			int endtime = Integer.parseInt(app.getString("endtime", "20"));
			SharedPreferences login = context.getSharedPreferences("login",
					Context.MODE_PRIVATE);
			String LoginStr = login.getString("loginstr", "");
			// The user counts as logged in whenever the stored login string is non-empty.
			boolean IsLogin = !LoginStr.equals("");

			final ArrayList<String> CacheTexts = new ArrayList<String>();
			final String CacheFile = "ZHUI_WIDGET_CACHE.xml";
			// A present cache is parsed now; otherwise it is fetched in the background for a later
			// tick.
			if (context.getFileStreamPath(CacheFile).exists()) {
				try (FileInputStream fis = context.openFileInput(CacheFile)) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(fis);

					NodeList nodelist = document.getElementsByTagName("TEXT");

					Log.d(LOG_TAG, "NodeList" + nodelist.getLength());

					for (int i = 0; i < nodelist.getLength(); i++) {
						Node node = nodelist.item(i);
						// Each TEXT element's first child node holds its text. An empty TEXT
						// element has no child and throws, which ends the loop in the catch but
						// keeps the titles already read.
						CacheTexts.add(node.getFirstChild().getNodeValue());
					}
				} catch (Exception ex) {
					Log.d(LOG_TAG, "read widget cache error:" + ex.getMessage());
				}
			} else {
				Log.d(LOG_TAG, "No Cache,ready for read");
				if (IsLogin) {
					// The fetch runs off the calling thread, and this broadcast still renders from
					// the empty CacheTexts. The written file is read on the next alarm, up to 10
					// seconds later.
					Thread t = new Thread() {
						public void run() {
							Log.d(LOG_TAG, "Read Cache Start");
							try {
								// This uses a fresh ActionItem with its default fields, page 1,
								// PicWidth 0 and renew false.
								ListInfo li = Content.List(context,
										new ActionItem(), 1, 0, false);
								// The file is written only for a successful, non-empty list. A
								// failed or empty result leaves no file, so the next tick tries
								// again.
								if (li.Status.Status && li.CItems.size() > 0) {

									XmlSerializer serializer = Xml
											.newSerializer();
									// 1）制定写到哪里去， 设置保存的位置
									String xml = "";
									final StringWriter writer = new StringWriter();
									try {
										serializer.setOutput(writer);
										// // 2)写xml文档头
										serializer.startDocument("UTF-8", true);
										// // 3)写根元素
										serializer.startTag("", "Items");
										// 4)写数据
										for (CItem item : li.CItems) {
											serializer.startTag("", "TEXT");
											// Each entry reads Title(AddDate); for example, title
											// "A" with date "B" gives "A(B)".
											serializer.text(item.Title + "("
													+ item.AddDate + ")");
											serializer.endTag("", "TEXT");
										}
										serializer.endTag("", "Items");
										serializer.endDocument();
										xml = writer.toString();
									} catch (Exception e) {
										Log.d(LOG_TAG, "Read widget content list error:"
												+ e.getMessage());
									}
									// xml stays empty if serialization threw, so a partial
									// document is never written to the cache.
									if (!xml.equals("")) {
										try (FileOutputStream fos = context
													.openFileOutput(
															CacheFile,
															Context.MODE_PRIVATE);
											OutputStreamWriter ow = new OutputStreamWriter(
													fos)) {
											ow.write(xml);
										} catch (Exception ex) {
											Log.d(LOG_TAG,
													"write widget content list error:"
															+ ex.getMessage());
										}
									}
								}
							} catch (Exception ex) {
							}
						}
					};
					t.start();
				}
			}
			for (int i = 0; i < N; i++) {
				final int appWidgetId = appWidgetIds[i];
				// 根据ID更新指定的widget。
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
						R.layout.widgetlayout);
				// 点击widget中的ImageView时打开Main界面
				Intent clickintent = new Intent(context,
						main.class);
				PendingIntent pendIntent = PendingIntent.getActivity(context,
						0, clickintent, 0);
				remoteViews.setOnClickPendingIntent(R.id.widgetimg, pendIntent);

				if (IsLogin) {
					if (CacheTexts.size() > 0) {
						// nextInt(size) picks an index from 0 to size-1; with 3 titles it is 0, 1
						// or 2, so the shown title changes at random between ticks.
						remoteViews
								.setTextViewText(
										R.id.widgettext,
										CacheTexts.get(new Random()
												.nextInt(CacheTexts.size())));
					} else {
						remoteViews.setTextViewText(R.id.widgettext, "暂无内容更新，请稍候等待更新或定制要追的内容");
					}
					appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

					// 点击widget中的按钮时，传递一个ActionItem的序列化对象，启动列表Activity
					Intent clistintent = new Intent(context,
							CListActivity.class);
					// ZID 0 and ActionID 0 are passed inside a serialized ActionItem extra.
					ActionItem ai = new ActionItem();
					ai.ZID = 0;
					ai.ActionID = 0;
					clistintent.putExtra("ActionItem", ai);
					PendingIntent pendIntent2 = PendingIntent.getActivity(
							context, 0, clistintent, 0);
					remoteViews.setOnClickPendingIntent(R.id.widgetright,
							pendIntent2);
				} else {
					// Without login, the right-hand area opens the same main activity as the
					// image.
					remoteViews.setTextViewText(R.id.widgettext, "您尚未登录，请点击登录");
					remoteViews.setOnClickPendingIntent(R.id.widgetright,
							pendIntent);
				}
				// This runs once per widget instance, but the service is started only while
				// main.isServiceRunning reports false.
				if (!main.isServiceRunning(context)) {
					context.startService(new Intent(context, CheckNewService.class));
				}
				// This pushes the final views, including the widgetright handler that is attached
				// after the first update in the logged-in branch.
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			}
		} else if (action.equals("ContentClick")) {
			// Here ZID and ActionID go as plain extras rather than inside an ActionItem.
			Intent clistintent = new Intent(context, CListActivity.class);
			clistintent.putExtra("ZID", 0);
			clistintent.putExtra("ActionID", 0);
			// A receiver's context starts an activity only in a new task.
			clistintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(clistintent);
		}
	}

	@Override
	public void onEnabled(Context context) {
		Log.d(LOG_TAG, "第一个实例启用 ");
		Intent intent = new Intent();
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra("AppID", "cn.ralrotra.client145478");

		// The action, extra and request code must stay identical to those in onDisabled, or cancel
		// would not match this PendingIntent.
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// ELAPSED_REALTIME does not wake the device. The first broadcast fires immediately and
		// then repeats every 10 000 ms.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime(), 10 * 1000, operation); // 10秒刷新一次
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		// This intent is rebuilt exactly as in onEnabled so the lookup finds the scheduled
		// PendingIntent.
		Intent intent = new Intent();
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra("AppID", "cn.ralrotra.client145478");

		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(operation); // 关闭AlarmManager
		super.onDisabled(context);

	}

}
