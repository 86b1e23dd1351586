package photo.resident_evil_wallpapers_hd;

/** 
* Automatically generated file. DO NOT MODIFY 
*/
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
