// Robolectric workaround, not app code: Robolectric 4.18.1's wallpaper shadow names this SDK 36
// class, which SDK 35's android-all lacks; an empty class of the name lets WallpaperManager load.
package android.app.wallpaper;

/**
 * Has no members, because only the class name must resolve when the shadow loads.
 */
public class WallpaperDescription
{
}
