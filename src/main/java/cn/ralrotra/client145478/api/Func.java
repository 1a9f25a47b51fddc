package cn.ralrotra.client145478.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class Func {
	/**
	 * Loads the image named by url through Utility.ImageShow off the UI thread and sets it on
	 * the view. A failed load leaves the view as it was.
	 */
	public static void setViewImage(final Context context,
			final ImageView imageView, final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = Utility.ImageShow(context, url);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
				}
			}
		}.start();
	}
}
