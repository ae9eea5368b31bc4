package ads.waterfall;

import android.view.animation.Animation;

import com.tellerio.gamesdk.admanager.admobwaterfalladapter.NativeOpenView;

/**
 * Each time the listened animation ends, the stored animation is started on view.callToActionButton.
 * Nothing happens on start or repeat.
 */
public final class OpenViewAnimListener implements Animation.AnimationListener {
    public final NativeOpenView view;
    public final Animation animation;

    public OpenViewAnimListener(NativeOpenView view, Animation animation) {
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        view.callToActionButton.startAnimation(animation);
    }
    @Override
    public void onAnimationRepeat(Animation anim) {
    }
    @Override
    public void onAnimationStart(Animation anim) {
    }
}
