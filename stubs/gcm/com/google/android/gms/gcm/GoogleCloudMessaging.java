/*
 * Stand-in for Google Play services' GCM client, which no registry here serves. It has only the
 * members that the app calls. There is no push service behind it: register hands out a new
 * registration id made on this device, and getMessageType reads the intent's own extra.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		// Each call makes a new instance in this stub, unlike the library, which hands back one
		// shared instance.
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/** The intent's message_type extra; a plain message when the extra is absent. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	/** A registration id for this app and the given senders. */
	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("No senders");
		}
		return context.getPackageName() + ":" + String.join(",", senderIds) + ":" + UUID.randomUUID();
	}
}
