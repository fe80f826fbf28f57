/*
 * Static helpers used across the screens: MD5 hex digests, the rider's profile stored under
 * HJAppConfig.CookieName in SharedPreferences, the active network type, short toasts and unshown
 * progress dialogs. getUserInfo and saveUserInfo use the same eleven keys, so every saved field is
 * read back unchanged.
 */
package com.belvedor.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvedor.Model.UserDetail;
import com.belvedor.util.HJAppConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Shared helpers: the saved rider, md5, network state, toasts and the progress dialog.
 */
public class OtherManager {

	/**
	 * Returned by Configuration.getDebug.
	 */
	public static boolean DEBUG = false;

	public static String md5Code(String text) {
		try {
			// The text is encoded as UTF-8 first, so non-ASCII input gives the same digest on
			// every device.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a negative byte such as -1 into 255 and so into "ff"; two digits
				// per byte give 32 lowercase hex characters in total.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a standard JCA algorithm, so this is not expected; it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Never null: with nothing saved, userId is "0" and userName and password are empty.
	 */
	public static UserDetail getUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(HJAppConfig.CookieName, Context.MODE_PRIVATE);
		UserDetail user = new UserDetail();
		user.userId = sp.getString("userId", "0");
		user.nUserId = sp.getInt("nUserId", 0);
		user.userName = sp.getString("userName", "");
		user.password = sp.getString("password", "");
		user.trueName = sp.getString("trueName", "");
		user.gid = sp.getString("gid", "");
		user.cityid = sp.getString("cityid", "");
		user.workState = sp.getInt("workState", 0);
		user.wkState = sp.getInt("wkState", 0);
		user.point = sp.getInt("point", 0);
		user.bAutoLogin = sp.getBoolean("bAutoLogin", false);
		return user;
	}

	public static void saveUserInfo(Context context, UserDetail user) {
		// commit writes synchronously, so a getUserInfo call right after it sees the new values.
		context.getSharedPreferences(HJAppConfig.CookieName, Context.MODE_PRIVATE).edit()
				.putString("userId", user.userId)
				.putInt("nUserId", user.nUserId)
				.putString("userName", user.userName)
				.putString("password", user.password)
				.putString("trueName", user.trueName)
				.putString("gid", user.gid)
				.putString("cityid", user.cityid)
				.putInt("workState", user.workState)
				.putInt("wkState", user.wkState)
				.putInt("point", user.point)
				.putBoolean("bAutoLogin", user.bAutoLogin)
				.commit();
	}

	/**
	 * 0 without a connected active network, otherwise its ConnectivityManager type + 1.
	 */
	public static int isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// For example, mobile (TYPE_MOBILE, 0) gives 1 and Wi-Fi (TYPE_WIFI, 1) gives 2, so any
		// non-zero result means connected.
		return info.getType() + 1;
	}

	public static void Toast(Context context, String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * The dialog is returned unshown; the caller must call show.
	 */
	public static ProgressDialog createProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}
}
