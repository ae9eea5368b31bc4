/*
 * Forwards app-wide foreground and background changes from ProcessLifecycleOwner to the
 * AdmobWaterfallAdManager instance.
 */
package ads.waterfall;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.tellerio.gamesdk.admanager.admobwaterfalladapter.AdmobWaterfallAdManager;

/**
 * 广告生命周期观察者
 *
 * 自动在应用前后台切换时通知广告管理器（用于 AdMob 瀑布流）。
 */
public final class AdLifecycleObserver implements DefaultLifecycleObserver {

    public AdLifecycleObserver() {
        // Lifecycle observers must be added on the main thread. Construction from any other thread
        // therefore posts the registration to the main looper, and it happens shortly after the
        // constructor returns.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            registerLifecycleObserver();
        } else {
            new Handler(Looper.getMainLooper()).post(this::registerLifecycleObserver);
        }
    }

    public final void registerLifecycleObserver() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public final void onPause(@NonNull LifecycleOwner owner) {
        // ProcessLifecycleOwner reports pause for the whole process, not per activity, so this
        // fires when the app as a whole leaves the foreground.
        AdmobWaterfallAdManager.getInstance().onPause();
    }

    @Override
    public final void onResume(@NonNull LifecycleOwner owner) {
        AdmobWaterfallAdManager.getInstance().onResume();
    }
}
