/*
 * Sends every start and stop of a subclass to the shared EasyTracker, each after the framework's
 * own callback has run.
 */
package utils;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * An Activity whose starts and stops reach the analytics tracker.
 */
public class TrackedActivity extends Activity
{
	@Override
	protected void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
