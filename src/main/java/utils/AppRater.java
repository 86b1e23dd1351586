/*
 * Counts launches and stores the first-launch time in the "apprater" preferences, then shows a
 * rate dialog once there have been at least seven launches and three days have passed.
 * app_launched must run on every launch. It commits the count before it checks the thresholds,
 * then passes its editor to showRateDialog. The Rate and No buttons set "dontshowagain" through
 * neverAgain, so every later call returns at once. "Remind me later" only closes the dialog, so
 * the prompt returns on each following launch while the thresholds still hold.
 */
package utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days.
 */
public class AppRater
{
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// After opting out, the launch count stops growing, because the method returns before the
		// increment.
		if (prefs.getBoolean("dontshowagain", false))
			return;

		SharedPreferences.Editor editor = prefs.edit();

		// The first call reads the default 0 and stores 1, so the seventh launch stores 7 and
		// meets LAUNCHES_UNTIL_PROMPT.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		long now = System.currentTimeMillis();
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no first launch has been recorded yet, so the current launch becomes
		// the start of the three-day wait.
		if (firstLaunch == 0)
		{
			firstLaunch = now;
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		editor.commit();

		// Both conditions must hold. With 7 launches and a first launch 3 days and 1 second ago,
		// the prompt shows; with 6 launches, or 2 days, it does not.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& now >= firstLaunch + DAYS_UNTIL_PROMPT * DateUtils.DAY_IN_MILLIS)
		{
			showRateDialog(context, editor);
		}
	}


	private static void showRateDialog(final Context context, final SharedPreferences.Editor editor)
	{
		final String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

		new AlertDialog.Builder(context)
			.setTitle("Rate " + appName)
			.setMessage("If you enjoy " + appName + ", please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate " + appName, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
					neverAgain(editor);
				}
			})
			.setNeutralButton("Remind me later", null)
			.setNegativeButton("No, thanks", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					neverAgain(editor);
				}
			})
			.show();
	}


	private static void neverAgain(SharedPreferences.Editor editor)
	{
		editor.putBoolean("dontshowagain", true);
		editor.commit();
	}
}
