/*
 * Static helpers used across the app: file naming from the package, a connectivity check, JPEG
 * saving to external storage, toasts, and recursive deletion. None of them keep state.
 * saveBitmapToSD builds its path from the external storage root, and callers such as Share pass a
 * name made with getExtention.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils
{
	/**
	 * What follows the last dot, for example "resident_evil_wallpapers_hd" of this package.
	 */
	public static String getExtention(String name)
	{
		// With no dot, lastIndexOf gives -1, so the whole string is returned. For example,
		// "photo.resident_evil_wallpapers_hd" gives "resident_evil_wallpapers_hd".
		return name.substring(name.lastIndexOf('.') + 1);
	}


	public static boolean checkIntenetConnection(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as offline.
		return info != null && info.isConnected();
	}


	/**
	 * Writes the bitmap as a JPEG at path under the external storage root. The path may hold
	 * folders; missing ones are made. Returns the file.
	 */
	public static File saveBitmapToSD(Context context, Bitmap bitmap, String path)
	{
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// mkdirs returns false when the folders already exist, so its result is not checked here.
		file.getParentFile().mkdirs();
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		catch (IOException e)
		{
			// An IOException is only printed, and the File is still returned.
			e.printStackTrace();
		}
		return file;
	}


	public static void showToast(Context context, String text, int duration)
	{
		Toast.makeText(context, text, duration).show();
	}


	public static void showToast(Context context, String text)
	{
		showToast(context, text, Toast.LENGTH_SHORT);
	}


	/**
	 * Deletes children before their folder, because File.delete removes only empty directories.
	 * listFiles gives null for a plain file or a missing path, so the same call also deletes a
	 * single file.
	 */
	public static void deleteFolderRecursive(File folder)
	{
		File[] files = folder.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				deleteFolderRecursive(file);
			}
		}
		folder.delete();
	}
}
