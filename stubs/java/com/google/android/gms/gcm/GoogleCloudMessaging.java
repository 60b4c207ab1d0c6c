package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging's client library, which no registry serves: only the members
 * that the game calls. Like the service, it refuses an empty sender ID; otherwise each registration
 * gets a new id made from the sender IDs and a random part.
 */
public class GoogleCloudMessaging
{
	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException
	{
		String senders = String.join(",", senderIds);
		if (senders.isEmpty())
		{
			throw new IOException("INVALID_SENDER");
		}
		return senders + ":" + UUID.randomUUID();
	}
}
