package com.velvania.goatcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM's and ADM's push messages and hands them to UE3JavaRemoteNotifications.
 */
public class UE3JavaPushReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		UE3JavaRemoteNotifications.OnMessageReceived(context, intent.getExtras(), UE3JavaApp.IsRunning);
	}
}
