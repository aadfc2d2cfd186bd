/*
 * Checks that a RoundedImageView clips to its outline and takes its GradientDrawable background
 * colour from the media the SDK was last initialized with. The default media gives one colour, and
 * reinitializing with the offerwall-v2 media gives another.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;

import com.fendabex.adiscope.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundedImageViewTest {
    /**
     * Reads the default colour of the background's ColorStateList; the cast fails the test if the
     * background is not a GradientDrawable.
     */
    private static int backgroundColor(RoundedImageView view) {
        assertTrue(view.getClipToOutline());
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void backgroundFollowsTheOfferwallVersion() {
        Activity activity = TestHost.activity();
        assertTrue(TestHost.initialize(activity, TestHost.MEDIA_ID, TestHost.SECRET));
        assertEquals(0xFFE0E0E0, backgroundColor(new RoundedImageView(activity)));

        // The second view is built after reinitializing on the same activity and uses the
        // two-argument constructor, so both constructors are covered.
        assertTrue(TestHost.initialize(activity, TestHost.OFFERWALL_V2_MEDIA_ID, TestHost.SECRET));
        assertEquals(0xFF3F51B5, backgroundColor(new RoundedImageView(activity, null)));
    }
}
