package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velvania.goatcore.UE3JavaApp;
import com.velvania.goatcore.UE3JavaRemoteNotifications;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: plays the engine's and the push service's part. Run only when named:
 * mvn -B test -Dtest=StartGame -Dsender=ID [-Dmessage=TEXT]
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
	@Test
	public void Run()
	{
		ShadowLog.stream = System.out;
		ActivityController<UE3JavaApp> game = Robolectric.buildActivity(UE3JavaApp.class).setup();

		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		UE3JavaRemoteNotifications.Instance.RegisterForPushNotifications(System.getProperty("sender", ""), "");
		shadowOf(Looper.getMainLooper()).idle();
		PrintEngine();
		System.out.println("Token: " + UE3JavaRemoteNotifications.GetPushNotificationsToken());

		String message = System.getProperty("message");
		if (message == null)
			return;
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Message", message).putExtra("Title", "Push");
		game.get().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		PrintEngine();

		game.pause().stop();
		game.get().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification posted : shadowOf(notifications).getAllNotifications())
		{
			System.out.println("Notification posted: " + shadowOf(posted).getContentTitle() + ": " + shadowOf(posted).getContentText());
		}
	}

	private static void PrintEngine()
	{
		for (Object[] call : ShadowEngine.Registrations)
			System.out.println("Engine got RegistrationDone(" + call[0] + ", " + call[1] + ")");
		for (Object[] call : ShadowEngine.Messages)
			System.out.println("Engine got RemoteNotificationReceived(" + call[0] + ", " + Arrays.toString((Object[]) call[1]) + ", " + Arrays.toString((Object[]) call[2]) + ")");
		ShadowEngine.Reset();
	}
}
