/*
 * Checks that CListActivity and its layout subclasses show the server's items for ZID 1 and open
 * the tapped one. ActionHandle.GetIntent chooses the activity class from UIControl, and the test
 * builds whichever class the intent names. Items load asynchronously, so waitFor runs the main
 * looper until the adapter or toast appears.
 */
package cn.ralrotra.client145478;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import cn.ralrotra.client145478.api.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CListTest extends AppTest {

	@Test
	public void eachLayoutShowsTheServersItemsAndOpensTheTappedOne() throws Exception {
		login();
		// A plain activity, used only as the context GetIntent needs.
		Activity host = Robolectric.setupActivity(Activity.class);
		// Widget class per UIControl 1 to 5, read at index ui - 1: grid, gallery, grid, list,
		// list.
		Class<?>[] views = { GridView.class, Gallery.class, GridView.class, ListView.class, ListView.class };
		for (int ui = 1; ui <= 5; ui++) {
			Model.ActionItem item = new Model.ActionItem();
			item.ActionType = 1;
			item.ZID = 1;
			item.UIControl = ui;
			Intent intent = ActionHandle.GetIntent(host, item, "");
			CListActivity list = (CListActivity) Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(CListActivity.class),
					intent).setup().get();
			waitFor(() -> list.list.getAdapter() != null);
			assertEquals(views[ui - 1], list.list.getClass());
			assertEquals(2, list.list.getAdapter().getCount());
			View first = list.list.getAdapter().getView(0, null, list.list);
			assertEquals("地铁新线开通", ((TextView) first.findViewById(R.id.CItemTitle)).getText().toString());
			assertEquals("2026-12-10", ((TextView) first.findViewById(R.id.CItemDate)).getText().toString());
			if (ui == 5) {
				ImageView img = first.findViewById(R.id.CItemImg);
				// Layout 5 sizes the image at 2 × 60 dp converted by density, within 1 px; at
				// density 1.0 that is 120 px.
				assertEquals(2 * 60 * list.getResources().getDisplayMetrics().density,
						img.getLayoutParams().width, 1);
				waitFor(() -> img.getDrawable() != null);
			}
			// Tapping item 0 opens ContentShowActivity with that item's SourceID "3".
			list.list.performItemClick(first, 0, 0);
			Intent open = shadowOf(list).getNextStartedActivity();
			assertEquals(ContentShowActivity.class.getName(), open.getComponent().getClassName());
			assertEquals("3", open.getStringExtra("SourceID"));
			if (ui < 5)
				continue;
			// A content page that finishes with RELOAD makes its list load again.
			ApiServer.data.getJSONArray("Items").getJSONObject(2).put("Title", "改");
			// Result code 2 is the value a content page finishes with for RELOAD, so the list
			// fetches again and shows the changed title.
			shadowOf(list).receiveResult(open, 2, null);
			waitFor(() -> list.items.get(0).Title.equals("改"));
		}
	}

	@Test
	public void aListFromZIDAndActionIDExtrasShowsAFailedLoad() throws Exception {
		// ZID 0 and ActionID 0 with no login: the load fails, its server message appears as a
		// toast, and actionItem takes ZID from the extra.
		Intent intent = new Intent().putExtra("ZID", 0).putExtra("ActionID", 0);
		CListActivity list = Robolectric.buildActivity(CListActivity.class, intent).setup().get();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.actionItem.ZID);
	}
}
