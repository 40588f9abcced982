/*
 * Schedules a broadcast alarm that first fires half an hour after the call and then repeats every
 * half hour.
 */
package net.zalrivex.android.qateef;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Schedules the repeating alarm that fires OnAlarmReceiver, which starts UpdateService. Setting it
 * again replaces the earlier one, as the PendingIntent is the same.
 */
public class AlarmSetter
{
	private static final long INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;

	public static void setupAlarm(Context context)
	{
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, OnAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		// ELAPSED_REALTIME_WAKEUP counts from boot, so changing the wall clock doesn't move the
		// alarm, and it wakes a sleeping device.
		mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, pi);
		FileLog.writeD("alarm set");
	}
}
