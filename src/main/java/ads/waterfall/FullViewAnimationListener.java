/*
 * Chains an animation onto a full native view's call-to-action view: each animation end reported
 * here starts the stored animation on that view. When listening to the stored animation itself,
 * this makes it repeat without end.
 */
package ads.waterfall;

import android.view.animation.Animation;

import com.tellerio.gamesdk.admanager.admobwaterfalladapter.NativeFullView;

public final class FullViewAnimationListener implements Animation.AnimationListener {
    public final NativeFullView fullView;
    public final Animation animation;

    public FullViewAnimationListener(NativeFullView fullView, Animation animation) {
        this.fullView = fullView;
        this.animation = animation;
    }

    @Override
    public final void onAnimationStart(Animation anim) {
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        fullView.callToActionView.startAnimation(animation);
    }

    @Override
    public final void onAnimationRepeat(Animation anim) {
    }
}
