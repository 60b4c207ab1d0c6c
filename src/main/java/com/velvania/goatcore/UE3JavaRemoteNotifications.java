package com.velvania.goatcore;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
	* A utility singleton class for managing remote notifications on Android
	 */
public class UE3JavaRemoteNotifications {
	/** This class instance **/	
	public static UE3JavaRemoteNotifications Instance = new UE3JavaRemoteNotifications();
	
	/**
	 * Shared static state. Init must run before RegisterForPushNotifications, because both helpers
	 * use mActivityContext.
	 */
	private static Context mApplicationContext;
	private static Context mActivityContext;
	private static String ServerURL = "";
	private static String SenderID = "";
	private static String DeviceToken;
	private static RemoteMessagingInterface mRegistrationHelper = null;
	

	/* Interface for handling registration to a messaging service.
	 */
	protected interface RemoteMessagingInterface
	{
		public void init();
		public void preRegistration();
		public boolean register(Context context, String registrationID);
		public String getPushNotificationsToken();
		
	}

	/* Implementation of RemoteMessageInterface used for Amazon Device Messaging
	 */
	protected class ADMHelper implements RemoteMessagingInterface
	{
		private ADM mAdm = null;
		
		public void init()
		{
		   if( mAdm == null )
		   {
			   Logger.LogOut("ADMHelper::init()");
			   try
			   {
				   mAdm = new ADM(mActivityContext);
			   }
			   catch( Exception e)
			   {
				   Logger.ReportException("ADMHelper::init() - ", e);
			   }
		   }
		   
		  Logger.LogOut("ADMHelper::init() done");
		}
		
		public void preRegistration()
		{
			if( mAdm != null )
			{
				// ADM returns null here until the device has registered. startRegister does not
				// hand back an id, so none is reported to the native side from this branch.
				if ( mAdm.getRegistrationId() == null )
				{
					Logger.LogOut("ADMHelper::preRegistration()");
					mAdm.startRegister();
					Logger.LogOut("ADMHelper::preRegistration() done");
				} 
				else 
				{
					// An id already exists, so it is reported to the native side straight away.
					register(mActivityContext, mAdm.getRegistrationId());
				}
			}

		}

		public boolean register(Context context, String registrationID)
		{
			 boolean succeeded = true;
			
			 Logger.LogOut("ADMHelper::register()");
			 try
			 {
				 UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(true, registrationID);
				 Logger.LogOut("ADMHelper::register() done");
			 }
			catch (Exception e)
			{
				Logger.ReportException("ADMHelper::register - ", e );
				// On failure the native side still gets a callback, with false and an empty id.
				UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(false, "");
				Logger.LogOut("ADMHelper::register() failed");
				succeeded = false;

			}
		 return succeeded;
		}

		/**
		 * This is null while ADM has no registration yet.
		 */
		public String getPushNotificationsToken()
		{
			return mAdm.getRegistrationId();
		}
		
	}

	/* Implementation of RemoteMessageInterface used for Google Cloud Messaging
	 */
	protected class GCMHelper implements RemoteMessagingInterface
	{
		public static final String PROPERTY_REG_ID = "GCM_registration_id";
		private static final String PROPERTY_APP_VERSION = "appVersion";

		/**
		 * 1000 * 3600 * 24 * 7 = 604,800,000 ms. That fits in an int, so this arithmetic does not
		 * overflow before widening to long.
		 */
		public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7; //7 DAYS
		private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "GCM_onServerExpirationTimeMs";
		
		public void init()
		{}
		
		public void preRegistration()
		{
			String registrationId = getRegistrationId(mActivityContext);
			if (registrationId == "")
			{
				// gcm.register blocks on the network, so it runs on a worker thread. register then
				// stores the id and notifies the native side from that thread, as does a failure.
				new AsyncTask<Void, Void, String>()
				{
					@Override
					protected String doInBackground(Void... nothing)
					{
						String msg = "";
						try
						{
							GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mActivityContext);
							String regid = gcm.register(SenderID);
		
							GCMHelper.this.register(mActivityContext, regid);
						} 
						catch (Exception ex) 
						{
							Logger.ReportException("Error :", ex);
							UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(false, "");
						}
	
						// msg is never changed, so onPostExecute logs an empty string.
						return msg;
					}
	
					@Override
					protected void onPostExecute(String msg) { Logger.LogOut(msg); }
					
				}.execute(null, null, null);		
				}
			else
			{
				// A valid stored id is reported to the native side straight away, as on the ADM path.
				UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(true, registrationId);
			}
		}

		
		public boolean register(Context context, String registrationID)
		{
			// Get the current app version.
			final SharedPreferences prefs = getGCMPreferences(context);
			int appVersion = getAppVersion(context);

			// Set current app version and current token in prefs.
			final SharedPreferences.Editor editor = prefs.edit();
			// The id, app version and expiry are written together, so getRegistrationId can reject
			// an id left over from an older build.
			editor.putString(PROPERTY_REG_ID, registrationID);
			editor.putInt(PROPERTY_APP_VERSION, appVersion);

			// Remember when this registration expires
			final long expTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
			editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expTime);
			
