/*
 * Looks up a drawable by name in the app's own package and returns 0 when there is none.
 */
package com.fendabex.adiscope.util;

import android.content.Context;

public class ResId {
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
