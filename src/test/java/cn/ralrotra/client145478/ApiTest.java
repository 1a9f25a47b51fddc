/*
 * Calls the client's API wrappers (User, Content, Action, Utility and WebIF) directly against the
 * ApiServer and checks the parsed Model objects. Most calls send URLParam.LoginStr, a static that
 * AppTest resets to "" before each test. Tests therefore assign it from a login result before
 * calls that need a user, and again whenever the server issues a new one. The last test stops the
 * server to show when WebIF.GetJSONObject still answers from its cache.
 */
package cn.ralrotra.client145478;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;
import cn.ralrotra.client145478.api.Action;
import cn.ralrotra.client145478.api.Content;
import cn.ralrotra.client145478.api.FormFile;
import cn.ralrotra.client145478.api.Model;
import cn.ralrotra.client145478.api.URLParam;
import cn.ralrotra.client145478.api.User;
import cn.ralrotra.client145478.api.Utility;
import cn.ralrotra.client145478.api.WebIF;

import org.json.JSONObject;
import org.junit.Test;

public class ApiTest extends AppTest {

	/**
	 * Flattens a ZID list into space-separated "ZID:ZName" pairs, trimming the trailing space; an
	 * empty list gives "".
	 */
	static String zids(Model.ZIDList list) {
		String s = "";
		for (Model.ZIDInfo info : list.ZIDInfos)
			s += info.ZID + ":" + info.ZName + " ";
		return s.trim();
	}

	@Test
	public void passportCallsKeepTheUserAndItsLoginString() throws Exception {
		// With LoginStr still empty, the call returns a status whose ReturnCode carries the
		// server's message rather than throwing.
		assertEquals("请先登录", User.UserPswEdit(app, "demo123", "x").Status.ReturnCode);

		URLParam.LoginStr = User.login(app, "demo", "demo123").LoginStr;
		assertEquals("1:新闻 2:活动", zids(Content.ZIDList(app, 0, 0, true)));
		assertTrue(User.UserPswEdit(app, "demo123", "new1").Status.Status);
		// After the password change the test logs in again with the new password to get a current
		// login string.
		URLParam.LoginStr = User.login(app, "demo", "new1").LoginStr;
		// UserNameEdit hands back a new LoginStr; NewCheck fails with the old one until
		// URLParam.LoginStr takes the new value.
		Model.LoginStatusInfo renamed = User.UserNameEdit(app, "new1", "alice");
		assertTrue(renamed.Status.Status);
		assertFalse("the old login string is gone", Content.NewCheck(app, "0").Status.Status);
		URLParam.LoginStr = renamed.LoginStr;
		assertTrue(Content.NewCheck(app, "0").Status.Status);

		// Registering a name that is already taken fails.
		assertFalse(User.register(app, "alice", "p", null, null).Status.Status);
		// The server picks the auto-registered name, and the returned password logs in with it.
		Model.AutoRegStatusInfo auto = User.UserAutoReg(app);
		assertEquals("android2", auto.UserName);
		assertTrue(User.login(app, auto.UserName, auto.PassWord).Status.Status);
	}

	@Test
	public void contentCallsFollowTheUser() throws Exception {
		login();
		// Asking from last id "1" reports 2 newer items with "3" as the newest; asking from "3"
		// gives NewLastID "0".
		Model.NewCheck nc = Content.NewCheck(app, "1");
		assertEquals(2, nc.NewCount);
		assertEquals("3", nc.NewLastID);
		assertEquals("0", Content.NewCheck(app, "3").NewLastID);

		// After ZIDAdd(3, 2, 0) the user's list reads 1, 3, 2, so ZID 3 sits between the existing
		// entries rather than at the end.
		assertTrue(Content.ZIDAdd(app, 3, 2, 0).Status.Status);
		assertEquals("1:新闻 3:体育 2:活动", zids(Content.ZIDList(app, 0, 0, true)));
		assertTrue(Content.ZIDDel(app, 1).Status.Status);
		assertEquals("3:体育 2:活动", zids(Content.ZIDList(app, 0, 0, true)));
		// ZIDAllList still returns all three ZIDs after ZID 1 was removed from the user's list.
		assertEquals(3, Content.ZIDAllList(app, 0, 0, true).ZIDInfos.size());

		// An empty ActionItem lists page 1: two items, the first with SourceID "4".
		Model.ListInfo all = Content.List(app, new Model.ActionItem(), 1, 0, true);
		assertEquals("篮球联赛开幕", all.CItems.get(0).Title);
		assertEquals("4", all.CItems.get(0).ActionItem.SourceID);
		assertEquals(2, all.CItems.size());

		Model.ZIDInfo tabs = Content.ZIDActionItems(app, 1, true);
		assertEquals("新闻", tabs.ZName);
		assertEquals(4, tabs.ActionItems.size());
		// Show takes the second listed item's SourceID and ActionItem; the HTML and ContentType 5
		// come back from the server.
		Model.HtmlPageInfo page = Content.Show(app, 2, 10, all.CItems.get(1).ActionItem.SourceID, "",
				1, 0, "", "", 0, all.CItems.get(1).ActionItem, true);
		assertEquals("<p>周六上午九点集合。</p>", page.Html);
		assertEquals(5, page.ContentType);

		Model.ActionItem item = tabs.ActionItems.get(1);
		// The AIID is cut from the returned URL by skipping the 5 characters of "AIID=", then
		// resolved back to an ActionItem that encodes the same; the unknown id "99" yields a null
		// ActionItem.
		String url = Content.Share2AIID(app, item.Encode(), "分享").URL;
		Model.ActionItem shared = Content.Share2ActionItem(app,
				url.substring(url.indexOf("AIID=") + 5)).ActionItem;
		assertEquals(item.Encode(), shared.Encode());
		assertNull(Content.Share2ActionItem(app, "99").ActionItem);
	}

