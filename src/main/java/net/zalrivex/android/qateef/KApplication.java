/*
 * Keeps the application Context in a static field for code that has no Context of its own, such as
 * FileLog, and sets up an alarm through AlarmSetter when the process starts. Failures in the alarm
 * setup are logged and do not stop the start.
 */
package net.zalrivex.android.qateef;

import android.app.Application;
import android.content.Context;

public class KApplication extends Application {

	private static Context appContext;
	@Override
	public void onCreate(){
	    super.onCreate();
	    
	    // Must be set before the next line, because FileLog.write reads it through getContext.
	    appContext = getApplicationContext();
	    FileLog.writeD("App process start, setting up alarm");
	    try
	    {
	    	// Any exception is caught, so the application still starts when the alarm setup fails.
	    	AlarmSetter.setupAlarm(this);
	    }
	    catch(Exception ex)
	    {
	    	FileLog.writeE("KApplication.onCreate:" + ex.getMessage());
	    }
	}

	public static Context getContext(){
	    return appContext;
	}
}
