/*
 * Builds URLs for the action endpoints Show, Result and Catalog and wraps the WebIF responses in
 * model objects. The base comes from the ActionItem's APIURL, or the default when that is empty.
 * The query carries ActionID and ZID, then the shared Param(context) string, then an optional
 * SourceID and the raw ParamStr. ParamStr is appended unchanged, so it must bring its own leading
 * "&". The file-upload Result sends the same parameters as a POST body instead of a query.
 */
package cn.ralrotra.client145478.api;

import static cn.ralrotra.client145478.api.URLParam.APIExt;
import static cn.ralrotra.client145478.api.URLParam.APIURL;
import static cn.ralrotra.client145478.api.URLParam.Param;

import android.content.Context;

import cn.ralrotra.client145478.api.Model.ActionItem;
import cn.ralrotra.client145478.api.Model.ActionResult;
import cn.ralrotra.client145478.api.Model.ApiFormShowList;
import cn.ralrotra.client145478.api.Model.ApiSelectLists;

import java.net.URLEncoder;

public class Action {

	public static ApiFormShowList Show(Context context, int ZID,int ActionID,String SourceID,String ParamStr,
			ActionItem action, boolean renew)
			throws Exception {
		String URL = APIURL(context, action.APIURL) + "/action/Show." + APIExt
				+ "?ActionID=" + ActionID + "&ZID=" + ZID
				+ Param(context);
		if (SourceID != null)
			URL += "&SourceID=" + SourceID;
		if (ParamStr != null)
			URL += ParamStr;
		// The cache arguments are CacheTime plus a flag that is true only when CacheTime is zero
		// or more.
		return new ApiFormShowList(WebIF.GetJSONObject(context, URL,
				action.CacheTime,
				action.CacheTime >= 0,
				renew));
	}
	public static ActionResult Result(Context context, int ZID,int ActionID,String SourceID,String ParamStr,
			ActionItem action, boolean renew) throws Exception {
		String URL = APIURL(context, action.APIURL) + "/action/Result." + APIExt
				+ "?ActionID=" + ActionID + "&ZID=" + ZID
				+ Param(context);
		if (SourceID != null)
			URL += "&SourceID=" + SourceID;
		if (ParamStr != null)
			URL += ParamStr;
		// Unlike Show and Catalog, this always passes false for that flag.
		return new ActionResult(WebIF.GetJSONObject(context, URL,
				action.CacheTime, false, renew));
	}
	public static ActionResult Result(Context context, int ZID,int ActionID,String SourceID,String ParamStr,
			FormFile[] files, ActionItem action) throws Exception {
		String URL = APIURL(context, action.APIURL) + "/action/Result." + APIExt;
		// The local variable named Param does not hide the static Param method, because a call
		// expression still resolves to the method.
		String Param = "ActionID=" + ActionID + "&ZID=" + ZID
				+ Param(context);
		if (SourceID != null)
			Param += "&SourceID=" + SourceID;
		if (ParamStr != null)
			Param += ParamStr;
		return new ActionResult(WebIF.PostFile(URL, Param, files));
	}
	public static ApiSelectLists Catalog(Context context,int ZID,int ActionID,String CatalogID,String CatalogValue,String SourceID,String ParamStr,
			ActionItem action, boolean renew) throws Exception {
		String URL = APIURL(context, action.APIURL) + "/action/Catalog." + APIExt
				+ "?ActionID=" + ActionID + "&ZID=" + ZID
				+ "&CataLogID="+CatalogID+ Param(context);
		if (SourceID != null)
			URL += "&SourceID=" + SourceID;
		if (CatalogValue != null)
			URL += "&CataValue=" + URLEncoder.encode(CatalogValue);
		if (ParamStr != null)
			URL += ParamStr;
		return new ApiSelectLists(WebIF.GetJSONObject(context, URL,
				action.CacheTime,
				action.CacheTime >= 0,
				renew));
	}
}
