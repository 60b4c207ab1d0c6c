package engine;

import com.velvania.goatcore.UE3JavaApp;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the game's native engine: a Robolectric shadow of UE3JavaApp that takes the two
 * native callbacks and keeps their arguments, for the start and the tests to read.
 */
@Implements(UE3JavaApp.class)
public class ShadowEngine extends ShadowActivity
{
	/** Each NativeCallback_RemoteNotificationsRegistrationDone call: its success flag and id */
	public static final List<Object[]> Registrations = new ArrayList<>();

	/** Each NativeCallback_RemoteNotificationReceived call: its text, keys and values */
	public static final List<Object[]> Messages = new ArrayList<>();

	@Implementation
	protected static void NativeCallback_RemoteNotificationsRegistrationDone(boolean Succeeded, String RegistrationID)
	{
		Registrations.add(new Object[] { Succeeded, RegistrationID });
	}

	@Implementation
	protected static void NativeCallback_RemoteNotificationReceived(String Message, String[] Keys, String[] Values)
	{
		Messages.add(new Object[] { Message, Keys, Values });
	}

	public static void Reset()
	{
		Registrations.clear();
		Messages.clear();
	}
}
