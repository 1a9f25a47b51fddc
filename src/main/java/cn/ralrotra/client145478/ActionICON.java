/*
 * Picks the drawable for an action button from the first rule that matches. The order matters:
 * "分享到微博" is tested before "分享" and "回复所有人" before "回复", because the shorter text would also match
 * the longer one. ActionIDs 401 and 800 map by id alone, without reading ActionName. Other names
 * are matched by substring. Any remaining ActionID 500 gets the write icon, and everything else
 * keeps the basic icon.
 */
package cn.ralrotra.client145478;

public class ActionICON {

	public static int GetICONRes(int ContentType, int ActionID,
			String ActionName) {
		int resID = R.drawable.button_icon_basic;
		if (ActionID == 401) {
			resID = R.drawable.button_icon_dz;
		} else if (ContentType == 5 && ActionID == 1
				&& ActionName.indexOf("附件") != -1) {
			resID = R.drawable.button_icon_attach;
		} else if (ActionID == 500 && ActionName.indexOf("分享到微博") != -1) {
			resID = R.drawable.button_icon_twitter;
		} else if (ActionID == 500 && ActionName.indexOf("分享") != -1) {
			resID = R.drawable.button_icon_fenxiang;
		} else if (ActionID == 800) {
			resID = R.drawable.button_icon_fav;
		} else if (ActionID == 500 && ActionName.indexOf("回复所有人") != -1) {
			resID = R.drawable.button_icon_replyall;
		} else if (ActionID == 500 && ActionName.indexOf("回复") != -1) {
			resID = R.drawable.button_icon_reply;
		} else if (ActionID == 500 && ActionName.indexOf("转发") != -1) {
			resID = R.drawable.button_icon_fw;
		} else if (ActionName.indexOf("购买") != -1
				|| ActionName.indexOf("参团") != -1) {
			resID = R.drawable.button_icon_buy;
		} else if (ActionName.indexOf("评价") != -1) {
			resID = R.drawable.button_icon_pingjia;
		} else if (ActionName.indexOf("旺旺") != -1) {
			resID = R.drawable.button_icon_wangwang;
		} else if (ActionName.indexOf("店铺") != -1) {
			resID = R.drawable.button_icon_view;
		} else if (ActionID == 500) {
			resID = R.drawable.button_icon_write;
		}
		return resID;
	}
}
