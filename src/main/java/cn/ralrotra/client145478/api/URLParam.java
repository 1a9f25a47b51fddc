/*
 * Shared request settings and the query-string builder that every API wrapper appends. APIURL
 * picks the server base. Param assembles identity values from string resources, the gzip flag, the
 * login token, device identifiers, and one organisation id chosen by priority. LoginStr is cached
 * in a static field and loaded from preferences only while it is empty. GetIMSIIMEI has a side
 * effect: it sets WebIF.proxyip from the network type.
 */
package cn.ralrotra.client145478.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import cn.ralrotra.client145478.R;
import cn.ralrotra.client145478.api.Model.ZIDInfo;

import java.util.ArrayList;

public final class URLParam {
	/**
	 * Param reloads this from preferences only while it is empty, so a non-empty value stays in
	 * use until other code resets it.
	 */
	public static String LoginStr="";
	public static String APIExt="json";
	public static ArrayList<ZIDInfo> ZIDInfos=null;
	public static int GZIP=1;
	public static String APIURL(Context context,String ApiURL)
	{
		String APIURL=ApiURL;
		// An empty argument falls back to the ApiURL resource, and an empty resource falls back to
		// the fixed default base.
		if (APIURL.equals(""))
		{
			APIURL=context.getString(R.string.ApiURL);
			if (APIURL.equals(""))
				APIURL = "http://api.client-service.example";
    	}
		return APIURL;
	}
	public static String Param(Context context)
	{
		String SoftID=context.getString(R.string.SoftID);
    	String CorpID=context.getString(R.string.CorpID);
    	String BZID=context.getString(R.string.BZID);
    	String MID=context.getString(R.string.MID);
    	String SoftVersion=context.getString(R.string.softversion);
    	String UID=context.getString(R.string.UID);
    	String SCID=context.getString(R.string.SCID);
    	String Plus=context.getString(R.string.PlusStr);
    	if (URLParam.LoginStr.equals(""))
    	{
    		SharedPreferences login= context.getSharedPreferences("login",Context.MODE_PRIVATE);
    		LoginStr = login.getString("loginstr", "");
    	}
    	// LoginStr and PlusStr are appended unencoded.
    	String in="&ability=1111111111&gzip="+GZIP+"&Version=2.1"+
			   "&SoftVersion="+SoftVersion+
			   "&MID="+MID+"&UID="+UID+"&SoftID="+SoftID+"&EncryptUserInfo="+LoginStr+Plus;
		in+=GetIMSIIMEI(context);
		// Only one organisation id is sent, in the order corpid, then BZID, then SCID. For
		// example, with CorpID empty and BZID set to "7", the query gains "&BZID=7" and SCID is
		// not sent.
		if (!CorpID.equals(""))
			in+="&corpid="+CorpID;
		else
		{
			if (!BZID.equals(""))
				in+="&BZID="+BZID;
			else 
			{
				if (!SCID.equals(""))
					in+="&SCID="+SCID;
			}
		}
		return in;
	}
	public static String GetIMSIIMEI(Context context)
	{
		String IMSIIMEI="";
		try{
			// An identifier that comes back null is left out. Any exception here, such as a
			// missing phone permission, returns "" and also skips the proxy setup below.
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String IMEI=tm.getDeviceId();
			String IMSI=tm.getSubscriberId();
	        if (IMSI != null)
	        	IMSIIMEI+="&imsi="+IMSI;
	        if (IMEI != null)
	        	IMSIIMEI+="&imei="+IMEI;
		}
		catch(Exception e)
		{
			return "";
		}
		try{
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			int networkType=tm.getNetworkType();
			/* 
			* 根据网络类型设置代理地址
			*/
			if (networkType == TelephonyManager.NETWORK_TYPE_UMTS) { 
				WebIF.proxyip="10.0.0.172";
			} else if (networkType == TelephonyManager.NETWORK_TYPE_GPRS) { 
				WebIF.proxyip="10.0.0.172";
			} else if (networkType == TelephonyManager.NETWORK_TYPE_EDGE) { 
				WebIF.proxyip="10.0.0.172";
			} else { 
				WebIF.proxyip="10.0.0.200";
			}
		}
		catch(Exception e)
		{
			
		}
		return IMSIIMEI;
	}
}
