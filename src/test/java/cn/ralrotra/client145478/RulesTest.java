/*
 * Tests for the rules the client applies. They cover how ActionHandle turns an ActionItem into an
 * Intent, which icon ActionICON picks, what the Model classes default to when JSON fields are
 * absent, and how URLParam.Param picks up the saved login string.
 */
package cn.ralrotra.client145478;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.ralrotra.client145478.api.Model;
import cn.ralrotra.client145478.api.URLParam;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends AppTest {

	@Test
	public void intentsCarryTheItemAndItsFlags() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		// The JSON has no SourceID or UIBack; DynaID 57 still shows up as SourceID "57".
		Model.ActionItem item = new Model.ActionItem(new JSONObject("{ActionType:1,DynaID:57,ActionParam:'&a=1'}"));
		Intent intent = ActionHandle.GetIntent(host, item, "&b=2");
		assertEquals(ContentShowActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("57", item.SourceID);
		// UIBack is false here, and that is what adds FLAG_ACTIVITY_NO_HISTORY; once it is set to
		// true, the flags drop to 0.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, intent.getFlags());
		// The extra "&b=2" is appended only to the serialized item's ActionParam, while the
		// separate ActionParam string extra keeps the item's own "&a=1".
		assertEquals("&a=1", intent.getStringExtra("ActionParam"));
		assertEquals("&a=1&b=2", ((Model.ActionItem) intent.getSerializableExtra("ActionItem")).ActionParam);
		item.UIBack = true;
		assertEquals(0, ActionHandle.GetIntent(host, item, "").getFlags());

		// An unknown type with DynaID 0 gives a null intent, and GetOpenIntent then starts no
		// activity rather than throwing.
		item.ActionType = 99;
		item.DynaID = 0;
		assertNull(ActionHandle.GetIntent(host, item, ""));
		ActionHandle.GetOpenIntent(host, item);
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void iconsFollowTheFirstMatchingRule() {
		// The expected icons depend on the ID as well as the title, and a title that begins with
		// another rule's title still gets its own icon.
		assertEquals(R.drawable.button_icon_dz, ActionICON.GetICONRes(5, 401, "附件"));
		assertEquals(R.drawable.button_icon_attach, ActionICON.GetICONRes(5, 1, "附件"));
		assertEquals(R.drawable.button_icon_twitter, ActionICON.GetICONRes(1, 500, "分享到微博"));
		assertEquals(R.drawable.button_icon_fenxiang, ActionICON.GetICONRes(1, 500, "分享"));
		assertEquals(R.drawable.button_icon_replyall, ActionICON.GetICONRes(1, 500, "回复所有人"));
		assertEquals(R.drawable.button_icon_write, ActionICON.GetICONRes(1, 500, "写"));
	}

	@Test
	public void answersKeepDefaultsForMissingFields() throws Exception {
		Model.ListInfo list = new Model.ListInfo(new JSONObject("{CItems:[{Title:'t'}]}"));
		// A ListInfo without Status gets Status.Status false, and a list item without an
		// ActionItem gets one whose SourceID is "".
		assertEquals(false, list.Status.Status);
		assertEquals("", list.CItems.get(0).ActionItem.SourceID);
		// UIBack given as the string 'true' still reads as true.
		Model.ActionItem item = new Model.ActionItem(new JSONObject("{ActionID:'7',UIBack:'true'}"));
		assertTrue(item.UIBack);
		// Encoding, decoding and encoding again gives the same text, so a decode of Encode's
		// output changes nothing that Encode writes.
		assertEquals(item.Encode(), new Model.ActionItem(new JSONObject(item.Encode())).Encode());
	}

	@Test
	public void paramRestoresTheSavedLoginString() {
		// Param reads "loginstr" from the "login" preferences and, as the second assertion shows,
		// also stores it in the static URLParam.LoginStr.
		app.getSharedPreferences("login", 0).edit().putString("loginstr", "abc").commit();
		assertTrue(URLParam.Param(app).contains("&EncryptUserInfo=abc"));
		assertEquals("abc", URLParam.LoginStr);
	}
}
