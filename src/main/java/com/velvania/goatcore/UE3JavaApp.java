/*
 * Hosts the game's native engine in one activity: loading the class loads the engine's library,
 * onCreate builds the shared Facebook helper and starts the push-notification helper, and later
 * lifecycle callbacks forward to that Facebook helper. IsRunning marks the span from onResume to
 * onPause, and the push receiver passes it on to choose how a message is handled. FacebookSupport
 * is only assigned in onCreate, so every forwarding callback relies on onCreate having run first.
 */
package com.velvania.goatcore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game's activity: it hosts the native engine and starts the Java helpers.
 */
public class UE3JavaApp extends Activity
{
	/** Whether the game runs, from onResume to onPause; UE3JavaPushReceiver reads it */
	public static boolean IsRunning = false;

	static
	{
		System.loadLibrary("UnrealEngine3");
	}

	/** The engine's entry points */
	public static native void NativeCallback_RemoteNotificationsRegistrationDone(boolean Succeeded, String RegistrationID);

	public static native void NativeCallback_RemoteNotificationReceived(String Message, String[] Keys, String[] Values);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UE3JavaFacebook.FacebookSupport = new UE3JavaFacebook();
		UE3JavaFacebook.FacebookSupport.Init(this);
		UE3JavaFacebook.FacebookSupport.OnAppCreate(savedInstanceState);
		UE3JavaRemoteNotifications.Init(getApplicationContext(), this);

		// Launched from a push notification: the game gets its message
		Bundle PushMessage = getIntent().getBundleExtra("PushNotificationLaunch");
		// Passing true treats a notification launch like a message arriving while the game runs,
		// so the message goes to the engine instead of into another notification.
		if (PushMessage != null)
		{
			UE3JavaRemoteNotifications.OnMessageReceived(this, PushMessage, true);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		UE3JavaFacebook.FacebookSupport.OnAppStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		IsRunning = true;
		UE3JavaFacebook.FacebookSupport.ActivateApp();
	}

	@Override
	protected void onPause()
	{
		IsRunning = false;
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		UE3JavaFacebook.FacebookSupport.OnAppSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		UE3JavaFacebook.FacebookSupport.OnAppActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		UE3JavaFacebook.FacebookSupport.OnAppStop();
	}
}
