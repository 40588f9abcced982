/*
 * Runs a content update on a background worker each time the service is started, then posts one
 * notification counting the new contents. The database is opened in onCreate and closed in
 * onDestroy, so all intents handled in between share it. A static, reference-counted partial wake
 * lock keeps the CPU awake from the receiver's acquireLock until the release in onHandleIntent's
 * finally, so every start must be paired with one acquire.
 */
package net.zalrivex.android.qateef;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.PowerManager;

import java.util.ArrayList;

public class UpdateService extends IntentService
{

	private SQLiteDatabase db;
	private static final String WAKE_LOCK_TAG = "RASAEL_UPDATE_SERVICE_LOCK";
	private DatabaseHelper dbHelper;
	/**
	 * Static so the receiver and the service use one lock instance.
	 */
	private static PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate()
	{
		super.onCreate();
		dbHelper = new DatabaseHelper(this);
		db = dbHelper.getWritableDatabase();
	}

	@Override
	public void onDestroy()
	{
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}

	public UpdateService()
	{
		super("UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		try {
			ContentUpdater updater = new ContentUpdater(this, db);
			ArrayList<Content> contents = updater.update();
			if (contents != null) {
				int count = contents.size();
				boolean sound = false;
				for (Content content : contents) {
					// Once any content is a notification, sound stays true; for example, flags
					// false, true, false give true.
					if (sound || content.isNotification()) {
						sound = true;
					} else {
						sound = false;
					}
				}
				if (count > 0) {
					notify(count, sound);
				}
			}
		} finally {
			// Runs even if the update throws, balancing the acquire made before the service was
			// started.
			getLock(this).release();
		}
	}

	synchronized private static PowerManager.WakeLock getLock(Context ctx)
	{
		if (wakeLock == null) {
			// lazy loading: first call, create wakeLock via PowerManager.
			FileLog.writeD("Creating lock");
			PowerManager pm = (PowerManager) ctx
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					WAKE_LOCK_TAG);
			// Overlapping alarms each add a count, and the CPU may sleep only after every count is
			// released.
			wakeLock.setReferenceCounted(true);
			FileLog.writeD("lock created");
		}
		return wakeLock;
	}

	public static void acquireLock(Context ctx)
	{
		getLock(ctx).acquire();
	}

	private void notify(int count, boolean sound)
	{
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

		int icon = R.drawable.icon;
		CharSequence tickerText = "Rasael";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		Context context = getApplicationContext();
		CharSequence contentTitle = getString(R.string.notificationTitle);
		CharSequence contentText = "لديك " + count + " رسائل جديدة";
		Intent notificationIntent = new Intent(this, ContentActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.number = count;
		if (sound) {
			notification.sound = Uri.parse("android.resource://net.gold.android.qateef/"
					+ R.raw.sound);
		}
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		// A fixed id makes each new notification replace the previous one rather than stack.
		mNotificationManager.notify(1981, notification);
	}
}
