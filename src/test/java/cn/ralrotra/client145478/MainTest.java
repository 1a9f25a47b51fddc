/*
 * Walks the main screen after login and the tab screen it opens. Main starts CheckNewService,
 * lists the user's ZIDs, fills URLParam.ZIDInfos, and opens the account and settings screens from
 * menu items 1 and 2. Opening a ZID starts ContentActivityGroup, whose TopBar tabs swap the
 * embedded activity and recolor the tab labels, while an outside tab starts its own activity.
 */
package cn.ralrotra.client145478;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import cn.ralrotra.client145478.api.Model;
import cn.ralrotra.client145478.api.URLParam;
import cn.ralrotra.client145478.component.MyTabImageTextItem;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends AppTest {

	@Test
	public void mainShowsTheZIDsAndOpensTheTabScreen() throws Exception {
		login();
		// Needs the login string from login() to fetch the ZID list.
		main home = Robolectric.buildActivity(main.class).setup().get();
		assertEquals(CheckNewService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("活动", home.getListView().getAdapter().getItem(1));
		// URLParam.ZIDInfos is filled while the list loads; its second entry is ZID 2.
		assertEquals(2, URLParam.ZIDInfos.get(1).ZID);

		shadowOf(home).clickMenuItem(1);
		Intent manage = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(ManageAccountActivity.class.getName(), manage.getComponent().getClassName());
		// RESULT_FIRST_USER from the account screen, as after logout, makes main start
		// LoginActivity.
		shadowOf(home).receiveResult(manage, main.RESULT_FIRST_USER, null);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		shadowOf(home).clickMenuItem(2);
		assertEquals(LocalSettingsActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Row 0 passes its ZIDInfo to the tab screen as the "zidinfo" extra.
		shadowOf(home.getListView()).performItemClick(0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals("新闻", ((Model.ZIDInfo) open.getSerializableExtra("zidinfo")).ZName);
		ContentActivityGroup group = Robolectric.buildActivity(ContentActivityGroup.class, open)
				.setup().get();
		// The group starts on tab 1, embedding a CListGridActivity as the container's single
		// child.
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof CListGridActivity);
		assertEquals(1, group.container.getChildCount());
		GridView bar = (GridView) group.findViewById(R.id.TopBar);
		MyTabImageTextItem current = (MyTabImageTextItem) bar.getAdapter().getView(1, null, bar);
		MyTabImageTextItem first = (MyTabImageTextItem) bar.getAdapter().getView(0, null, bar);
		int currentColor = group.getResources().getColor(R.color.TabFontColor_Current);
		int color = group.getResources().getColor(R.color.TabFontColor);
		// The current tab's label uses TabFontColor_Current and the others TabFontColor; tab 0
		// shows the toolbar_0 icon.
		assertEquals(currentColor, current.mText.getCurrentTextColor());
		assertEquals(color, first.mText.getCurrentTextColor());
		assertEquals(R.drawable.toolbar_0, shadowOf(first.mImage.getDrawable()).getCreatedFromResId());

		// Clicking tab 0 embeds CListActivity instead and moves the current color to tab 0.
		first.performClick();
		assertEquals(CListActivity.class, group.getLocalActivityManager().getCurrentActivity().getClass());
		assertEquals(currentColor, first.mText.getCurrentTextColor());
		assertEquals(color, current.mText.getCurrentTextColor());

		// The fourth tab is an outside intent: it starts on its own and the tab stays.
		((MyTabImageTextItem) bar.getAdapter().getView(3, null, bar)).performClick();
		Intent outside = shadowOf(group).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		// The outside intent's flags equal IS_OUT_INTENT exactly, and tab 0 keeps the current
		// color.
		assertEquals(ActionHandle.IS_OUT_INTENT, outside.getFlags());
		assertEquals(currentColor, first.mText.getCurrentTextColor());
	}
}
