/*
 * Saves the bitmap under the external storage root as the package's last segment plus
 * "_share.jpg", which overwrites the previous share, and offers that file as an image/jpeg
 * ACTION_SEND through a chooser.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class Share
{
	/**
	 * Writes the image to external storage and offers it to other apps through a chooser.
	 */
	public static void shareImage(Context context, Activity activity, Bitmap bitmap)
	{
		// The context only names the file. The chooser is started from the activity.
		File file = Utils.saveBitmapToSD(context, bitmap, Utils.getExtention(context.getPackageName()) + "_share.jpg");

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		activity.startActivity(Intent.createChooser(intent, "Share image"));
	}
}
