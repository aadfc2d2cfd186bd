package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.fendabex.adiscope.core.session.SessionManager;
import com.fendabex.adiscope.sdk.R;
import com.fendabex.adiscope.util.ResId;

/**
 * ImageView that clips its content to a rounded background drawable.
 * The drawable used depends on whether offerwall V2 is enabled.
 */
public class RoundedImageView extends AppCompatImageView {
    public RoundedImageView(Context context) {
        super(context);
        setRoundedCorner(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRoundedCorner(context);
    }

    /**
     * Applies the rounded background for the current offerwall version and clips to its outline.
     */
    private void setRoundedCorner(Context context){
        // The version is read once, when the view is built; views built earlier keep their old
        // background if the session setting changes later.
        if(SessionManager.getInstance().isOfferwallV2()){
            // The cast throws ClassCastException unless this resource is a gradient shape
            // drawable.
            GradientDrawable drawable = (GradientDrawable) context.getDrawable(R.drawable.nps_bg_offerwall_round_img_back);
            setBackground(drawable);
            // Clipping follows the background's outline, so the image's corners are cut to the
            // drawable's rounding.
            setClipToOutline(true);
        }else {
            GradientDrawable drawable = (GradientDrawable) context.getDrawable(ResId.getDrawableId(context, "nps_bg_rounding"));
            setBackground(drawable);
            setClipToOutline(true);
        }
    }

}
