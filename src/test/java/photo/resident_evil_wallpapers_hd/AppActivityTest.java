/*
 * Runs AppActivity under Robolectric with native graphics and checks it through shadows: window
 * flags, the drawable resource id behind the photo view, wallpaper bitmaps, toasts, started
 * intents, dialogs, and the log lines that the Airpush and EasyTracker classes write. Helpers read
 * which photo_N drawable is shown, sample a resource's pixel as a colour fingerprint, and advance
 * the paused main looper. Wallpaper and save results appear only after idling 100 ms, and ads
 * after 200 ms. The save-all tests capture the AsyncTask work in a list and run it by hand. The
 * rate-prompt tests seed the preferences that AppRater reads before launching.
 */
package photo.resident_evil_wallpapers_hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppActivityTest
{
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * This is the folder where Utils.saveBitmapToSD writes, so tests look for saved files under
	 * it.
	 */
	private final File sdcard = Environment.getExternalStorageDirectory();

	/**
	 * setup drives the activity from create through resume and makes it visible, so each call
	 * counts as one launch for the rater.
	 */
	private AppActivity launch()
	{
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * Advances the fake clock by the given time and runs every posted task that falls due within
	 * it.
	 */
	private void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Reads the resource id that the shown drawable was created from, so "photo_17" gives 17.
	 */
	private int shownPhoto(AppActivity activity)
	{
		ImageView photo = activity.findViewById(R.id.imageView1);
		String name = app.getResources().getResourceEntryName(shadowOf(photo.getDrawable()).getCreatedFromResId());
		return Integer.parseInt(name.substring("photo_".length()));
	}

	/**
	 * Decodes the resource's top-left pixel. Tests compare it with pixels of written JPEGs to tell
	 * which photo was saved.
	 */
	private int photoColour(int photo)
	{
		int id = app.getResources().getIdentifier("photo_" + photo, "drawable", app.getPackageName());
		return BitmapFactory.decodeResource(app.getResources(), id).getPixel(0, 0);
	}

	/**
	 * Compares only the low three bytes (blue, green and red) and ignores alpha, allowing each
	 * channel to differ by under 8 for JPEG loss. For example, 0x102030 against 0x142535 differs
	 * by 4, 5 and 5, so it passes.
	 */
	private static void assertColourNear(int expected, int actual)
	{
		for (int shift = 0; shift < 24; shift += 8)
			assertTrue(Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 8);
	}

	/**
	 * ShadowLog keeps the android.util.Log calls, so logged messages stand in for calls into the
	 * ad and analytics classes.
	 */
	private List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	private SharedPreferences rater()
	{
		return app.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	@Test
	public void launchOnPhoneIsFullScreenShowsAPhotoAndCountsTheLaunch()
	{
		AppActivity activity = launch();

		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		int photo = shownPhoto(activity);
		// The app has photos 1 through 73.
		assertTrue(photo >= 1 && photo <= 73);
		assertEquals(1, rater().getLong("launch_count", 0));
	}

	@Test
	@Config(qualifiers = "large")
	public void launchOnTabletKeepsTheTitle()
	{
		AppActivity activity = launch();

		assertFalse(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void nextShowsTheFollowingPhotoAndWrapsAfterTheLast()
	{
		AppActivity activity = launch();

		boolean wrapped = false;
		// From any starting photo, 73 clicks visit every photo once, so one step must start from
		// 73. That step expects 73 % 73 + 1 = 1, which checks the wrap.
		for (int i = 0; i < 73; i++)
		{
			int before = shownPhoto(activity);
			activity.findViewById(R.id.btnNext).performClick();
			assertEquals(before % 73 + 1, shownPhoto(activity));
			wrapped |= before == 73;
		}
		assertTrue(wrapped);
	}

	@Test
	public void prevReturnsThroughTheHistoryThenShowsARandomPhoto()
	{
		AppActivity activity = launch();
		int first = shownPhoto(activity);
		activity.findViewById(R.id.btnNext).performClick();
		activity.findViewById(R.id.btnNext).performClick();

		// Prev walks the history back in reverse order: first the second photo, then the first.
		activity.findViewById(R.id.btnPrev).performClick();
		assertEquals(first % 73 + 1, shownPhoto(activity));
		activity.findViewById(R.id.btnPrev).performClick();
		assertEquals(first, shownPhoto(activity));

		// The history is empty now
		activity.findViewById(R.id.btnPrev).performClick();
		int random = shownPhoto(activity);
		assertTrue(random >= 1 && random <= 73);
		// Next continues from the random photo, not from the history.
		activity.findViewById(R.id.btnNext).performClick();
		assertEquals(random % 73 + 1, shownPhoto(activity));
	}

	@Test
	public void setAsWallpaperCoversTheDisplay()
	{
		AppActivity activity = launch();
		WallpaperManager wallpapers = WallpaperManager.getInstance(app);

		activity.findViewById(R.id.btnShare).performClick();
		// The toast shows at once, but the bitmap is stored only after the looper has run for 100
		// ms.
		assertEquals("The Wallpaper has been updated", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
		idle(100);
		Bitmap wallpaper = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// 60x80 photos on the 320x470 display: the height's scale wins
		assertEquals(352, wallpaper.getWidth());
		assertEquals(470, wallpaper.getHeight());

		shadowOf(activity).clickMenuItem(R.id.menu_item_set_as_wallpaper);
		idle(100);
		// The menu item stores a new bitmap object, not the one set by the button.
		assertNotSame(wallpaper, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void saveToSdWritesTheShownPhoto()
	{
		AppActivity activity = launch();
		int photo = shownPhoto(activity);
		// The name is the package's last segment, then "_photo_", the number and ".jpg".
		File file = new File(sdcard, "resident_evil_wallpapers_hd_photo_" + photo + ".jpg");

		shadowOf(activity).clickMenuItem(R.id.menu_item_save_to_sd);
		assertFalse(file.exists());
		idle(100);

		// Samples the centre (30, 40) of the 60x80 photo.
		assertColourNear(photoColour(photo), BitmapFactory.decodeFile(file.getPath()).getPixel(30, 40));
		assertEquals("Saved to SD card \"" + file.getName() + "\"", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveAllToSdReplacesTheFolderWithEveryPhoto() throws Exception
	{
		// A stale subfolder inside the target folder shows that save-all removes old content.
		File folder = new File(sdcard, "resident_evil_wallpapers_hd");
		File old = new File(folder, "old/photo_1.jpg");
		old.getParentFile().mkdirs();
		old.createNewFile();
		final List<Runnable> background = new ArrayList<Runnable>();
		// Background work is kept in the list instead of running, so the progress dialog can be
		// checked while the save is still pending.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		AppActivity activity = launch();

		shadowOf(activity).clickMenuItem(R.id.menu_item_save_all_to_sd);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(73, dialog.getMax());
		// Runs the captured background work, then idle(0) delivers its completion to the main
		// thread, which closes the dialog and shows the toast.
		background.get(0).run();
		idle(0);

		assertFalse(dialog.isShowing());
		assertFalse(old.getParentFile().exists());
		// Exactly 73 entries remain, so the old subfolder is gone.
		assertEquals(73, folder.list().length);
		assertColourNear(photoColour(73), BitmapFactory.decodeFile(new File(folder, "photo_73.jpg").getPath()).getPixel(0, 0));
		assertEquals("Images saved to \"resident_evil_wallpapers_hd\" folder on SD card", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingSaveAllCancelsTheTask()
	{
		final List<Runnable> background = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		AppActivity activity = launch();

		shadowOf(activity).clickMenuItem(R.id.menu_item_save_all_to_sd);
		// Cancelling before the background work runs means that work writes no folder and shows no
		// toast.
		ShadowDialog.getLatestDialog().cancel();
		idle(0);
		background.get(0).run();
		idle(0);

		assertFalse(new File(sdcard, "resident_evil_wallpapers_hd").exists());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheShownPhotoThroughAChooser()
	{
		AppActivity activity = launch();

		shadowOf(activity).clickMenuItem(R.id.menu_item_share);

		// The first started intent is the chooser, and it wraps the send intent in EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream Uri is a file path under sdcard, so decoding it shows which photo was shared.
		assertColourNear(photoColour(shownPhoto(activity)), BitmapFactory.decodeFile(image.getPath()).getPixel(0, 0));
	}

	@Test
	public void topAppsShowsWhenOnlineAndOpensTheAppWall()
	{
		AppActivity activity = launch();

		activity.openOptionsMenu();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertTrue(menu.findItem(R.id.menu_item_top_apps).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menu_item_top_apps);

		assertTrue(logs("Airpush").contains("startAppWall"));
	}

	@Test
	public void adsStartTwoHundredMillisecondsAfterStart()
	{
		// Stopping at start, without resume, shows the ads depend on start. idle(199) and then
		// idle(1) pin the delay at exactly 200 ms.
		Robolectric.buildActivity(AppActivity.class).create().start();
		idle(199);
		assertFalse(logs("Airpush").contains("startIconAd"));

		idle(1);
		assertTrue(logs("Airpush").contains("startPushNotification test=false"));
		assertTrue(logs("Airpush").contains("startIconAd"));
	}

	@Test
	public void offlineMakesNoAdsAndHidesTopApps()
	{
		// A null active network makes Utils.checkIntenetConnection return false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppActivity activity = launch();
		idle(200);

		activity.openOptionsMenu();
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_item_top_apps).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menu_item_top_apps);
		// An empty log, without even the "created for" line, shows that no Airpush object was
		// made.
		assertTrue(logs("Airpush").isEmpty());
	}

	@Test
	public void analyticsSeesStartsStopsAndClicks()
	{
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		controller.get().findViewById(R.id.btnNext).performClick();
		// Pause then stop reaches TrackedActivity.onStop, which logs the third line.
		controller.pause().stop();

		List<String> tracked = logs("EasyTracker");
		assertEquals("activityStart AppActivity", tracked.get(0));
		// The event line is category, action, label and value joined by slashes, and here the
		// label and value are null.
		assertEquals("trackEvent Clicks/MainActivityClicks/btnNext/null", tracked.get(1));
		assertEquals("activityStop AppActivity", tracked.get(2));
	}

	/**
	 * Launch adds one to the seeded count. The extra second makes sure the full number of days has
	 * passed when app_launched reads the clock, so (6, 3) becomes 7 launches, 3 days and 1 second.
	 */
	private void launchedBefore(long launches, long days)
	{
		rater().edit().putLong("launch_count", launches)
			.putLong("date_firstlaunch", System.currentTimeMillis() - days * DateUtils.DAY_IN_MILLIS - 1000).commit();
	}

	/**
	 * Returns null unless launching created a new AlertDialog, found by comparing object identity
	 * with the dialog from before.
	 */
	private AlertDialog launchForPrompt()
	{
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		launch();
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest == before ? null : latest;
	}

	@Test
	public void ratePromptOpensTheStorePage()
	{
		launchedBefore(6, 3);
		AlertDialog prompt = launchForPrompt();

		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's listener runs through a posted message, so the looper must idle before the
		// store intent is recorded.
		idle(0);

		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=photo.resident_evil_wallpapers_hd", store.getDataString());
	}

	@Test
	public void ratePromptWaitsForBothLaunchesAndDays()
	{
		// 6 launches falls one short, 7 launches with about 2 days falls short of the three days,
		// and only 7 launches with 3 days prompts.
		launchedBefore(5, 3);
		assertNull(launchForPrompt());
		launchedBefore(6, 2);
		assertNull(launchForPrompt());
		launchedBefore(6, 3);
		assertNotNull(launchForPrompt());
	}

	@Test
	public void ratePromptNeverAgainStopsIt()
	{
		launchedBefore(6, 3);
		// The negative button calls neverAgain, so the next launch returns at the dontshowagain
		// check even after the counts are seeded again.
		launchForPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);

		launchedBefore(6, 3);
		assertNull(launchForPrompt());
	}
}
