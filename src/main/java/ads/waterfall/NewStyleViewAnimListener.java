package ads.waterfall;

import android.view.animation.Animation;

import com.tellerio.gamesdk.admanager.admobwaterfalladapter.NativeOpenNewStyleView;

/**
 * Each time the listened animation ends, the stored animation is started on view.callToActionView.
 * Nothing happens on start or repeat.
 */
public final class NewStyleViewAnimListener implements Animation.AnimationListener {
    public final NativeOpenNewStyleView view;
    public final Animation animation;

    public NewStyleViewAnimListener(NativeOpenNewStyleView view, Animation animation) {
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        view.callToActionView.startAnimation(animation);
    }
    @Override
    public void onAnimationRepeat(Animation anim) {
    }
    @Override
    public void onAnimationStart(Animation anim) {
    }
}
