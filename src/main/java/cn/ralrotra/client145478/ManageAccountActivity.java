/*
 * Lists four account actions and opens the activity that matches the tapped position. The username
 * and password screens are opened without waiting for a result. Switching account and user info
 * are started with REQUEST_LOGOUT, and their result decides how this screen closes.
 */
package cn.ralrotra.client145478;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ManageAccountActivity extends ListActivity {
	/**
	 * One request code is shared by both child screens whose result closes this one.
	 */
	static final int REQUEST_LOGOUT = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.getInstance().addActivity(this);
		//设置列表背景与缓存区背景
		this.getListView().setBackgroundColor(Color.TRANSPARENT);
		this.getListView().setCacheColorHint(Color.TRANSPARENT);
		this.getListView().setBackgroundColor(this.getResources().getColor(R.color.contentbg));
		
		//设置标题
		this.setTitle("示例账户管理-http://client.example");
		//创建列表并设置其列表适配器
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, new String[] { "更改用户名",
						"更改密码", "切换账户", "用户信息" }));
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent();
		// Positions follow the adapter array: 0 changes the username, 1 the password, 2 switches
		// account and 3 shows user info.
		switch (position) {
		case 0:
			intent.setClass(ManageAccountActivity.this,
					ChangeUsernameActivity.class);
			startActivity(intent);
			break;
		case 1:
			intent.setClass(ManageAccountActivity.this,
					ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case 2:
			intent.setClass(ManageAccountActivity.this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_LOGOUT);
			break;
		case 3:
			intent.setClass(ManageAccountActivity.this, UserInfoActivity.class);
			startActivityForResult(intent, REQUEST_LOGOUT);
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for REQUEST_LOGOUT closes this screen. RESULT_OK and RESULT_FIRST_USER are
		// passed on to this screen's caller. Other codes, such as backing out of login with
		// RESULT_CANCELED, leave this screen's result unset.
		if (requestCode == REQUEST_LOGOUT) {
			if (resultCode == RESULT_OK) {
				this.setResult(RESULT_OK);
			} else if (resultCode == RESULT_FIRST_USER) {
				this.setResult(RESULT_FIRST_USER);
			}
			this.finish();
		}
	}
}
