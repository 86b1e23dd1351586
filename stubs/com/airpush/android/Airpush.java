// Stand-in for the Airpush ad SDK, which no registry serves: it records each request with
// android.util.Log and shows no ad.
package com.airpush.android;

import android.content.Context;
import android.util.Log;

public class Airpush
{
	private static final String TAG = "Airpush";

	public Airpush(Context context)
	{
		Log.i(TAG, "created for " + context.getPackageName());
	}

	public void startPushNotification(boolean test)
	{
		Log.i(TAG, "startPushNotification test=" + test);
	}

	public void startIconAd()
	{
		Log.i(TAG, "startIconAd");
	}

	public void startAppWall()
	{
		Log.i(TAG, "startAppWall");
	}
}
