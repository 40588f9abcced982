/*
 * Handles each GCM broadcast by posting a status-bar notification. Send errors and server
 * deletions show their extras as text, and any other message shows its "message" extra. Tapping a
 * notification opens ContentActivity.
 */
package net.zalrivex.android.qateef;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * A static counter bumped for every notification, so each one gets a fresh id and does not
	 * replace the previous one; it starts again at 1 in each new process.
	 */
	private static int NOTIFICATION_ID = 1;

	/**
	 * Stored by onReceive so that sendNotification can use it.
	 */
	Context context = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

		this.context = context;
		String messageType = gcm.getMessageType(intent);

		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			// Both error branches assume the intent carries extras.
			sendNotification("Send error: " + intent.getExtras().toString());
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
				.equals(messageType)) {
			sendNotification("Deleted messages on server: "
					+ intent.getExtras().toString());
		} else {
			sendNotification(intent.getExtras().getString("message"));
		}
		// Marks the broadcast result as OK for any ordered-broadcast chain.
		setResultCode(Activity.RESULT_OK);
	}

	private void sendNotification(String msg) 
	{
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same fixed text serves as both the ticker and the title.
		CharSequence tickerText = "رسالة جديدة من حملات القطيف";
		long when = System.currentTimeMillis();
		CharSequence contentTitle = "رسالة جديدة من حملات القطيف";
		CharSequence contentText = msg;
		Intent notificationIntent = new Intent(context, ContentActivity.class);
		// Request code 0 and no flags, so the same PendingIntent for ContentActivity is reused by
		// every notification.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		
		Notification notification = new Notification(R.drawable.icon,
				tickerText, when);
		// Hide the notification after it is selected
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID++, notification);
	}
}
