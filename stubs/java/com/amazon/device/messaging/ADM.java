package com.amazon.device.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Amazon Device Messaging's library, which no registry serves: only the members that
 * the game calls. The device's registration id is kept in SharedPreferences of its own; it is null
 * until startRegister has made one, and startRegister hands nothing back.
 */
public class ADM
{
	private static final String PREFERENCES = "com.amazon.device.messaging.ADM";
	private static final String REGISTRATION_ID = "registrationId";

	private final SharedPreferences mPreferences;

	public ADM(Context context)
	{
		mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public String getRegistrationId()
	{
		return mPreferences.getString(REGISTRATION_ID, null);
	}

	public void startRegister()
	{
		mPreferences.edit().putString(REGISTRATION_ID, "adm-" + UUID.randomUUID()).commit();
	}
}
