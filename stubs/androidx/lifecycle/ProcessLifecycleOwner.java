/*
 * Stand-in for ProcessLifecycleOwner (lifecycle-process is served only as an AAR with AAR
 * dependencies): the app's lifecycle, resumed while any of its activities is resumed and paused
 * when the last one pauses, reported to DefaultLifecycleObservers. It follows the activities
 * through the Application that the platform reports as current.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner instance = new ProcessLifecycleOwner();

    private final List<LifecycleObserver> observers = new CopyOnWriteArrayList<>();
    private Lifecycle.State state = Lifecycle.State.CREATED;
    private int resumedActivities;
    private Application trackedApp;

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            // Unlike the library, this adds no replay of the current state to a new observer, and
            // the activities are followed only from the first added observer on.
            observers.add(observer);
            track();
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public Lifecycle.State getCurrentState() {
            return state;
        }
    };

    public static LifecycleOwner get() {
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    private synchronized void track() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != trackedApp) {
                app.registerActivityLifecycleCallbacks(new Callbacks());
                trackedApp = app;
                resumedActivities = 0;
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            android.util.Log.e("ProcessLifecycleOwner", "cannot follow the app's activities", e);
        }
    }

    private class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            if (resumedActivities++ == 0) {
                state = Lifecycle.State.RESUMED;
                for (LifecycleObserver observer : observers) {
                    // Other observer kinds, such as LifecycleEventObserver, get nothing here,
                    // unlike the library.
                    if (observer instanceof DefaultLifecycleObserver) ((DefaultLifecycleObserver) observer).onResume(instance);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Following may start while an activity is resumed: its pause still pauses the app.
            resumedActivities = Math.max(0, resumedActivities - 1);
            // Pauses at once; the library waits a short delay after the last pause, so a
            // configuration change does not pause the app.
            if (resumedActivities == 0) {
                state = Lifecycle.State.STARTED;
                for (LifecycleObserver observer : observers) {
                    if (observer instanceof DefaultLifecycleObserver) ((DefaultLifecycleObserver) observer).onPause(instance);
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