			// commit writes synchronously, so the id is stored before the native callback below
			// runs.
			editor.commit();
			Logger.LogOut("Saved in prefs");
			
			UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(true, registrationID);

			return true;

		}
			/**
			 * Gets the current registration id for application on GCM service (if
			 * one exists).
			 * <p>
			 * If result is empty string, then the registrationId does not exist,
			 * or has expired, or is tied to a different version of the app.
			 */
			private String getRegistrationId(Context context)
			{
				String registrationId = "";
			
				final SharedPreferences prefs = getGCMPreferences(context);
				registrationId = prefs.getString(PROPERTY_REG_ID, "");
				if (registrationId.length() == 0)
				{
					Logger.LogOut("Registration not found.");
					registrationId = "";
				}
				else
				{
					// The MIN_VALUE default never equals a real version code or the 0 fallback. A
					// missing version therefore always counts as changed.
					int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
					int currentVersion = getAppVersion(context);
					if (registeredVersion != currentVersion || isRegistrationExpired())
					{
						Logger.LogOut("App version changed or registration expired.");
						registrationId = "";
					}
				}
			
				return registrationId;
			}

			/**
			 * @return Application's {@code SharedPreferences}.
			 */
			private SharedPreferences getGCMPreferences(Context context)
			{
				// The file is named by the simple class name, so renaming UE3JavaApp leaves
				// earlier stored ids unread.
				return context.getSharedPreferences(UE3JavaApp.class.getSimpleName(), Context.MODE_PRIVATE);
			}
			
			/**
			 * @return Application's version code from the {@code PackageManager}.
			 */
			private int getAppVersion(Context context)
			{
				// This stays 0 if the lookup fails. register stores that 0 too, so two failed
				// lookups still match each other.
				int versionCode = 0;
			
				try
				{
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					versionCode = packageInfo.versionCode;
				}
				catch (Exception  e)
				{
					Logger.ReportException("Could not get package name: ", e);
				}
			
				return versionCode;
			}
			
			private boolean isRegistrationExpired()
			{
				final SharedPreferences prefs = getGCMPreferences(mActivityContext);
				// checks if the information is not stale
				long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
				return System.currentTimeMillis() > expirationTime;
			}

			/**
			 * Returns an empty string when the id is missing, expired or tied to another app
			 * version.
			 */
			public String getPushNotificationsToken()
			{
				return getRegistrationId(mActivityContext);
			}
		}

	/** 
	* Initialize the remote notifications subsystem 
	* @param ActivityContext - reference to our game's UE3JavaApp
	*/
	public static void Init(Context Application, Context ActivityContext)
	{
		mApplicationContext = Application;
		mActivityContext = ActivityContext;
	}

	/** 
	 * Register for push notifications using GCM or ADM 
	 * @param senderID - your google Project ID
	 * @param serverURL - Does nothing right now
	 */
	public void RegisterForPushNotifications(String senderID, String serverURL)
	{
		// Lowercased so that any capitalisation of "amazon" selects the ADM path.
		String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
	
		ServerURL = serverURL;
		
		if( manufacturer.equals("amazon") )
		{
			Logger.LogOut("PushNotificationHelper::AmazonADM");
		
			boolean ADMAvailable = false;
			try
			{
				// Probes the classpath for ADM before ADMHelper is built, so devices without the
				// ADM library skip it.
				Class.forName("com.amazon.device.messaging.ADM");
				ADMAvailable = true;
			} 
			catch (ClassNotFoundException e)
			{
				ADMAvailable = false;
			}
	
			if (ADMAvailable)
			{
				try
				{
					mRegistrationHelper = new ADMHelper();
				} 
				catch (Exception e)
				{
					Logger.LogOut("Error: Could not initialize ADM service");
					Logger.ReportException("Exception: ", e);
				}
			}
		} 
		else
		{
			// SenderID is only set on the GCM path. The ADM path never reads it.
			SenderID = senderID;
		
			Logger.LogOut("PushNotificationHelper::GoogleGCM");
		
			try
			{
				mRegistrationHelper = new GCMHelper();
			} catch (Exception e)
			{
				Logger.LogOut("Error: Could not initialize GCM service");
				Logger.ReportException("Exception: ", e);
			}
		}
		
		// Any exception from init or preRegistration is logged without its details and does not
		// reach the caller.
		try 
		{
			
			// Initialize GCM/ADM
			mRegistrationHelper.init();
			mRegistrationHelper.preRegistration();
		} catch (Exception e) 
		{
			Logger.LogOut("Error occurred while initializing push notifications");
		}
	}
		
	/**
	 * Is Google Cloud Messaging Available
	 * @return boolean 
	 */
	public static boolean IsGCMAvailable()
	{
		boolean GCMAvailable = false;
		String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
		
		if (manufacturer.equals("amazon"))
			return false;

		try
		{
			Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");
			GCMAvailable = true;
		} 
		catch (ClassNotFoundException e)
		{
			GCMAvailable = false;
		}

		return GCMAvailable;
	}

	/**
	 * Is Amazon Device Messaging Available
	 * @return boolean 
	 */
	public static boolean IsADMAvailable()
	{
		boolean ADMAvailable = false;
		String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
	
		if (manufacturer.equals("amazon"))
		{
			try
			{
				Class.forName("com.amazon.device.messaging.ADM");
				ADMAvailable = true;
			} 
			catch (ClassNotFoundException e)
			{
				ADMAvailable = false;
			}
		}

		return ADMAvailable;
	}		

	/** 
	 * This will register callbacks from Java through to Unreal.  It is used by the JNI layer.  You should 
	 * not use this function directly, but rather, use RegisterForPushNotifications().
	 * @param context - The context tied to the app
	 * @param registrationID - The ID of the device registration requested
	 * @return success -true if successful and false if failed
	 */
	public static boolean Register(Context context, String registrationID)
	{
		// This uses whichever helper RegisterForPushNotifications last set.
		return mRegistrationHelper.register(context, registrationID);
	}
		
	/** 
	 * This will send a registration GET request to a push notifications server.  
	 * @param UrlWithParams - The URL to what you are sending to
	 */
	private static void SendRegistrationMessage(String UrlWithParams )
	{

		try
		{
	
			Logger.LogOut( "Sending PN registration message: " + UrlWithParams );
	
			HttpClient client = new DefaultHttpClient();  
			HttpGet request = new HttpGet(UrlWithParams); 
	 
			// Execute the GET call
			client.execute(request);
		} catch(Exception ex)
		{
			Logger.ReportException("Exception occurred registering for push notifications: ", ex);
		}
	}

	/** 
	 * Function called when we actually receive a message.  If the app is running it is sent up through
	 * to Unreal, otherwise a notification is posted.
	 * @param context - The context tied to the app
	 * @param Message - The message received from GCM/ADM
	 * @param isAppRunning - Is the app running?
	 */
	public static void OnMessageReceived( Context context, Bundle Message, boolean isAppRunning ) 
	{
		
		// If the application is running, we can just do a callback into unreal 
		// with the contents of the message
		if( isAppRunning ) 
		{
			String MessageText = "";
	
			if(Message.getString("Message")!=null)
				MessageText = Message.getString("Message");
			
			// Setup our key and value arrays/pairs
			String[] Keys = new String[Message.keySet().size()];
			Message.keySet().toArray(Keys);
	
			String[] Values = new String[Keys.length];
			for(int i=0; i<Keys.length; i++)		
			{
				Values[i]=Message.getString(Keys[i]);
			}
		
			UE3JavaApp.NativeCallback_RemoteNotificationReceived(MessageText, Keys, Values);		
		}		
		else
		{
			// Setup a notification if the app is not running
			try
			{
				// This copy of the message is attached to the launch intent under
				// "PushNotificationLaunch".
				Bundle notificationInfo = new Bundle(Message);
				NotificationManager mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(notificationInfo.getString("Title"))  
					.setContentText(notificationInfo.getString("Message"));
				
				Intent actionIntent = new Intent(context, UE3JavaApp.class);
				actionIntent.putExtra("PushNotificationLaunch", notificationInfo);
				
				// The stack builder object will contain an artificial back stack for the
				// started Activity.
				// This ensures that navigating backward from the Activity leads out of
				// your application to the Home screen.
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				// Adds the back stack for the Intent (but not the Intent itself)
				stackBuilder.addParentStack(UE3JavaApp.class);
				// Adds the Intent that starts the Activity to the top of the stack
				stackBuilder.addNextIntent(actionIntent);
				// The cast keeps the low 32 bits of the clock, so ids can be negative. Messages
				// posted in different milliseconds do not replace each other.
				int notificationID = (int)System.currentTimeMillis();
				// The notification's id as request code gives each notification its own
				// PendingIntent, carrying its own message.
				final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationID, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				mBuilder.setAutoCancel(true);

				// Post the notification using the build
				mNotificationManager.notify(notificationID, mBuilder.build());
			}
			catch(Exception ex)
			{
				Logger.ReportException("Error processing RemoteMessage. ", ex);
			}
		}
	}

	/**
	 * Returns an empty string when no helper has been created yet.
	 */
	public static String GetPushNotificationsToken()
	{
		if (mRegistrationHelper != null)
			return mRegistrationHelper.getPushNotificationsToken();
		
		return "";
	}
}
