/*
 * Image and service endpoints on the default base. The image calls use a fixed ".ashx" path
 * instead of APIExt, and they either fetch a Bitmap through WebIF.ImageShow or only return the URL
 * for callers that load it themselves. Notify and Update return JSON wrapped in model classes.
 */
package cn.ralrotra.client145478.api;

import static cn.ralrotra.client145478.api.URLParam.APIExt;
import static cn.ralrotra.client145478.api.URLParam.APIURL;
import static cn.ralrotra.client145478.api.URLParam.Param;

import android.content.Context;
import android.graphics.Bitmap;

import cn.ralrotra.client145478.api.Model.NotifyInfo;
import cn.ralrotra.client145478.api.Model.UpdateInfo;

public class Utility {
	public static Bitmap ImageShow(Context context, String U,
			int LimitWidth) throws Exception {
		String URL = APIURL(context, "") + "/utility/ImageShow.ashx?LimitWidth="
				+ LimitWidth + "&U=" + U
				+ Param(context);
		return WebIF.ImageShow(URL);
	}
	
	public static String GetImageShowURL(Context context, String U,
			int LimitWidth){
		return APIURL(context, "") + "/utility/ImageShow.ashx?LimitWidth=" + LimitWidth + "&U=" + U
					+ Param(context);
	}
	public static String GetImageShowURL(Context context, String U,
			int LimitWidth,int LimitHeight){
		return APIURL(context, "") + "/utility/ImageShow.ashx?LimitWidth="
			+ LimitWidth + "&LimitHeight=" + LimitHeight +"&U=" + U
				+ Param(context);
	}

	public static Bitmap ImageShow(Context context, String U) throws Exception {
		// ShowOrg=1 is sent instead of a width limit.
		String URL = APIURL(context, "") + "/utility/ImageShow.ashx?ShowOrg=1" + "&U="
				+ U + Param(context);
		return WebIF.ImageShow(URL);
	}

	public static NotifyInfo Notify(Context context, String LastID)
			throws Exception {
		String URL = APIURL(context, "") + "/utility/Notify." + APIExt
				+ "?LastID=" + LastID + "&PageSize=1" + Param(context);
		return new NotifyInfo(WebIF.GetJSONObject(context, URL, 0, true, true));
	}

	public static UpdateInfo Update(Context context) throws Exception {
		String URL = APIURL(context, "") + "/utility/Update." + APIExt
				+ "?" + Param(context);
		return new UpdateInfo(WebIF.GetJSONObject(context, URL, 0, true, true));
	}
}
