/*
 * Robolectric tests for what ActionHandle.GetIntent builds for action types that open web pages,
 * images, the scanner, the dialler, plain URLs and another app. Each test makes an ActionItem with
 * item() and turns it into an Intent from a plain host Activity. It then either checks the
 * Intent's action, data, component and flags, or starts the target activity and drives it. The
 * URLs use localhost port 18645, the port ApiServer listens on.
 */
package cn.ralrotra.client145478;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.ralrotra.client145478.api.Model;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OutsideTest extends AppTest {

	/**
	 * Sets UIBack on every item; RulesTest shows that an item without it gets
	 * FLAG_ACTIVITY_NO_HISTORY added to its intent.
	 */
	static Model.ActionItem item(int type, String source, String param) {
		Model.ActionItem item = new Model.ActionItem();
		item.ActionType = type;
		item.SourceID = source;
		item.ActionParam = param;
		item.UIBack = true;
		return item;
	}

	@Test
	public void webPageOpensWithTheUsernameAndGoesBackThroughItsHistory() {
		// The "username" saved under the "login" preferences is what replaces {0} in the source
		// URL, as the first assertion below expects.
		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("username", "demo").commit();
		Activity host = Robolectric.setupActivity(Activity.class);
		Intent intent = ActionHandle.GetIntent(host, item(10, "http://localhost:18645/page?user={0}", ""), "");
		WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebView web = page.web;
		assertEquals("http://localhost:18645/page?user=demo", shadowOf(web).getLastLoadedUrl());
		// Returning true means the page loads the link itself in the same WebView, which builds
		// the history that the back presses walk.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:18645/b"));
		assertEquals("http://localhost:18645/b", shadowOf(web).getLastLoadedUrl());
		// The first back press returns to the previous URL and keeps the activity open; the
		// second, with no history left, finishes it.
		page.onBackPressed();
		assertEquals("http://localhost:18645/page?user=demo", shadowOf(web).getLastLoadedUrl());
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void imageViewerAndScannerOpenTheirScreens() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		Intent intent = ActionHandle.GetIntent(host, item(11, "pic9", ""), "");
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
		ImageView shown = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		// The image is set asynchronously, so the drawable is polled with AppTest's waitFor before
		// it is read.
		waitFor(() -> shown.getDrawable() != null);
		// 200 is the width ApiServer.image gives when the request carries no LimitWidth.
		assertEquals(200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		// Type 103 only has to name CaptureActivity; building it checks that the screen can be
		// created from that intent.
		Intent scan = ActionHandle.GetIntent(host, item(103, "", ""), "");
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		Robolectric.buildActivity(CaptureActivity.class, scan).setup();
	}

	@Test
	public void outsideTypesBuildTheirIntents() {
		Activity host = Robolectric.setupActivity(Activity.class);
		Intent dial = ActionHandle.GetIntent(host, item(100, "10086", ""), "");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// The dial intent's flags are exactly IS_OUT_INTENT, with nothing else added.
		assertEquals(ActionHandle.IS_OUT_INTENT, dial.getFlags());
		// Types 101 and 102 both pass the source URL through unchanged as the intent's data.
		for (int type = 101; type <= 102; type++)
			assertEquals("http://localhost:18645/a.pdf",
					ActionHandle.GetIntent(host, item(type, "http://localhost:18645/a.pdf", ""), "").getDataString());

		Model.ActionItem other = item(14, "5", "&PackageID=com.example.other");
		// While nothing answers a launcher query for the package named by PackageID, the intent
		// falls back to ContentShowActivity.
		assertEquals(ContentShowActivity.class.getName(),
				ActionHandle.GetIntent(host, other, "").getComponent().getClassName());
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.other";
		launcher.activityInfo.name = "com.example.other.Start";
		// Registers a launcher activity for com.example.other under a MAIN/LAUNCHER query, so the
		// same item now resolves to that activity.
		shadowOf(host.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
		Intent start = ActionHandle.GetIntent(host, other, "");
		assertEquals("com.example.other.Start", start.getComponent().getClassName());
		assertEquals(ActionHandle.IS_OUT_INTENT, start.getFlags());
	}
}
