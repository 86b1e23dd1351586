// Stand-in for Google Analytics v2's Tracker, which no registry serves: it records each event
// with android.util.Log and sends nothing.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker
{
	public void trackEvent(String category, String action, String label, Long value)
	{
		Log.i(EasyTracker.TAG, "trackEvent " + category + "/" + action + "/" + label + "/" + value);
	}
}
