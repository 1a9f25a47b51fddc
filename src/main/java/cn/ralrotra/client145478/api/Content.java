/*
 * Static wrappers for the content endpoints. Each builds a GET URL from a base, a path with
 * APIExt, its own query and the shared Param(context) string. It then calls WebIF.GetJSONObject
 * and wraps the JSON in a model class. Show and List take the base from the ActionItem's APIURL;
 * the other methods pass an empty string and so get the default base. The widget uses List for
 * page 1 to fill its title cache.
 */
package cn.ralrotra.client145478.api;

import static cn.ralrotra.client145478.api.URLParam.APIExt;
import static cn.ralrotra.client145478.api.URLParam.APIURL;
import static cn.ralrotra.client145478.api.URLParam.Param;

import android.content.Context;
import android.util.Log;

import cn.ralrotra.client145478.api.Model.APIStatus;
import cn.ralrotra.client145478.api.Model.ActionItem;
import cn.ralrotra.client145478.api.Model.HtmlPageInfo;
import cn.ralrotra.client145478.api.Model.ListInfo;
import cn.ralrotra.client145478.api.Model.NewCheck;
import cn.ralrotra.client145478.api.Model.Share2AIID;
import cn.ralrotra.client145478.api.Model.Share2ActionItem;
import cn.ralrotra.client145478.api.Model.ZIDInfo;
import cn.ralrotra.client145478.api.Model.ZIDList;

import java.net.URLEncoder;

public class Content {
	public static ZIDInfo ZIDActionItems(Context context, int ZID, boolean reload)
			throws Exception {
		String URL = APIURL(context, "") + "/content/ZIDItems." + APIExt
				+ "?ZID=" + ZID
				+ Param(context);
		// The cache time is 0, the flag is true and the caller's reload choice is passed through;
		// ZIDList and ZIDAllList use the same settings.
		return new ZIDInfo(WebIF.GetJSONObject(context, URL, 0, true, reload));
	}

	public static ZIDList ZIDList(Context context, int ZID, int PicWidth, boolean reload)
			throws Exception {
		String URL = APIURL(context, "") + "/content/ZIDList." + APIExt + "?ZID="
				+ ZID + "&TEXTHTML=1&PicWidth=" + PicWidth
				+ Param(context);
		return new ZIDList(WebIF.GetJSONObject(context, URL, 0, true, reload));
	}

	public static ZIDList ZIDAllList(Context context, int ZID, int PicWidth, boolean reload)
			throws Exception {
		// GetAll=1 is sent in place of a ZID value.
		String URL = APIURL(context, "") + "/content/ZIDList." + APIExt
				+ "?GetAll=1&TEXTHTML=1&PicWidth=" + PicWidth
				+ Param(context);
		return new ZIDList(WebIF.GetJSONObject(context, URL, 0, true, reload));
	}

	public static APIStatus ZIDAdd(Context context, int ZID,
			int BeforeZID, int AfterZID) throws Exception {
		String URL = APIURL(context, "") + "/content/ZIDAdd." + APIExt
				+ "?ZID=" + ZID + "&BeforeZID=" + BeforeZID + "&AfterZID="
				+ AfterZID + Param(context);
		// This mutating call passes false for the flag and true for the last argument, as ZIDDel
		// does.
		return new APIStatus(WebIF.GetJSONObject(context, URL, 0, false, true));
	}

	public static APIStatus ZIDDel(Context context, int ZID) throws Exception {
		String URL = APIURL(context, "") + "/content/ZIDDEL." + APIExt
				+ "?ZID=" + ZID + Param(context);
		return new APIStatus(WebIF.GetJSONObject(context, URL, 0, false, true));
	}

	public static HtmlPageInfo Show(Context context, int ZID, int ActionID,
			String SourceID, String Ext, int CurrentPage, int LocalCache,String Nav,String Refresh,
			int PicWidth, ActionItem action, boolean renew) throws Exception {
		String URL = APIURL(context, action.APIURL) + "/content/Show." + APIExt
				+ "?ZID=" + ZID + "&ActionID=" + ActionID + "&PageSize=9999999";
		URL += "&HtmlEncode=1&PicWidth=" + PicWidth + "&CurrentPage="
				+ CurrentPage + Param(context) + Ext + "&NoOptimize="+LocalCache;
		// SourceID, Nav and Refresh must be non-null; an empty string simply omits that parameter.
		if (!SourceID.equals(""))
			URL += "&SourceID=" + SourceID;
		if (!Nav.equals(""))
			URL += "&Nav=" + Nav;
		if (!Refresh.equals(""))
			URL += "&Refresh=" + Refresh;
		return new HtmlPageInfo(WebIF.GetJSONObject(context, URL,
				action.CacheTime,
				action.CacheTime >= 0,
				renew));
	}

	public static ListInfo List(Context context, ActionItem action,
			int CurrentPage, int PicWidth, boolean renew) throws Exception {
		String URL = APIURL(context, action.APIURL) + "/content/List." + APIExt
				+ "?ActionID=" + action.ActionID + "&SourceID="
				+ action.SourceID + "&ZID=" + action.ZID + action.ActionParam
				+ "&TEXTHTML=1&CurrentPage=" + CurrentPage + "&PicWidth="
				+ PicWidth + "&UIControl=" + action.UIControl + Param(context);
		// Only UIControl 6 requests the very large page size, so it gets all items on one page.
		if (action.UIControl == 6)
			URL += "&PageSize=9999999";
		return new ListInfo(WebIF.GetJSONObject(context, URL,
				action.CacheTime,
				action.CacheTime >= 0,
				renew));
	}

	public static NewCheck NewCheck(Context context, String LastID) throws Exception {
		String URL = APIURL(context, "") + "/content/NewCheck." + APIExt
				+ "?ZID=0&LastID=" + LastID + Param(context);
		Log.d("CheckNewService", "NewCheck:"+URL);
		return new NewCheck(WebIF.GetJSONObject(context, URL, 0, true, false));
	}
	
	public static Share2AIID Share2AIID(Context context,String ActionItem,String Title) throws Exception {
		String URL = APIURL(context, "") + "/content/Share2AIID." + APIExt
				+ "?ActionItem=" + URLEncoder.encode(ActionItem) + "&Title=" + URLEncoder.encode(Title) + Param(context);
		return new Share2AIID(WebIF.GetJSONObject(context, URL, 0, true, false));
	}

	public static Share2ActionItem Share2ActionItem(Context context,String AIID) throws Exception {
		String URL = APIURL(context, "") + "/content/Share2ActionItem." + APIExt
				+ "?AIID=" + AIID + Param(context);
		return new Share2ActionItem(WebIF.GetJSONObject(context, URL, 0, true, false));
	}
}
