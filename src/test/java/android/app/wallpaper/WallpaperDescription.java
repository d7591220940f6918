package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, which android-all 35 lacks, so
 * WallpaperManager can't load under SDK 35 without it. Tests and the start command only.
 */
public final class WallpaperDescription {
}
