/*
 * Contract for starting an ad event, whose listener hears of its opening, closing or failure.
 */
package com.fendabex.adiscope.adevent;

import android.app.Activity;

public interface AdEvent {
    void setAdEventListener(AdEventListener listener);

    /** False when the event can't be started. */
    boolean show(Activity activity, String unitId);
}
