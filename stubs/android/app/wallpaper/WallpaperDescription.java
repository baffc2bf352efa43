package android.app.wallpaper;

/**
 * Stand-in for the host type android.app.wallpaper.WallpaperDescription (SDK 36), which
 * Robolectric's wallpaper shadow names on SDK 35; without it WallpaperManager cannot load.
 */
public class WallpaperDescription {
}