	@Test
	public void actionAndUtilityCallsAnswerFromTheirInput() throws Exception {
		login();
		Model.ActionItem action = new Model.ActionItem();
		// The form for ActionID 30 names its second field Phone, and its first returned action has
		// ActionType 4.
		Model.ApiFormShowList form = Action.Show(app, 2, 30, null, null, action, true);
		assertEquals("Phone", form.FormItems.get(1).Name);
		assertEquals(4, form.ActionItems.get(0).ActionType);
		// The ReturnCode echoes what reached the server: ActionID, the "&Reply=hi" extra, SourceID
		// and ZID, and this answer carries two actions.
		Model.ActionResult got = Action.Result(app, 1, 42, "1", "&Reply=hi", action, true);
		assertEquals("已记录 ActionID=42 Reply=hi SourceID=1 ZID=1", got.Status.ReturnCode);
		assertEquals(2, got.ActionItems.size());
		// The FormFile overload posts the file as well; the echo reports it with 5 bytes, the
		// length of "hello", and no actions come back.
		Model.ActionResult posted = Action.Result(app, 2, 40, null, "&Name=%E5%BC%A0",
				new FormFile[] { new FormFile("a.txt", "photo", "hello".getBytes(), "text/plain") },
				action);
		assertEquals("已记录 ActionID=40 Name=张 ZID=2 文件a.txt(5字节)", posted.Status.ReturnCode);
		assertEquals(0, posted.ActionItems.size());

		assertEquals("朝阳", Action.Catalog(app, 0, 0, "city", "1", null, null, action, true).SelectItems.get(1).Title);
		assertEquals("维护通知", Utility.Notify(app, "1").Title);
		assertFalse(Utility.Notify(app, "2").Status.Status);
		assertEquals("1.2", Utility.Update(app).Version);

		// ImageShow returns a bitmap at the requested height 40; the URL built with 20 and 30
		// fetches one 30 high.
		assertEquals(40, Utility.ImageShow(app, "x", 40).getHeight());
		assertEquals(30, WebIF.ImageShow(Utility.GetImageShowURL(app, "x", 20, 30)).getHeight());
	}

	@Test
	public void cacheAnswersWhenFreshOrWhenTheServerFails() throws Exception {
		// Built the way the wrappers build theirs: API base, path, then URLParam.Param.
		String url = URLParam.APIURL(app, "") + "/content/ZIDItems.json?ZID=3" + URLParam.Param(app);
		JSONObject first = WebIF.GetJSONObject(app, url, 60, true, false);
		assertEquals("体育", first.getString("ZName"));
		ApiServer.stop();
		try {
			// With the server stopped, the cache time of 60 still answers from the copy the first
			// fetch stored.
			assertEquals("体育", WebIF.GetJSONObject(app, url, 60, true, false).getString("ZName"));
			// A cache time of 0 still answers here when the last argument is true; with the third
			// argument false the same call throws IOException.
			assertEquals("体育", WebIF.GetJSONObject(app, url, 0, true, true).getString("ZName"));
			try {
				WebIF.GetJSONObject(app, url, 0, false, true);
				throw new AssertionError("no cache, no answer");
			} catch (java.io.IOException expected) {
			}
		} finally {
			// Restarts the server even when an assertion above fails.
			ApiServer.start();
		}
	}
}
