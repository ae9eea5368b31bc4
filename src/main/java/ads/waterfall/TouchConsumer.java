/*
 * Returns true for every touch event, so the view consumes all touches and its own touch and click
 * handling does not run.
 */
package ads.waterfall;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumer implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
