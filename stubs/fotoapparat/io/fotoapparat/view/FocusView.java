/* Stand-in for Fotoapparat (not served by any registry): the view that shows where the camera focuses. */
package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows no focus mark and handles no taps, unlike Fotoapparat's.
 */
public class FocusView extends FrameLayout {
    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
