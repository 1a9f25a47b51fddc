/*
 * Account endpoints for login, registration, automatic registration, password change and user-name
 * change. Each method builds a GET URL on the default base with URL-encoded user input and the
 * shared Param(context) string. It then passes 0, false and true to WebIF.GetJSONObject. The
 * result is wrapped as LoginStatusInfo, AutoRegStatusInfo or APIStatus.
 */
package cn.ralrotra.client145478.api;

import static cn.ralrotra.client145478.api.URLParam.APIExt;
import static cn.ralrotra.client145478.api.URLParam.APIURL;
import static cn.ralrotra.client145478.api.URLParam.Param;

import android.content.Context;

import cn.ralrotra.client145478.R;
import cn.ralrotra.client145478.api.Model.APIStatus;
import cn.ralrotra.client145478.api.Model.AutoRegStatusInfo;
import cn.ralrotra.client145478.api.Model.LoginStatusInfo;

import java.net.URLEncoder;

public class User {
	public static LoginStatusInfo login(Context context, String u, String p)
			throws Exception {
		String URL = APIURL(context, "") + "/passport/UserLogin." + APIExt
				+ "?u=" + URLEncoder.encode(u) + "&p=" + URLEncoder.encode(p)
				+ Param(context);
		return new LoginStatusInfo(WebIF.GetJSONObject(context, URL, 0, false,
				true));
	}

	public static LoginStatusInfo register(Context context, String UserName,
			String PassWord, String phone, String Email) throws Exception {
		String URL = APIURL(context, "") + "/passport/UserReg." + APIExt
				+ "?UserName=" + URLEncoder.encode(UserName) + "&PassWord="
				+ URLEncoder.encode(PassWord) + Param(context);
		// Phone and email are optional; each is added only when it is neither null nor empty.
		if (phone != null && !phone.equals(""))
			URL += "&UserPhone=" + URLEncoder.encode(phone);
		if (Email != null && !Email.equals(""))
			URL += "&UserEmail=" + URLEncoder.encode(Email);
		return new LoginStatusInfo(WebIF.GetJSONObject(context, URL, 0, false,
				true));
	}

	public static AutoRegStatusInfo UserAutoReg(Context context)
			throws Exception {
		// DevName comes from a string resource and is inserted without encoding.
		String URL = APIURL(context, "") + "/passport/UserRegAuto." + APIExt
				+ "?DevName=" + context.getString(R.string.DevName)
				+ Param(context);
		return new AutoRegStatusInfo(WebIF.GetJSONObject(context, URL, 0,
				false, true));
	}

	public static APIStatus UserPswEdit(Context context, String OldPassWord,
			String NewPassWord) throws Exception {
		String URL = APIURL(context, "") + "/passport/UserPswEdit." + APIExt
				+ "?OldPassWord=" + URLEncoder.encode(OldPassWord)
				+ "&NewPassWord=" + URLEncoder.encode(NewPassWord)
				+ Param(context);
		return new APIStatus(WebIF.GetJSONObject(context, URL, 0, false, true));
	}

	public static LoginStatusInfo UserNameEdit(Context context,
			String PassWord, String NewUserName) throws Exception {
		String URL = APIURL(context, "") + "/passport/UserNameEdit." + APIExt
				+ "?PassWord=" + URLEncoder.encode(PassWord) + "&NewUserName="
				+ URLEncoder.encode(NewUserName) + Param(context);
		return new LoginStatusInfo(WebIF.GetJSONObject(context, URL, 0, false,
				true));
	}
}
