/*
 * Sets the alarm up again after the device boots, logging any exception to the file log instead of
 * letting it escape.
 */
package net.zalrivex.android.qateef;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		FileLog.writeD("device boot, setting up alarm");
		try {
			AlarmSetter.setupAlarm(context);
		} catch (Exception e) {
			FileLog.writeE("OnBootReceiver.onReceive:" + e.getMessage());
		}
	}

}
