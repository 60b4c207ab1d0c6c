/*
 * Runs UE3JavaApp under Robolectric, with ShadowEngine recording the two native callbacks. The
 * tests check GCM and ADM registration, the stored token, and how a push is delivered depending on
 * whether the game is running. Each test starts from a fresh launch in Launch. Launch first clears
 * the static state held by the push helper and by ShadowEngine. It also makes AsyncTask work run
 * inline, so a registration only needs the main looper idled before its result can be checked.
 */
package com.velvania.goatcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import engine.ShadowEngine;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Drives the app as Android starts it, with the engine's stand-in in ShadowEngine.
 */
@RunWith(RobolectricTestRunner.class)
public class UE3JavaAppTest
{
	private ActivityController<UE3JavaApp> game;

	@Before
	public void Launch() throws Exception
	{
		// The helpers' static state outlives a test in the same sandbox
		Field helper = UE3JavaRemoteNotifications.class.getDeclaredField("mRegistrationHelper");
		helper.setAccessible(true);
		// Setting the static field to null makes the next registration build its helper anew
		// instead of reusing one left by an earlier test.
		helper.set(null, null);
		ShadowEngine.Reset();
		// Runs any AsyncTask's background work on the calling thread. Results posted back to the
		// main thread still wait until the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		game = Robolectric.buildActivity(UE3JavaApp.class).setup();
	}

