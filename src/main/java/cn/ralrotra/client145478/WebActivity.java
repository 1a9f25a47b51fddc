/*
 * Browses in a WebView with JavaScript on, starting from the SourceID of the ActionItem extra.
 * Each page is recorded in history so the back key can step through it.
 */
package cn.ralrotra.client145478;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ralrotra.client145478.api.Model;

import java.util.ArrayList;

/**
 * A web page: opens the ActionItem's SourceID, keeps followed links inside and goes back
 * through its own history, closing at the first page.
 */
public class WebActivity extends Activity {
	ArrayList<BrowserHistoryItem> history = new ArrayList<BrowserHistoryItem>();
	WebView web;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		Model.ActionItem actionItem = (Model.ActionItem) getIntent()
				.getSerializableExtra("ActionItem");
		web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadUrl keeps every followed link inside this view, and
				// recording it here lets the back key return to it.
				history.add(new BrowserHistoryItem(url, false, false));
				view.loadUrl(url);
				return true;
			}
		});
		setContentView(web);
		history.add(new BrowserHistoryItem(actionItem.SourceID, true, true));
		web.loadUrl(actionItem.SourceID);
	}

	@Override
	public void onBackPressed() {
		if (history.get(history.size() - 1).IsFirst) {
			finish();
			return;
		}
		// For example, after start page A and links B and C, history is A, B, C; back drops C and
		// loads B.
		history.remove(history.size() - 1);
		web.loadUrl(history.get(history.size() - 1).Url);
	}
}
