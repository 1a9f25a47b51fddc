package cn.ralrotra.client145478.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ralrotra.client145478.CacheHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * HTTP access to the API server: JSON answers with an optional file cache, multipart posts
 * and images.
 */
public class WebIF {
	/** The carrier's WAP gateway, set by URLParam from the network type. */
	public static String proxyip = "10.0.0.172";

	/**
	 * With useCache, !renew and CacheTime > 0, a cached answer younger than CacheTime seconds is
	 * returned without a request. Otherwise the request is made and, with useCache, cached; when
	 * it fails, useCache falls back on a cached copy.
	 */
	public static JSONObject GetJSONObject(Context context, String url,
			int CacheTime, boolean useCache, boolean renew) throws Exception {
		File cache = new File(context.getCacheDir(), "api_"
				+ UUID.nameUUIDFromBytes(url.getBytes("UTF-8")));
		if (useCache && !renew && CacheTime > 0 && cache.exists()
				&& System.currentTimeMillis() - cache.lastModified() < CacheTime * 1000L)
			return CacheHandle.GetJSONText(ReadText(new FileInputStream(cache)));
		String text;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection(GetProxy(context));
			text = ReadResponse(conn);
		} catch (Exception e) {
			if (useCache && cache.exists())
				return CacheHandle.GetJSONText(ReadText(new FileInputStream(cache)));
			throw e;
		}
		JSONObject jo = CacheHandle.GetJSONText(text);
		if (useCache) {
			OutputStream out = new FileOutputStream(cache);
			out.write(text.getBytes("UTF-8"));
			out.close();
		}
		return jo;
	}

	/**
	 * Posts Param (a query string) as form fields and each file as a file part.
	 */
	public static JSONObject PostFile(String url, String Param, FormFile[] files)
			throws Exception {
		String boundary = "----" + UUID.randomUUID();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (String pair : Param.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ pair.substring(0, eq) + "\"\r\n\r\n"
					+ URLDecoder.decode(pair.substring(eq + 1), "UTF-8") + "\r\n")
					.getBytes("UTF-8"));
		}
		if (files != null)
			for (FormFile file : files) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ file.FormName + "\"; filename=\"" + file.FileName
						+ "\"\r\nContent-Type: " + file.ContentType + "\r\n\r\n")
						.getBytes("UTF-8"));
				out.write(file.Data);
				out.write("\r\n".getBytes("UTF-8"));
			}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return CacheHandle.GetJSONText(ReadResponse(conn));
	}

	public static Bitmap ImageShow(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new Exception("HTTP " + conn.getResponseCode());
		InputStream in = conn.getInputStream();
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		return bitmap;
	}

	/**
	 * The WAP gateway when the active network is mobile and its APN names "wap", else none.
	 */
	static Proxy GetProxy(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& info.getExtraInfo() != null
				&& info.getExtraInfo().toLowerCase().contains("wap"))
			return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyip, 80));
		return Proxy.NO_PROXY;
	}

	static String ReadResponse(HttpURLConnection conn) throws Exception {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new Exception("HTTP " + conn.getResponseCode());
		InputStream in = conn.getInputStream();
		if ("gzip".equalsIgnoreCase(conn.getContentEncoding()))
			in = new GZIPInputStream(in);
		return ReadText(in);
	}

	static String ReadText(InputStream in) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			buffer.write(b, 0, n);
		in.close();
		return buffer.toString("UTF-8");
	}
}
