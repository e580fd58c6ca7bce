/*
 * Reports whether Wi-Fi is connected, using the XEngine context; no Wi-Fi info, or a mobile-only
 * connection, gives false.
 */
package com.engine.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.engine.XEngine;

public class NetUtil {

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) XEngine.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}
}
