/*
 * The animation the ad views loop on their call to action.
 */
package waterfall.banner;

import com.tellerio.gamesdk.R;

public abstract class AnimResIds {
    public static final int OPEN_ANIM = R.anim.open_anim;
}
