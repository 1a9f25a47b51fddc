/*
 * STAND-IN for ZXing's barcode scanning screen (com.google.zxing.client.android.CaptureActivity),
 * which no package registry serves and which needs a camera. It only opens, says so, and lets
 * the app's ActionType 103 run; it scans nothing.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("扫描需要摄像头（此处为替身界面）");
		setContentView(text);
	}
}
