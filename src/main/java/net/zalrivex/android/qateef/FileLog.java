/*
 * A static logger that appends timestamped lines to C.LOG_FILE in the app's private storage, but
 * only after setEnabled(true). Each write formats a line in the shared builder, opens the file in
 * append mode, writes, flushes and closes it. It takes its Context from KApplication.getContext,
 * so it depends on the application's onCreate having run. The builder and stream are static and
 * reused by every call.
 */
package net.zalrivex.android.qateef;

import android.content.Context;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLog {

	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd-MM-yyy HH:mm:ss");

	private static StringBuilder sb = new StringBuilder();
	
	/**
	 * Off by default, so every write returns without file I/O until enabled.
	 */
	private static boolean enabled = false;
	
	private static FileOutputStream fos;

	private static final String DEBUG = "D";
	private static final String ERROR = "E";
	private static final String INFO = "I";

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		FileLog.enabled = enabled;
	}
	
	public static void write(String messageType, String message)
	{
		if(enabled)
		{
			try 
			{
				// The line format is "<timestamp> <type> <message>" followed by a newline.
				sb.setLength(0);
				sb.append(dateFormat.format(new Date()));
				sb.append(" ");
				sb.append(messageType);
				sb.append(" ");
				sb.append(message);
				sb.append('\n');
				// MODE_APPEND keeps earlier lines; a null context or an I/O error ends up in the
				// catch below.
				fos = KApplication.getContext().openFileOutput(C.LOG_FILE, Context.MODE_APPEND);
				fos.write(sb.toString().getBytes());
				fos.flush();
				fos.close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				// A failed write still closes the file.
				try { if (fos != null) fos.close(); } catch (Exception closeError) { }
			}
		}
	}

	public static void writeD(String message) {
		write(DEBUG, message);
	}

	public static void writeE(String message) {
		write(ERROR, message);
	}

	public static void writeI(String message) {
		write(INFO, message);
	}
	
	public static void deleteLog()
	{
		// Removes the whole log file; the next enabled write creates it again.
		KApplication.getContext().deleteFile(C.LOG_FILE);
	}

}
