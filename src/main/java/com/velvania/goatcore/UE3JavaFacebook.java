/*
 * Stands in for a social SDK bridge: each lifecycle, login, dialog and graph call only writes a
 * log line through Logger, and no request leaves the device. Init stores the game activity, which
 * ActivateApp reads for its application context, so Init has to run first.
 */
package com.velvania.goatcore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * This is a stub class of UE3JavaFacebook.
 */

public class UE3JavaFacebook
{
	public static UE3JavaFacebook FacebookSupport;
	
	/**
	* Initialize the FacebookSDK helper
	* @param InActivity - reference to our game's UE3JavaApp
	*/
	public void Init(UE3JavaApp InActivity)
	{
		mGameActivity = InActivity;
	}
	
	private UE3JavaApp mGameActivity = null;

	public void ActivateApp() 
	{
		// Before Init runs, mGameActivity is still null, so this call throws a
		// NullPointerException.
		Context context = mGameActivity.getApplicationContext();
		Logger.LogOut("FBSDK: activateApp Called. Context: "+context);
	}
	
	public void OnAppCreate(Bundle SavedInstanceState)
	{
		Logger.LogOut("FBSDK: OnAppCreate");
	}
	
	public void OnAppSaveInstanceState(Bundle outState)
	{
		Logger.LogOut("FBSDK: OnAppSaveInstanceState");
	}
	
	public void OnAppActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Logger.LogOut("FBSDK: OnAppActivityResult "+resultCode);
	}
	
	public void OnAppStart() 
	{
		Logger.LogOut("FBSDK: OnAppStart");
	}
	
	public void OnAppStop() 
	{
		Logger.LogOut("FBSDK: OnAppStop");
	}
	
	public void Authorize(String AppId)
	{
		Logger.LogOut("FBSDK: Authorize");
	}
	
	/**
	 * Only Disconnect writes this field, and it writes false, so IsAuthorized returns false in
	 * every case.
	 */
	private boolean mAuthorized = false;
	
	public boolean IsAuthorized()
	{
		return mAuthorized;
	}
	
	public void OpenDialog(String Action, String[] KeysAndParams)
	{
		Logger.LogOut("FBSDK: OpenDialog "+Action);
	}
	
	public void SendGraphRequest(String GraphRequestString)
	{
		Logger.LogOut("FBSDK: SendGraphRequest "+GraphRequestString);
	}
	
	public void Disconnect()
	{
		Logger.LogOut("FBSDK: Disconnect");
		mAuthorized = false;
	}
}
