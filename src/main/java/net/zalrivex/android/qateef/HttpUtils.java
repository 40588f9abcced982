/*
 * loadStream opens the connection and returns its stream unread, leaving the closing to the
 * caller. load drains that stream into memory through copyStream and decodes it. One timeout value
 * serves both for connecting and for each read.
 */
package net.zalrivex.android.qateef;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HttpURLConnection requests. A failed connection or an error status throws IOException.
 */
public class HttpUtils {

	public static InputStream loadStream(String url, int timeout, String method)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method);
		// getInputStream sends the request, and HttpURLConnection throws here for status 400 and
		// above.
		return conn.getInputStream();
	}

	/**
	 * Returns the body as UTF-8 text.
	 */
	public static String load(String url, int timeout, String method)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream(loadStream(url, timeout, method), out, 4096);
		return out.toString("UTF-8");
	}

	/**
	 * Copies until the end of the input, then closes the input. The output stays open.
	 */
	public static void copyStream(InputStream in, OutputStream out, int bufferSize)
			throws IOException {
		try {
			byte[] buffer = new byte[bufferSize];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
