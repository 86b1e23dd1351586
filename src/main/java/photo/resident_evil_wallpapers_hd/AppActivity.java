/*
 * Shows one bundled drawable at a time, chosen from those named with the "photo_" prefix and a
 * number, with the number range 1..max found by reflection over R.drawable in onCreate. Next
 * pushes the current number onto an undo stack before advancing with wrap-around, and Prev pops
 * that stack or falls back to a random number. The share button and a menu item set the current
 * photo as the wallpaper, scaled to cover the display. Other menu items save the current photo or
 * all photos to external storage, or share it. The ad SDK starts in onStart only if connectivity
 * was detected once in onCreate.
 */
package photo.resident_evil_wallpapers_hd;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.airpush.android.Airpush;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import utils.AppRater;
import utils.Share;
import utils.TrackedActivity;
import utils.Utils;

public class AppActivity extends TrackedActivity implements View.OnClickListener
{
	/**
	 * Application context, stored statically so the delayed runnables and the background task can
	 * use it for toasts and file writes.
	 */
	private static Context context;
	private final String prefix = "photo_";
	/**
	 * Stack of previously shown photo numbers: Next pushes and Prev pops.
	 */
	private ArrayList<Integer> undoId;
	public static boolean internetOn;
	/**
	 * Current photo number, kept within imageMinId..imageMaxId by the id helpers.
	 */
	private int imageId = 1;
	private int imageMaxId = 1;
	private int imageMinId = 1;
	private ImageView photoView;
	private Button btnPrev;
	private Button btnNext;
	private ImageView btnShare;
	public String PACKAGE_NAME;
	public String appShortName;
	
	private Airpush airpush;
	
