/*
 * Holds one browser history entry: its URL and two flags, all given to the constructor.
 */
package cn.ralrotra.client145478;

public class BrowserHistoryItem {

	public String Url = "";
	public boolean IsFirst = false;
	public boolean IsOrgURL = false;

	public BrowserHistoryItem(String vurl, boolean visfirst, boolean visorg) {
		Url = vurl;
		IsFirst = visfirst;
		IsOrgURL = visorg;
	}
}
