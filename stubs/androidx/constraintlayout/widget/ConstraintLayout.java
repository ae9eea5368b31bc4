/*
 * Stand-in for ConstraintLayout (served only as an AAR with AAR dependencies): a plain
 * FrameLayout, enough for the ad layouts that use it as a container.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
