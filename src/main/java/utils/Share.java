package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class Share
{
	/**
	 * Writes the image to external storage and offers it to other apps through a chooser.
	 */
	public static void shareImage(Context context, Activity activity, Bitmap bitmap)
	{
		String fileName = Utils.getExtention(context.getPackageName()) + "_share.jpg";
		Utils.saveBitmapToSD(context, bitmap, fileName);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName)));
		activity.startActivity(Intent.createChooser(intent, "Share image"));
	}
}
