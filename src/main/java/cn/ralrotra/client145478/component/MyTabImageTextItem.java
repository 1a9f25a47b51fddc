package cn.ralrotra.client145478.component;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of the tab bar: an icon over its text.
 */
public class MyTabImageTextItem extends LinearLayout {
	public ImageView mImage;
	public TextView mText;

	public MyTabImageTextItem(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mImage = new ImageView(context);
		mText = new TextView(context);
		addView(mImage);
		addView(mText);
	}
}
