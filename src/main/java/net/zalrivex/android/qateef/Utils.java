/*
 * Two static helpers: one shows an HTML string in a WebView with no base URL, and the other
 * reports whether an active network is connected.
 */
package net.zalrivex.android.qateef;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

public class Utils {

	/**
	 * Shows HTML text in the WebView, read as UTF-8.
	 */
	public static void loadStringToWebView(String text, WebView webView) {
		webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}
}
