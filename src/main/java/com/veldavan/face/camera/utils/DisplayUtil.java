package com.veldavan.face.camera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Point getScreenMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The long side over the short side of the screen.
     */
    public static double getScreenRate(Context context) {
        Point size = getScreenMetrics(context);
        return (double) Math.max(size.x, size.y) / Math.min(size.x, size.y);
    }

    /**
     * The navigation bar's height: what the real display has beyond the usable one.
     */
    public static int getRealNavigationBarHeight(Activity activity) {
        DisplayMetrics usable = new DisplayMetrics();
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        return real.heightPixels - usable.heightPixels;
    }

    /**
     * A screen with both sides of at least 600dp counts as an unfolded foldable.
     */
    public static boolean isUnFold(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return Math.min(configuration.screenWidthDp, configuration.screenHeightDp) >= 600;
    }

    /**
     * The model whose configuration changes are reported only on a fold change.
     */
    public static boolean isPGU110() {
        return "PGU110".equalsIgnoreCase(Build.MODEL);
    }

    /**
     * Lays the screen under a transparent status bar, with dark icons when asked.
     */
    public static void fixDTFStatusBar(Window window, boolean darkIcons) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        if (darkIcons) {
            window.getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
