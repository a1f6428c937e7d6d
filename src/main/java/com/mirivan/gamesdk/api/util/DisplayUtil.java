/*
 * Density is 1 until setDensity runs, so earlier conversions return dp unchanged.
 */
package com.mirivan.gamesdk.api.util;

/**
 * Screen metrics stored by the screens' initDisplay, and dp to pixel conversion with them.
 */
public class DisplayUtil {
    private static float density = 1.0f;
    private static float scaledDensity = 1.0f;
    public static int Winwidth;
    public static int Winheight;

    public static void setDensity(float d) {
        density = d;
    }

    public static void setScaledDensity(float d) {
        scaledDensity = d;
    }

    public static void setWinSize(int width, int height) {
        Winwidth = width;
        Winheight = height;
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dp * density + 0.5f);
    }
}
