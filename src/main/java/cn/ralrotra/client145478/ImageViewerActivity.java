/*
 * Shows the picture whose address is the SourceID of the ActionItem extra, in an ImageView built
 * in code. Func.setViewImage loads it on a background thread, and a failed load leaves the view
 * empty.
 */
package cn.ralrotra.client145478;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import cn.ralrotra.client145478.api.Func;
import cn.ralrotra.client145478.api.Model;

/**
 * Shows the picture named by the ActionItem's SourceID.
 */
public class ImageViewerActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		Model.ActionItem actionItem = (Model.ActionItem) getIntent()
				.getSerializableExtra("ActionItem");
		ImageView image = new ImageView(this);
		setContentView(image);
		Func.setViewImage(this, image, actionItem.SourceID);
	}
}
