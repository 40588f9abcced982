/*
 * Starts a new thread on every call because register blocks on the network. On success the id is
 * committed under REGISTRATION_ID_KEY in the general prefs. On IOException the failure is only
 * logged and the stored value is left as it was.
 */
package net.zalrivex.android.qateef;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers with GCM off the UI thread and keeps the registration id in the general prefs.
 */
public class GCMRegistration
{
	/**
	 * The project number that the push messages are sent from; the GCM stand-in takes any.
	 */
	private static final String SENDER_ID = "000000000000";
	public static final String REGISTRATION_ID_KEY = "registration_id";

	public void setRegistrationId(final Context context)
	{
		// The thread holds the application context, which outlives the caller, so it doesn't keep
		// an Activity alive.
		final Context appContext = context.getApplicationContext();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					String regId = GoogleCloudMessaging.getInstance(appContext).register(SENDER_ID);
					appContext.getSharedPreferences(C.GENERAL_PREFS, Context.MODE_PRIVATE).edit()
							.putString(REGISTRATION_ID_KEY, regId).commit();
					FileLog.writeD("GCM registration id: " + regId);
				}
				catch (IOException e)
				{
					FileLog.writeE("GCMRegistration.setRegistrationId: " + e.getMessage());
				}
			}
		}.start();
	}
}
