// Stand-in for androidx.appcompat's AppCompatImageView (served only by Google's repository, which
// this build does not reach): a plain ImageView with the two constructors the SDK calls.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {
    public AppCompatImageView(Context context) {
        super(context);
    }

    /**
     * Attributes such as app:srcCompat and tint are not read here, unlike androidx.
     */
    public AppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