	/**
	 * Held in a field so the progress dialog's cancel listener can cancel the running save-all
	 * task.
	 */
	private AsyncTask<Object, Integer, Object> task;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, so the fullscreen, untitled window
		// for non-tablets is set up here first.
		if(!isTablet())
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.main);
		setDisplayElements();

		context = getApplicationContext();
		this.PACKAGE_NAME = context.getPackageName();
		this.appShortName = Utils.getExtention(PACKAGE_NAME);
		
		undoId = new ArrayList<Integer>();
		internetOn = Utils.checkIntenetConnection(context);
		
		// Must be set before onStart calls start(), because getRandomId draws from
		// imageMinId..imageMaxId.
		imageMaxId = findMaxId();
		
		AppRater.app_launched(this);
	}


	/**
	 * Takes the highest number among drawables named prefix plus number; for example,
	 * photo_1..photo_12 gives 12. Any drawable starting with the prefix must end in a decimal
	 * integer, or parseInt throws. Numbers between 1 and the max are expected to exist.
	 */
	private int findMaxId() 
	{
		int maxId = 1;
		Field[]fields = R.drawable.class.getFields();
		for(Field field : fields)
		{
			String name = field.getName();
			if(name.startsWith(prefix))
				maxId = Math.max(maxId, Integer.parseInt(name.substring(prefix.length())));
		}
		return maxId;
	}
	

	private void initAirpush()
	{
		airpush = new Airpush(getApplicationContext());

        final Handler handler = new Handler();
        // Starts the push notification and icon ads 200 ms later on the main thread's looper.
        handler.postDelayed(new Runnable() 
        {
            @Override
            public void run() 
            {
            	airpush.startPushNotification(false);
            	airpush.startIconAd();
            }
        }, 200);
	}
	
	
    @Override
	protected void onStart()
	{
		super.onStart();
		
		// Runs on every onStart, so each return to the foreground shows a new random photo and,
		// when online, creates a new Airpush instance.
		start();
		
		if(internetOn)
		{
			initAirpush();
		}
	}
	
	private void setDisplayElements()
	{
		photoView = findViewById(R.id.imageView1);

		btnNext = findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);

		btnPrev = findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(this);

		btnShare = findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);
	}
	
	
	private void start()
	{
		setPhoto(getRandomId());
	}
	
	
	/**
	 * Wraps past the end; with max 5, the number 5 becomes 6 and then resets to 1.
	 */
	private int getNextId()
	{
		imageId++;
		if(imageId > imageMaxId)
		{
			imageId = imageMinId;
		}
		return imageId;
	}
	
	
	/**
	 * Wraps below the start; with min 1, the number 1 becomes 0 and then resets to imageMaxId.
	 */
	private int getPrevId()
	{
		imageId--;
		if(imageId < imageMinId)
		{
			imageId = imageMaxId;
		}
		return imageId;
	}
	
	private int getRandomId()
	{
		// Math.random() is in [0,1), so the product with the count (max-min+1) truncates to
		// 0..count-1. With min 1, max 5 and a random value of 0.99: 4.95 truncates to 4, plus 1
		// gives 5.
		imageId = imageMinId + (int)(Math.random()* ((imageMaxId - imageMinId) + 1));
		return imageId;
	}
	
	
	private int getResourceIdByPhotoId(int photoId)
	{
		// getIdentifier returns 0 when no drawable has this name; getDrawable then fails for that
		// id.
		return getResources().getIdentifier("drawable/" + prefix + photoId, null, PACKAGE_NAME);	
	}
	

	private void setPhoto(int imageId)
	{
		// Requests a collection before decoding the next full-size drawable.
		System.gc();
		int imageResource = getResourceIdByPhotoId(imageId);
		Drawable image = getResources().getDrawable(imageResource);
		photoView.setImageDrawable(image);
	}

	
	public void onClick(View v) 
	{	
		int imageId;
		// The local imageId uses -1 to mean that the shown photo does not change; the field
		// this.imageId is the current photo.
		switch (v.getId()) 
		{
			case R.id.btnPrev:
				imageId = getUndoId();
				EasyTracker.getTracker().trackEvent("Clicks", "MainActivityClicks", "btnPrev", null);
				break;

			case R.id.btnNext:
				// The current number is pushed before getNextId changes it, so a later Prev
				// returns to it.
				undoIdAdd(this.imageId);
				imageId = getNextId();
				EasyTracker.getTracker().trackEvent("Clicks", "MainActivityClicks", "btnNext", null);
				break;

			case R.id.btnShare:
				setAsWallpaper();
				imageId = -1;
				break;

			default:
				imageId = -1;
				break;
		}
		
		if(imageId != -1)
		{
			setPhoto(imageId);
		}
	}
	

	/**
	 * Pops the most recent number and makes it current; with an empty stack it picks a random
	 * number, which getRandomId also stores as current.
	 */
	public int getUndoId()
	{
		int id;
		
		if (undoId.size() > 0)
		{
			id = undoId.remove(undoId.size() - 1);
			imageId = id;
		} 
		else
		{
			id = getRandomId();
		}
		
		return id;
	}
	

	private void undoIdAdd(int id)
	{
		undoId.add(id);
	}

	
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.main_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{		
		switch (item.getItemId()) 
		{			
			case R.id.menu_item_set_as_wallpaper:
				setAsWallpaper();
				break;
				
			case R.id.menu_item_save_to_sd:
				final Handler handler = new Handler();
				
		        // Runs 100 ms later on the UI thread, so decoding and writing happen there.
		        // imageId is read when the runnable runs, not when the item was selected.
		        handler.postDelayed(new Runnable() 
		        {
		            @Override
		            public void run() 
		            {
		            	// For example, short name "abc" and photo 3 give "abc_photo_3.jpg", since
		            	// getPhotoName returns the resource entry name.
		            	String fileName = appShortName + "_"+ 
		            					  getPhotoName(imageId) + ".jpg";
		            	
		            	Utils.saveBitmapToSD(context, getPhotoBitmap(imageId), fileName);
	            		Utils.showToast(context, "Saved to SD card \"" + fileName + "\"", Toast.LENGTH_LONG);
		            	
		            	EasyTracker.getTracker().trackEvent("SaveToSD", PACKAGE_NAME, "i" + imageId, null);
		            }
		        }, 100);
				break;

			case R.id.menu_item_save_all_to_sd:
				saveBitmapsToSD(appShortName, prefix);
				EasyTracker.getTracker().trackEvent("Clicks", "MainActivityClicks", "SaveAllToSD", null);
				break;
				
			case R.id.menu_item_share:
				Share.shareImage(context, this, getPhotoBitmap(imageId));
				EasyTracker.getTracker().trackEvent("Clicks", "MainActivityClicks", "btnMenuShare", null);
				break;
				
			case R.id.menu_item_top_apps:
				if(airpush != null)
				{
					airpush.startAppWall();
					EasyTracker.getTracker().trackEvent("Clicks", "MainActivityClicks", "btnMenuTopApps", null);
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Replaces the folder named appName on external storage with one JPEG per photo number,
	 * showing progress in a horizontal dialog whose max is the photo count.
	 */
	private void saveBitmapsToSD(final String appName, final String prefix)
	{
		final int range = imageMaxId - imageMinId + 1;
		
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Saving...");
		progressDialog.setMessage("Please wait");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(range);
		progressDialog.setCancelable(true);
		
		task = new AsyncTask<Object, Integer, Object>() 
		{
			@Override
			protected void onPreExecute()
			{	
				super.onPreExecute();
				
				progressDialog.show();
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog) 
					{
						// Cleared after the first cancel, so a second cancel callback does
						// nothing.
						if(task != null)
						{
							task.cancel(true);
							task  = null;
						}
					}
				});
			}
			
			@Override
			protected Object doInBackground(Object... params) 
			{	
				File sdcard = Environment.getExternalStorageDirectory();

				File dir = new File(sdcard.toString() + "/" + appName);

				// Delete the old directory if exists
				if (dir.exists())
					Utils.deleteFolderRecursive(dir);

				// Create the directory
				dir.mkdirs();

				// isCancelled is checked before each image, so a cancel stops after the image
				// being written. A cancelled AsyncTask calls onCancelled instead of onPostExecute,
				// so the dialog dismiss and toast are skipped.
				for (int index = imageMinId; index <= imageMaxId && !isCancelled(); index++) {
					Utils.saveBitmapToSD(context, getPhotoBitmap(index), appName +"/"+ prefix + index + ".jpg");

					// Publishes the photo number; with imageMinId at 1 this equals the count
					// saved, which matches the dialog max.
					publishProgress(index);
				}

				
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) 
			{
				super.onProgressUpdate(values);
				
				progressDialog.setProgress(values[0]);
			}
			
			@Override
			protected void onPostExecute(Object result) 
			{
				super.onPostExecute(result);
				progressDialog.dismiss();
				
				Utils.showToast(context, "Images saved to \"" + appName + "\" folder on SD card");
			}
		};
		
		task.execute();
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Shows the last item of the inflated menu only when online and the Airpush instance
		// exists.
		menu.getItem(menu.size() - 1).setVisible(internetOn && airpush != null);
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	private Bitmap getPhotoBitmap(int imageId)
	{	
		int imageResource = getResourceIdByPhotoId(imageId);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at the resource's stored pixel size with no density scaling, in 32-bit ARGB.
		options.inScaled = false;
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		return BitmapFactory.decodeResource(getResources(), imageResource, options);
	}
	

	private void setAsWallpaper()
	{
		// The toast appears before the delayed work runs, whatever its outcome.
		Utils.showToast(context, "The Wallpaper has been updated", Toast.LENGTH_LONG);
		
		final Handler handler = new Handler();
        handler.postDelayed(new Runnable() 
        {
            @Override
            public void run() 
            {
            	try 
            	{
					Bitmap bp = getPhotoBitmap(imageId);
			
					Display display = getWindowManager().getDefaultDisplay();
				
					double widthScale = ((double)display.getWidth())/bp.getWidth();
					double heightScale = ((double)display.getHeight())/bp.getHeight();
					// The larger ratio makes the bitmap cover the display in both directions. For
					// a 720x1280 display and a 1000x1000 photo: 0.72 and 1.28 give 1.28, so the
					// result is 1280x1280.
					double scale = Math.max(widthScale , heightScale);
					
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(bp, (int)(bp.getWidth()*scale), (int)(bp.getHeight()*scale), true);
					
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);				
					wallpaperManager.setBitmap(resizedBitmap);
					
					// Both bitmaps are recycled after setBitmap has used them.
					bp.recycle();
					resizedBitmap.recycle();
					
					EasyTracker.getTracker().trackEvent("SetAsWallpaper", PACKAGE_NAME, "i" + imageId, null);
				} 
            	catch (IOException e)  
            	{
            		Utils.showToast(context, "Fuck! Error setting wallpaper", Toast.LENGTH_LONG);
            		EasyTracker.getTracker().trackEvent("Clicks", "SetAsWallpaper", "SetAsWallpaperFail", null);
            		
	            	e.printStackTrace();
				}
            }
        }, 100);
		
	}
	
	
	private String getPhotoName(int imageId) 
	{
		int imageResourceId = getResourceIdByPhotoId(imageId);
		return getResources().getResourceEntryName(imageResourceId);
	}
	
	private boolean isTablet() 
	{
	    // The value comes from a boolean resource, so it follows the resource qualifiers chosen
	    // for the device.
	    return getResources().getBoolean(R.bool.isTablet);
	}
}