	private void Register(String sender)
	{
		UE3JavaRemoteNotifications.Instance.RegisterForPushNotifications(sender, "");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences Stored()
	{
		return game.get().getSharedPreferences("UE3JavaApp", Context.MODE_PRIVATE);
	}

	private void Push(Intent message)
	{
		// The GCM receive action is what routes the broadcast to UE3JavaPushReceiver. Idling the
		// looper then runs the receiver before the test reads ShadowEngine.
		game.get().sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void StartSetsFacebookSupportAndForwardsTheLifecycle()
	{
		assertNotNull(UE3JavaFacebook.FacebookSupport);
		// setup() has taken the activity through onResume, so IsRunning is already true. pause()
		// clears it, and no login has happened, so IsAuthorized stays false.
		assertTrue(UE3JavaApp.IsRunning);
		game.pause().stop();
		assertFalse(UE3JavaApp.IsRunning);
		assertFalse(UE3JavaFacebook.FacebookSupport.IsAuthorized());
	}

	@Test
	public void GcmRegistrationStoresTheIdAndTellsTheEngine()
	{
		// Before any registration the token is the empty string, not null.
		assertEquals("", UE3JavaRemoteNotifications.GetPushNotificationsToken());
		Register("1234");
		assertEquals(1, ShadowEngine.Registrations.size());
		String id = (String) ShadowEngine.Registrations.get(0)[1];
		assertEquals(true, ShadowEngine.Registrations.get(0)[0]);
		assertTrue(id.startsWith("1234:"));
		assertEquals(id, Stored().getString("GCM_registration_id", null));
		assertEquals(1, Stored().getInt("appVersion", -1));
		// The expiry is now plus seven days: 7 × 24 × 3600 × 1000 = 604,800,000 ms. Robolectric's
		// clock stands still unless advanced, so it matches the time the registration stored.
		assertEquals(ShadowSystem.currentTimeMillis() + 7L * 24 * 3600 * 1000, Stored().getLong("GCM_onServerExpirationTimeMs", 0));
		assertEquals(id, UE3JavaRemoteNotifications.GetPushNotificationsToken());
	}

	@Test
	public void GcmReportsAValidStoredIdAndRegistersAgainOnlyWhenItIsStale()
	{
		Register("1234");
		Register("1234");
		// The second call finds the stored id still valid and reports it again, so both callbacks
		// carry equal arguments. A new GCM registration would have produced a different random id.
		assertEquals(2, ShadowEngine.Registrations.size());
		assertArrayEquals(ShadowEngine.Registrations.get(0), ShadowEngine.Registrations.get(1));

		// Eight days passes the seven-day expiry, so the next call registers with GCM again and
		// reports a new id.
		ShadowSystemClock.advanceBy(Duration.ofDays(8));
		Register("1234");
		assertFalse(ShadowEngine.Registrations.get(2)[1].equals(ShadowEngine.Registrations.get(1)[1]));

		// A stored appVersion of 0 differs from the current 1, which also forces a fresh
		// registration, and that new id becomes the token.
		Stored().edit().putInt("appVersion", 0).commit();
		Register("1234");
		assertEquals(4, ShadowEngine.Registrations.size());
		assertEquals(ShadowEngine.Registrations.get(3)[1], UE3JavaRemoteNotifications.GetPushNotificationsToken());
	}

	@Test
	public void GcmRefusesAnEmptySender()
	{
		// The GCM stub throws on an empty sender. The failure reaches the engine as false with an
		// empty id, and the token stays empty.
		Register("");
		assertArrayEquals(new Object[] { false, "" }, ShadowEngine.Registrations.get(0));
		assertEquals("", UE3JavaRemoteNotifications.GetPushNotificationsToken());
	}

	@Test
	public void AdmReportsTheIdOnceItHasOne()
	{
		// With the maker set to Amazon, ADM is used. The first call only starts registration and
		// reports nothing, because startRegister returns nothing. The second call finds the stored
		// id and reports it.
		ShadowBuild.setManufacturer("Amazon");
		Register("ignored");
		assertTrue(ShadowEngine.Registrations.isEmpty());
		String id = UE3JavaRemoteNotifications.GetPushNotificationsToken();
		assertNotNull(id);
		Register("ignored");
		assertEquals(1, ShadowEngine.Registrations.size());
		assertEquals(id, ShadowEngine.Registrations.get(0)[1]);
	}

	@Test
	public void AvailabilityFollowsTheMaker()
	{
		assertTrue(UE3JavaRemoteNotifications.IsGCMAvailable());
		assertFalse(UE3JavaRemoteNotifications.IsADMAvailable());
		ShadowBuild.setManufacturer("Amazon");
		assertFalse(UE3JavaRemoteNotifications.IsGCMAvailable());
		assertTrue(UE3JavaRemoteNotifications.IsADMAvailable());
	}

	@Test
	public void RegisterReportsThroughTheCurrentHelper()
	{
		Register("1234");
		// The static Register reports the given id through the helper made by the first call,
		// makes it the token, and returns true.
		assertTrue(UE3JavaRemoteNotifications.Register(game.get(), "from-jni"));
		assertEquals("from-jni", ShadowEngine.Registrations.get(1)[1]);
		assertEquals("from-jni", UE3JavaRemoteNotifications.GetPushNotificationsToken());
	}

	@Test
	public void MessageWhileRunningReachesTheEngine()
	{
		Push(new Intent().putExtra("Message", "Hello").putExtra("Title", "Hi"));
		Push(new Intent().putExtra("Title", "No text"));
		assertEquals("Hello", ShadowEngine.Messages.get(0)[0]);
		// Keys and values arrive as parallel arrays, where key i matches value i. A push without a
		// Message extra still reaches the engine, with an empty string as its text.
		assertArrayEquals(new String[] { "Message", "Title" }, (String[]) ShadowEngine.Messages.get(0)[1]);
		assertArrayEquals(new String[] { "Hello", "Hi" }, (String[]) ShadowEngine.Messages.get(0)[2]);
		assertEquals("", ShadowEngine.Messages.get(1)[0]);
	}

	@Test
	public void MessageWhileStoppedPostsANotificationThatLaunchesTheGame()
	{
		// After pause the receiver passes IsRunning as false, so the engine gets nothing and a
		// notification is posted instead, with Title as its title and Message as its text.
		game.pause().stop();
		Push(new Intent().putExtra("Message", "Hello").putExtra("Title", "Hi"));
		assertTrue(ShadowEngine.Messages.isEmpty());

		NotificationManager manager = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Hi", shadowOf(posted).getContentTitle());
		assertEquals("Hello", shadowOf(posted).getContentText());
		assertEquals(R.drawable.icon, posted.icon);

		Intent[] launched = shadowOf(posted.contentIntent).getSavedIntents();
		// The last of the pending intent's saved intents is the one naming the activity. Launching
		// with it runs onCreate, which hands the carried message to the engine.
		Intent launch = launched[launched.length - 1];
		assertEquals(UE3JavaApp.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(UE3JavaApp.class, launch).setup();
		assertEquals("Hello", ShadowEngine.Messages.get(0)[0]);
	}
}
