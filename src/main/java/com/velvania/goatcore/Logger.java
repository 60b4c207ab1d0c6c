package com.velvania.goatcore;

import android.util.Log;

/**
 * Writes the Java layer's log to android.util.Log under one tag.
 */
public class Logger
{
	private static final String TAG = "UE3";

	public static void LogOut(String Message)
	{
		Log.d(TAG, Message);
	}

	/**
	 * Logs the message with the exception and its stack trace.
	 */
	public static void ReportException(String Message, Exception e)
	{
		Log.e(TAG, Message, e);
	}
}
