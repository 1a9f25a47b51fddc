/*
 * Turns a Model.ActionItem into an Android Intent and opens it, or, for ActionType 4, submits the
 * action to the server and reacts to the reply. GetIntent picks the target screen from ActionType
 * and UIControl and attaches the item as extras. GetOpenIntent starts that intent for a result, or
 * runs Action.Result on a worker thread. It then posts UI work through the shared updateHandler: a
 * chooser from GetActionDialog, a recursive open of a single returned item, or a message dialog.
 * The two AsyncTasks fetch share data and then open a send chooser or the shared action.
 */
package cn.ralrotra.client145478;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import cn.ralrotra.client145478.api.Action;
import cn.ralrotra.client145478.api.Content;
import cn.ralrotra.client145478.api.FormFile;
import cn.ralrotra.client145478.api.Model;

import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class ActionHandle {
	public static final int ACTIVITY_RETURNCODE = 60234;
	public static final int IS_OUT_INTENT = 10239;
	/**
	 * Created when the class is initialised, so it is bound to the looper of that thread; worker
	 * threads below post their UI work through it.
	 */
	static Handler updateHandler = new Handler();

	public static Intent GetIntent(final Activity activity,
			final Model.ActionItem actionItem, String stParam) {

		// A positive DynaID rewrites the caller's item in place into a content-show action; for
		// example, DynaID 57 becomes ActionType 2, ActionID 10, UIControl 0, SourceID "57".
		if (actionItem.DynaID > 0) {
			actionItem.ActionType = 2;
			actionItem.ActionID = 10;
			actionItem.UIControl = 0;
			actionItem.SourceID = "" + actionItem.DynaID;
		}

		Intent intent = null;
		boolean bAddExtras = false;
		if (actionItem.ActionType == 1) {
			// UIControl values 5 and 6 both open CListActivity, and only 5 adds BIGICON; any
			// unknown value also falls back to CListActivity.
			switch (actionItem.UIControl) {
			case 1:
				intent = new Intent(activity, CListGridActivity.class);
				break;
			case 2:
				intent = new Intent(activity, CListGalleryActivity.class);
				break;
			case 3:
				intent = new Intent(activity, CListGridImgTxtActivity.class);
				break;
			case 4:
				intent = new Intent(activity, CListFullActivity.class);
				break;
			case 5:
				intent = new Intent(activity, CListActivity.class);
				intent.putExtra("BIGICON", true);
				break;
			case 6:
				intent = new Intent(activity, CListActivity.class);
				break;
			default:
				intent = new Intent(activity, CListActivity.class);
				break;
			}
			bAddExtras = true;
		} else if (actionItem.ActionType == 2) {
			// Both branches are the same, so every UIControl value opens ContentShowActivity.
			switch (actionItem.UIControl) {
			case 0:
				intent = new Intent(activity, ContentShowActivity.class);
				bAddExtras = true;
				break;
			default:
				intent = new Intent(activity, ContentShowActivity.class);
				bAddExtras = true;
				break;
			}
		} else if (actionItem.ActionType == 3) {
			intent = new Intent(activity, ActionActivity.class);
			bAddExtras = true;
		} else if (actionItem.ActionType == 10) {
			intent = new Intent(activity, WebActivity.class);

			// Replaces the "{0}" placeholder with the username saved in the "login" preferences,
			// or with empty text if none is saved; the item is changed in place, so the extras
			// below carry the substituted address.
			if (actionItem.SourceID.indexOf("{0}") >= 0) {
				SharedPreferences prefs = activity.getSharedPreferences("login",
						Context.MODE_PRIVATE);
				String username = prefs.getString("username", "");
				actionItem.SourceID = actionItem.SourceID.replace("{0}",
						username);
			}

			bAddExtras = true;
		} else if (actionItem.ActionType == 14) {
			// Open an installed external application by its package name
			String cpkgname = actionItem.ActionParam.replace("&PackageID=", "");
			// Lists all launcher activities and takes the class name of the first one whose
			// package equals the stripped package name; for example, "&PackageID=com.example.app"
			// gives "com.example.app".
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			String bname = "";
			Log.d("CheckNewService", cpkgname);
			List<ResolveInfo> resolveInfos = activity.getPackageManager()
					.queryIntentActivities(mainIntent, 0);
			for (int i = 0; i < resolveInfos.size(); i++) {
				Log.d("CheckNewService",
						resolveInfos.get(i).activityInfo.packageName);
				if (resolveInfos.get(i).activityInfo.packageName.equals(cpkgname)) {
					bname = resolveInfos.get(i).activityInfo.name;
					break;
				}
			}

			// When no launcher activity matches, the item is shown in ContentShowActivity with the
			// usual extras.
			if (bname.equals("")) {
				intent = new Intent(activity, ContentShowActivity.class);
				bAddExtras = true;
			} else {
				intent = new Intent();
				intent.setClassName(cpkgname, bname);
			}
		} else if (actionItem.ActionType == 11) {
			intent = new Intent(activity, ImageViewerActivity.class);
			bAddExtras = true;
		} else if (actionItem.ActionType == 100) {
			Uri telUri = Uri.parse("tel:" + actionItem.SourceID);
			// ACTION_DIAL only fills the dialer with SourceID; it does not place the call.
			intent = new Intent(Intent.ACTION_DIAL, telUri);
		} else if (actionItem.ActionType == 101
				|| actionItem.ActionType == 102) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(actionItem.SourceID));
		} else if (actionItem.ActionType == 103) {
			intent = new Intent(activity, CaptureActivity.class);
			bAddExtras = true;
		}

		// Extras are attached only for in-app screens. The clone keeps the appended stParam off
		// the caller's item. For example, with ActionParam "&a=1" and stParam "&b=2", the
		// "ActionItem" extra carries "&a=1&b=2", while the "ActionParam" extra keeps "&a=1".
		if (intent != null && bAddExtras) {
			Model.ActionItem outactionItem = actionItem.clone();
			outactionItem.ActionParam = actionItem.ActionParam + stParam;

			intent.putExtra("ActionItem", outactionItem);

			intent.putExtra("ZID", actionItem.ZID);
			intent.putExtra("ActionID", actionItem.ActionID);
			intent.putExtra("SourceID", actionItem.SourceID);
			intent.putExtra("ActionParam", actionItem.ActionParam);

			if (!actionItem.UIBack) {
				// NO_HISTORY drops the opened screen from the back stack once the user leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			}

			if (actionItem.UIWindows) {
			}

		} else if (intent != null) {
			// Intents for external apps, the dialer and viewers get IS_OUT_INTENT as their flag
			// value instead of extras.
			intent.setFlags(IS_OUT_INTENT);
		}
		// The result is null when ActionType matches none of the branches.
		return intent;
	}

	/**
	 * Shorthand with no extra parameter and no form files.
	 */
	public static int GetOpenIntent(Activity activity, Model.ActionItem actionItem) {
		return GetOpenIntent(activity, actionItem, "", null);
	}

	/**
	 * Always returns 0. For a type-4 item the method returns before the server replies, and every
	 * later step runs on the worker thread or through updateHandler.
	 */
	public static int GetOpenIntent(final Activity activity,
			final Model.ActionItem actionItem, final String stParam,
			final FormFile[] formfiles) {
		Intent intent = null;

		if (actionItem.ActionType != 4) {
			intent = GetIntent(activity, actionItem, stParam);
		} else {
			// The dialog is shown on the calling thread before the worker starts, and the worker
			// dismisses it on every path.
			final ProgressDialog progressDialog = ProgressDialog.show(activity, "",
					"正在提交服务器，请稍后……", true);

			new Thread() {
				@Override
				public void run() {
					Model.ActionResult actionResult = null;
					try {
						// Without form files, the plain request variant is used; otherwise the
						// files are sent with the action.
						if (formfiles == null) {
							actionResult = Action.Result(activity,
									actionItem.ZID, actionItem.ActionID,
									actionItem.SourceID, actionItem.ActionParam
											+ stParam, actionItem, true);
						} else {
							actionResult = Action.Result(activity,
									actionItem.ZID, actionItem.ActionID,
									actionItem.SourceID, actionItem.ActionParam
											+ stParam, formfiles, actionItem);
						}

						progressDialog.dismiss();
						// The number of returned items chooses the reply. With more than one, the
						// user picks from a list. With exactly one, it is opened at once. With
						// none, the status text is shown.
						if (actionResult.ActionItems.size() > 1) {
							final Model.ActionResult result = actionResult;
							// 弹出一个对话框，让用户选执行操作
							updateHandler.post(new Runnable() {
								public void run() {
									GetActionDialog(activity,
											result.ActionItems);
								}
							});
						} else if (actionResult.ActionItems.size() == 1) {
							final Model.ActionItem DefaultAction = actionResult.ActionItems
									.get(0);
							// 准备跳转下一个页面
							updateHandler.post(new Runnable() {
								public void run() {
									GetOpenIntent(activity, DefaultAction);
								}
							});
						} else {
							final Model.ActionResult result = actionResult;
							updateHandler.post(new Runnable() {
								public void run() {
									AlertDialog messageDialog = new AlertDialog.Builder(
											activity)
											.setIcon(R.drawable.icon32x32)
											.setTitle("提示")
											.setMessage(result.Status.ReturnCode)
											.setNegativeButton(
													"关闭",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Closing the message acts only on a successful
															// status. UIControl then selects what happens;
															// values outside the four cases, such as NONE, leave
															// the activity open.
															if (result.Status.Status) {
																switch (actionItem.UIControl) {
																case ActionResultType.BACK:
																	activity.finish();
																	break;
																case ActionResultType.BACKRELOAD:
																	// The previous screen receives RELOAD (2) as its
																	// result code and can reload itself.
																	activity.setResult(ActionResultType.RELOAD);
																	activity.finish();
																	break;
																case ActionResultType.BACKMAIN:
																	Intent intent = new Intent(
																			activity,
																			main.class);
																	// REORDER_TO_FRONT brings an existing main screen
																	// forward without finishing the current one.
																	intent.setFlags(
																			Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
																	activity.startActivity(intent);
																	break;
																case ActionResultType.BACKMAINRELOAD:
																	Intent intent2 = new Intent(
																			activity,
																			main.class);
																	// CLEAR_TOP removes the activities above main, and
																	// the RELOAD extra tells it to refresh.
																	intent2.setFlags(
																			Intent.FLAG_ACTIVITY_CLEAR_TOP);
																	intent2.putExtra(
																			"RELOAD",
																			true);
																	activity.startActivity(intent2);
																	break;
																}
															}
														}
													}).create();
									messageDialog.show();
								}
							});
						}

					} catch (final Exception e) {
						// Any exception from the request or from reading the result is shown as a
						// message with only a close button.
						progressDialog.dismiss();
						updateHandler.post(new Runnable() {
							public void run() {
								AlertDialog messageDialog = new AlertDialog.Builder(
										activity)
										.setIcon(R.drawable.icon32x32)
										.setTitle("提示")
										.setMessage(e.getMessage())
										.setNegativeButton(
												"关闭",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												}).create();
								messageDialog.show();
							}
						});
					}

					progressDialog.dismiss();
				}
			}.start();
		}

		// On the type-4 path, intent stays null, so nothing is started here.
		if (intent != null) {
			activity.startActivityForResult(intent, ACTIVITY_RETURNCODE);
		}
		return 0;
	}

	/**
	 * Codes used both as UIControl values that drive the after-submit behaviour and as activity
	 * result codes (RELOAD).
	 */
	static class ActionResultType {
		public static final int BACK = 1;
		public static final int DELCURRENT = 4;
		public static final int HIDEBUTTON = 5;

		// 后一页面需重新加载
		public static final int BACKRELOAD = 6;
		public static final int BACKMAIN = 7;
		public static final int BACKMAINRELOAD = 8;

		public static final int BACKMAINRELOADALL = 9;
		public static final int RELOADALL = 3;
		public static final int RELOAD = 2;
		public static final int NONE = 0;
	}

	/**
	 * The list has one more entry than actionItems; its last entry is the cancel label. With 3
	 * actions there are 4 entries, and a tap on index 3 does nothing. Any other index opens the
	 * action at that same position.
	 */
	public static void GetActionDialog(final Activity activity,
			final ArrayList<Model.ActionItem> actionItems) {
		final CharSequence[] items = new CharSequence[actionItems.size() + 1];
		for (int i = 0; i < actionItems.size(); i++) {
			items[i] = actionItems.get(i).ActionName;
		}
		items[items.length - 1] = "取消";

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("选择操作");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int select) {
				if (select < (items.length - 1)) {
					GetOpenIntent(activity, actionItems.get(select));
				}
			}
		});
		// Any exception while creating or showing the dialog is ignored.
		try {
			AlertDialog MenuDialog = builder.create();
			MenuDialog.show();
		} catch (Exception e) {
		}
	}

	public static void GetShareDialog(final Activity activity,
			final String title, final Model.ActionItem actionItem) {
		// The encoded item and the title go to the task as params[0] and params[1].
		new ShareAIIDGetTask(activity).execute(actionItem.Encode(), title);
	}

	public static void GetShareActionItemDialog(final Activity activity,
			long afid) {
		// The id is passed as an Object and turned into a string inside the task.
		new ShareActionGetTask(activity).execute(afid);
	}

	/**
	 * Shows a progress dialog as soon as it is built. In the background it resolves the id to an
	 * action item, and any failure yields null. Afterwards it opens the item only when one was
	 * found.
	 */
	private static class ShareActionGetTask extends
			AsyncTask<Object, Object, Model.ActionItem> {
		ProgressDialog progressDialog = null;
		Activity a = null;

		public ShareActionGetTask(Activity a) {
			super();
			this.a = a;
			progressDialog = ProgressDialog.show(a, "", "正在请求服务器，请稍后……",
					true);
		}

		@Override
		protected Model.ActionItem doInBackground(Object... params) {
			// 运行在子线程中，获取服务端数据
			Model.ActionItem actionItem = null;
			try {
				actionItem = Content.Share2ActionItem(a, params[0]
						.toString()).ActionItem;
			} catch (Exception e) {
			}

			return actionItem;
		}

		@Override
		protected void onPostExecute(Model.ActionItem actionItem) {
			progressDialog.dismiss();
			// 处理服务端返回的数据
			if (actionItem != null) {
				ActionHandle.GetOpenIntent(a, actionItem);
			}
		}
	}

	/**
	 * Keeps the title in a field so onPostExecute can use it. A failed request leaves the URL
	 * empty, and then no share intent is sent.
	 */
	private static class ShareAIIDGetTask extends
			AsyncTask<Object, Object, String> {
		ProgressDialog progressDialog = null;
		Activity a = null;
		String title = "";

		public ShareAIIDGetTask(Activity a) {
			super();
			this.a = a;
			progressDialog = ProgressDialog.show(a, "", "正在请求服务器，请稍后……",
					true);
		}

		@Override
		protected String doInBackground(Object... params) {
			// 运行在子线程中，获取服务端数据
			String ret = "";
			try {
				title = params[1].toString();
				ret = Content.Share2AIID(a, params[0].toString(),
						params[1].toString()).URL;
			} catch (Exception e) {
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String url) {
			progressDialog.dismiss();
			// 处理服务端返回的数据
			if (!url.equals("")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "与您分享" + title);
				// Shorten the title so the shared text fits in 140 characters
				int MaxLen = 140
						- ("与您分享： " + url).length();
				// For a 30-character URL, MaxLen is 140 − (6 + 30) = 104, so a longer title is cut
				// to its first 104 characters; a URL of 134 or more leaves no room for the title.
				String sharetxt = (MaxLen < title.length()) ? title.substring(0,
						Math.max(MaxLen, 0)) : title;
				// The shared text joins the title, which may be shortened, and the URL with a
				// space.
				intent.putExtra(Intent.EXTRA_TEXT, "与您分享：" + sharetxt + " " + url);
				a.startActivity(Intent.createChooser(intent, "选择程序发送邮件"));
			}
		}
	}

}
