/*
 * Finds the launcher activity through the package manager instead of naming AppActivity, runs it
 * through create, start, resume and visible, and runs the tasks already due on the main looper. It
 * prints the resource name of the shown photo, then draws the decor view into an ARGB bitmap and
 * writes it as a PNG under target. Native graphics mode makes that drawing produce real pixels.
 */
package photo.resident_evil_wallpapers_hd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as a phone's launcher does: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
	@Test
	public void launch() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// This is the same intent a launcher would use. It is null if the manifest declares no
		// launcher activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).create().start().resume().visible().get();
		// idle runs only tasks that are due now, so work posted with a delay, such as the 200 ms
		// ad start, does not run.
		shadowOf(activity.getMainLooper()).idle();

		ImageView photo = activity.findViewById(R.id.imageView1);
		int shown = shadowOf(photo.getDrawable()).getCreatedFromResId();
		System.out.println("Showing " + activity.getResources().getResourceEntryName(shown));

		View root = activity.getWindow().getDecorView();
		// The decor view has its size from layout after visible(), so the bitmap matches the
		// window.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The relative path resolves against the working directory, which is the project root
		// under Maven, so target must already exist.
		FileOutputStream out = new FileOutputStream("target/screenshot.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/screenshot.png");
	}
}
