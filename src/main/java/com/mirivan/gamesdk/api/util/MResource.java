/*
 * Looks names up in the running app's own package, so SDK resources must be merged into the host
 * app. Android returns 0 for a name that does not exist.
 */
package com.mirivan.gamesdk.api.util;

import android.content.Context;

/**
 * Resource ids by name, so the SDK needs no R class of the host app.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getIdByName(context, "string", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdByName(context, "drawable", name);
    }

    public static int getStyleId(Context context, String name) {
        return getIdByName(context, "style", name);
    }
}
