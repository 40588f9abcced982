/*
 * On each alarm, takes the shared wake lock and starts UpdateService, whose onHandleIntent
 * releases it when the update ends.
 */
package net.zalrivex.android.qateef;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnAlarmReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		FileLog.writeD("acquireLock");
		UpdateService.acquireLock(context);
		FileLog.writeD("acquireLock done");
		FileLog.writeD("starting update service...");
		context.startService(new Intent(context, UpdateService.class));

	}
}
