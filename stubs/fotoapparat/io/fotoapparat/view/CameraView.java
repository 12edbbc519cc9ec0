/* Stand-in for Fotoapparat (not served by any registry): the view that holds the camera preview. */
package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain layout that draws no preview, unlike Fotoapparat's.
 */
public class CameraView extends FrameLayout {
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
