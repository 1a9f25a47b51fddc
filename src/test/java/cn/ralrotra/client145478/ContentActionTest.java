/*
 * Exercises ContentShowActivity, ActionActivity and ActionHandle against ApiServer. It covers
 * showing a page's HTML with its action buttons, submitting forms, opening returned actions,
 * acting on UIControl when the result message closes, posting files and sharing. Server calls run
 * off the main thread and end in a dialog or a started activity, so answer and started run the
 * main looper until one appears. Tests edit ApiServer.data to change what the server returns and
 * read ApiServer.submissions to see what reached it.
 */
package cn.ralrotra.client145478;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import apiserver.ApiServer;
import cn.ralrotra.client145478.api.FormFile;
import cn.ralrotra.client145478.api.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ContentActionTest extends AppTest {

	/**
	 * Builds an ActionItem from the five fields these tests vary.
	 */
	static Model.ActionItem item(int type, int id, int zid, String source, int ui) {
		Model.ActionItem item = new Model.ActionItem();
		item.ActionType = type;
		item.ActionID = id;
		item.ZID = zid;
		item.SourceID = source;
		item.UIControl = ui;
		return item;
	}

	/** Waits for the dialog that a submission ends with. */
	static AlertDialog answer() throws Exception {
		// A ProgressDialog is also an AlertDialog and is shown while the request runs, so it is
		// skipped and only a later non-progress dialog counts.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the activity that a task starts. */
	static Intent started(Activity host) throws Exception {
		// peek waits without consuming; get then removes the start, so the next call sees the
		// following one.
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		return shadowOf(host).getNextStartedActivity();
	}

	/** Closes the message as its button does. */
	static void close(AlertDialog dialog) {
		// Idling runs what the click posted, such as finishing the host or starting main.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void contentPageShowsItsHtmlAndActionButtonsAndLoadsAgainAfterAReply() throws Exception {
		// ActionType 2 shows content page "1" of ZID 1, with no login; CacheTime 600 is set on the
		// item the page is opened with.
		Model.ActionItem shown = item(2, 10, 1, "1", 0);
		shown.CacheTime = 600;
		Intent intent = new Intent().putExtra("ActionItem", shown);
		ContentShowActivity page = Robolectric.buildActivity(ContentShowActivity.class, intent).setup().get();
		LinearLayout actions = page.findViewById(R.id.ContentActions);
		TextView title = page.findViewById(R.id.ContentTitle);
		// Two action buttons come from the server; the first is the reply button with its reply
		// icon.
		waitFor(() -> actions.getChildCount() == 2);
		assertEquals("新年放假安排", title.getText().toString());
		assertEquals("<p>元旦放假一天。</p>",
				shadowOf((WebView) page.findViewById(R.id.ContentHtml)).getLastLoadDataWithBaseURL().data);
		Button reply = (Button) actions.getChildAt(0);
		assertEquals("回复", reply.getText().toString());
		assertEquals(R.drawable.button_icon_reply, shadowOf(reply.getCompoundDrawables()[0]).getCreatedFromResId());
		reply.performClick();
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(ActionActivity.class.getName(), open.getComponent().getClassName());

		// Sent with UIControl 6, the form finishes with RELOAD and the page asks the server anew.
		ActionActivity form = Robolectric.buildActivity(ActionActivity.class, open).setup().get();
		LinearLayout fields = form.findViewById(R.id.FormItems);
		// Three children appear, the third being the control that submits.
		waitFor(() -> fields.getChildCount() == 3);
		fields.getChildAt(2).performClick();
		close(answer());
		ApiServer.data.getJSONArray("Items").getJSONObject(0).put("Title", "改期");
		// The form's own result code is handed back to the page, which asks the server again; the
		// changed title appears and the page still has two buttons.
		shadowOf(page).receiveResult(open, shadowOf(form).getResultCode(), null);
		waitFor(() -> title.getText().toString().equals("改期"));
		assertEquals(2, actions.getChildCount());
	}

	@Test
	public void formSubmitsTheTypedValuesAndTheServerAnswerDecidesWhatFollows() throws Exception {
		login();
		Intent intent = new Intent().putExtra("ActionItem", item(3, 30, 2, "", 0));
		ActionActivity form = Robolectric.buildActivity(ActionActivity.class, intent).setup().get();
		LinearLayout fields = form.findViewById(R.id.FormItems);
		// Five children: field 1 takes the name, field 3 holds the server's default "010", field 4
		// submits.
		waitFor(() -> fields.getChildCount() == 5);
		assertEquals("010", ((EditText) fields.getChildAt(3)).getText().toString());
		((EditText) fields.getChildAt(1)).setText("张 三");
		fields.getChildAt(4).performClick();
		AlertDialog done = answer();
		// The server echo shows the typed name with its space kept and the untouched default
		// phone; closing the message finishes the form.
		assertEquals("已记录 ActionID=40 Name=张 三 Phone=010 SourceID= ZID=2",
				shadowOf(done).getMessage().toString());
		close(done);
		assertTrue(form.isFinishing());

		// One returned action opens; several are offered in a chooser.
		Activity host = Robolectric.setupActivity(Activity.class);
		// ActionID 41 yields one action, opened with SourceID "1"; ActionID 42 yields a chooser of
		// three entries, and entry 1 opens a list.
		ActionHandle.GetOpenIntent(host, item(4, 41, 1, "1", 0));
		assertEquals("1", started(host).getStringExtra("SourceID"));
		ActionHandle.GetOpenIntent(host, item(4, 42, 1, "1", 0));
		AlertDialog chooser = answer();
		assertEquals(3, shadowOf(chooser).getItems().length);
		shadowOf(chooser).clickOnItem(1);
		assertEquals(CListActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closingTheMessageActsOnUIControl() throws Exception {
		// UIControl 6 finishes the host with result 2; 7 reorders main to the front without
		// RELOAD; 8 starts main with CLEAR_TOP and RELOAD true.
		int[] controls = { 6, 7, 8 };
		for (int ui : controls) {
			// Reset so answer does not find the previous round's dialog.
			ShadowAlertDialog.reset();
			Activity host = Robolectric.setupActivity(Activity.class);
			ActionHandle.GetOpenIntent(host, item(4, 40, 2, "", ui));
			close(answer());
			if (ui == 6) {
				assertTrue(host.isFinishing());
				assertEquals(2, shadowOf(host).getResultCode());
			} else {
				Intent toMain = shadowOf(host).getNextStartedActivity();
				assertEquals(main.class.getName(), toMain.getComponent().getClassName());
				assertEquals(ui == 8, toMain.getBooleanExtra("RELOAD", false));
				assertEquals(ui == 7 ? Intent.FLAG_ACTIVITY_REORDER_TO_FRONT : Intent.FLAG_ACTIVITY_CLEAR_TOP,
						toMain.getFlags());
			}
		}
	}

	@Test
	public void filesArePostedAndAFailedRequestShowsItsMessage() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		// The extra "&Note=x" and one 123-byte file go with the request; the echo reports the size
		// and submissions record the file under its form name.
		ActionHandle.GetOpenIntent(host, item(4, 40, 2, "", 1), "&Note=x",
				new FormFile[] { new FormFile("p.png", "photo", new byte[123], "image/png") });
		assertEquals("已记录 ActionID=40 Note=x SourceID= ZID=2 文件p.png(123字节)",
				shadowOf(answer()).getMessage().toString());
		assertEquals("photo", ApiServer.submissions.getJSONObject(0).getJSONArray("Files")
				.getJSONObject(0).getString("Name"));

		ShadowAlertDialog.reset();
		// With the server stopped, the message dialog carries the connection error text instead of
		// a server answer.
		ApiServer.stop();
		try {
			ActionHandle.GetOpenIntent(host, item(4, 40, 2, "", 1));
			assertTrue(shadowOf(answer()).getMessage().toString().contains("Connection refused"));
		} finally {
			ApiServer.start();
		}
	}

	@Test
	public void sharingSendsTheItemAndOpensItAgainFromItsId() throws Exception {
		// A 200-character title forces shortening: the shared text is cut to exactly 140
		// characters, starting with the prefix and title and ending with a space and the URL.
		ApiServer.data.getJSONArray("Items").getJSONObject(2).put("Title", "标题".repeat(100));
		Intent intent = new Intent().putExtra("ActionItem", item(2, 10, 1, "3", 0));
		ContentShowActivity page = Robolectric.buildActivity(ContentShowActivity.class, intent).setup().get();
		waitFor(() -> !page.title.equals(""));
		shadowOf(page).clickMenuItem(1);
		Intent send = started(page).getParcelableExtra(Intent.EXTRA_INTENT);
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The share URL the server returns for the first shared item, AIID 1.
		String url = "http://localhost:18645/s?AIID=1";
		assertEquals(140, text.length());
		assertTrue(text.startsWith("与您分享：标题") && text.endsWith(" " + url));
		// A URL that leaves no room for the title is sent without it.
		ApiServer.data.put("ShareURL", url = "http://localhost:18645/" + "s".repeat(130));
		shadowOf(page).clickMenuItem(1);
		send = started(page).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("与您分享： " + url + "?AIID=2", send.getStringExtra(Intent.EXTRA_TEXT));

		// Resolves shared id 1 back to its item and opens the content page with SourceID "3".
		ActionHandle.GetShareActionItemDialog(page, 1);
		Intent open = started(page);
		assertEquals(ContentShowActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("SourceID"));
	}
}
