/*
 * Hosts a tab screen for one ZIDInfo passed as the "zidinfo" extra, with one top-bar tab for each
 * of its ActionItems. When the static login string is empty, it is restored from the "login"
 * preferences. Choosing a tab asks ActionHandle.GetIntent for an intent. An intent whose flags
 * equal IS_OUT_INTENT starts as a separate activity. Any other runs inside the group through
 * LocalActivityManager, and its window fills the container while the adapter highlights that tab.
 */
package cn.ralrotra.client145478;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.ralrotra.client145478.api.Func;
import cn.ralrotra.client145478.api.Model;
import cn.ralrotra.client145478.api.URLParam;
import cn.ralrotra.client145478.component.MyTabImageTextItem;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ContentActivityGroup extends ActivityGroup {

	int CurrentTabIndex = 0;// 当前Tab
	public LinearLayout container;
	int ZID = 0;
	private GridView gvTopBar;
	private ImageTextAdapter topImgAdapter;
	/**
	 * Recomputed in onCreate from the screen width before the adapter is built.
	 */
	int itemwidth = 60;
	Model.ZIDInfo item = new Model.ZIDInfo();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// Restores the login string kept in the static URLParam field; it stays empty if none was
		// saved.
		if (URLParam.LoginStr.equals("")) {
			SharedPreferences settings = getSharedPreferences("login",
					Context.MODE_PRIVATE);

			String loginstr = settings.getString("loginstr", "");

			URLParam.LoginStr = loginstr;

		}
		// The extra must be present and hold a non-empty ActionItems list: the next lines call
		// size() on it and divide by that size.
		item = (Model.ZIDInfo) getIntent().getSerializableExtra("zidinfo");

		setContentView(R.layout.contenttab);
		gvTopBar = (GridView) findViewById(R.id.TopBar);
		gvTopBar.setNumColumns(item.ActionItems.size());
		gvTopBar.setGravity(Gravity.CENTER);
		itemwidth = getWindowManager().getDefaultDisplay().getWidth()
				/ item.ActionItems.size();

		// Overrides the value above: 320 px or less gives 60, up to 480 gives (width − 40) / 4
		// (e.g. 400 px → 90), wider gives 120; 60 is the floor.
		DisplayMetrics dm = this.getResources().getDisplayMetrics(); // 可用显示大小的绝对宽度（以像素为单位）
		int w = dm.widthPixels - 40;
		if (dm.widthPixels <= 320)
			itemwidth = 60;
		else if (dm.widthPixels <= 480)
			itemwidth = w / 4;
		else
			itemwidth = 120;

		if (itemwidth < 60)
			itemwidth = 60;
		gvTopBar.setColumnWidth(itemwidth);
		container = (LinearLayout) findViewById(R.id.Container);
		// 绑定Tab按钮
		int DefaultActionIndex = 0;
		for (int i = 0; i < item.ActionItems.size(); i++) {
			if (item.ActionItems.get(i).DefaultAction) {
				DefaultActionIndex = i;
				break;
			}

		}
		topImgAdapter = new ImageTextAdapter(this, item.ActionItems, itemwidth,
				55, 0);
		gvTopBar.setAdapter(topImgAdapter);
		SwitchActivity(DefaultActionIndex);
		// 载入默认Activity
	}

	/**
	 * 切换到指定序号的Tab
	 */
	void SwitchActivity(int Index) {
		Intent intent = ActionHandle.GetIntent(this, item.ActionItems
				.get(Index), "");
		// Flags equal to exactly IS_OUT_INTENT start a separate activity. Any other intent is hosted
		// inside the container, and the tab focus is left unchanged.
		if (intent.getFlags() == ActionHandle.IS_OUT_INTENT)
			this.startActivity(intent);
		else {
			// 在container里添加View

			container.removeAllViews();

			// Tells the hosted activity that it runs inside this group and which title to show.
			intent.putExtra("innerGroup", true);
			intent.putExtra("innerBasicTitle", item.ZName);
			// One id per tab index, so LocalActivityManager tracks a separate activity for each
			// tab.
			Window subActivity = getLocalActivityManager().startActivity(
					"subActivity" + Index, intent);

			// 关键是指定View的大小
			container.addView(subActivity.getDecorView(),
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// 设置图标和文字变化
			topImgAdapter.SetFocus(Index);

		}
	}

	/**
	 * Builds every tab view once in the constructor and hands those same views back from getView.
	 */
	class ImageTextAdapter extends BaseAdapter {

		private Context mContext;

		private MyTabImageTextItem[] imgItems;

		private int selResId;

		public ImageTextAdapter(Context c, ArrayList<Model.ActionItem> items,
				int w, int h, int selResId) {
			mContext = c;
			this.selResId = selResId;
			imgItems = new MyTabImageTextItem[items.size()];
			for (int i = 0; i < items.size(); i++) {
				imgItems[i] = new MyTabImageTextItem(mContext);
				imgItems[i].setPadding(0, 0, 0, 0);
				imgItems[i].setGravity(Gravity.CENTER);
				imgItems[i].mText.setTextColor(getResources().getColor(
						R.color.TabFontColor));
				// Looks up a drawable named "toolbar_<ActionID>" (ActionID 3 → toolbar_3) in
				// item.ActionItems, the list passed in as items; a missing one (id 0) falls back
				// to toolbar_0.
				int pic = getResources().getIdentifier(
						"toolbar_" + item.ActionItems.get(i).ActionID,
						"drawable", getPackageName());
				if (pic == 0)
					pic = R.drawable.toolbar_0;
				imgItems[i].mImage.setImageResource(pic);
				// A non-empty IMG replaces the resource icon through Func.setViewImage.
				if (!items.get(i).IMG.equals(""))
					Func.setViewImage(mContext, imgItems[i].mImage, items.get(i).IMG);
				
				imgItems[i].mText.setText(items.get(i).ActionName);
			}
		}

		public int getCount() {
			return imgItems.length;
		}

		/**
		 * Callers get the position itself, not an ActionItem.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Resets every other tab's background and text colour, then highlights the given index,
		 * which must be within the tab range.
		 */
		public void SetFocus(int position) {
			for (int i = 0; i < imgItems.length; i++) {
				if (i != position) {
					imgItems[i].setBackgroundResource(0);
					imgItems[i].mText.setTextColor(getResources().getColor(
							R.color.TabFontColor));
				}
			}
			imgItems[position].setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.navitem_shape));
			imgItems[position].mText.setTextColor(getResources().getColor(
					R.color.TabFontColor_Current));
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The item views are prebuilt once per tab: a view recycled from another position is
			// replaced by this tab's own, and the click listener is attached when it is bound.
			if (convertView != imgItems[position]) {
				convertView = imgItems[position];
				convertView.setClickable(true);
				// The listener captures the final position, so each tab view always switches to
				// its own index.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						SwitchActivity(position);

					}
				});
			}

			return convertView;
		}

	}
}
