/*
 * Shows one bottom banner slot in an Activity's content view, which holds either a native ad bound
 * into an inflated layout or a standard AdView, and feeds it from a waterfall of ad entries. Loads
 * start through WaterfallHelper, or through AdmobWaterfallAdManager when no helper is set. The
 * listeners report results to onAdLoadSuccess and onAdLoadFailure, and these keep only the
 * highest-priority loaded ad in pendingAd. showBannerAd and the ticks of a DisplayTimer move that
 * ad onto the screen. onPause and onResume hide and restore the banner without destroying it,
 * while cleanup destroys every ad and resets the shared flags (showing, paused, currentAdType,
 * loadingInProgress). Entry points that touch views re-post themselves to the main thread, and a
 * single-thread executor runs native loads and the bookkeeping after a display.
 */
package waterfall.banner;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.tellerio.gamesdk.R;
import com.tellerio.gamesdk.admanager.admobwaterfalladapter.AdmobWaterfallAdManager;
import com.tellerio.gamesdk.admanager.admobwaterfalladapter.NativeBannerView;
import com.tellerio.gamesdk.core.ad.AdSdk;
import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.firebase.FirebaseManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ads.waterfall.AdEntry;
import ads.waterfall.AdTypeNames;
import ads.waterfall.DisplayCallback;
import ads.waterfall.DisplayTimer;
import ads.waterfall.AdHolder;
import ads.waterfall.LogHelper;
import ads.waterfall.NativeAdLoadedListener;
import ads.waterfall.NativeAdWrapper;
import ads.waterfall.NativeBannerAdListener;
import ads.waterfall.StandardBannerAdListener;
import ads.waterfall.WaterfallHelper;

/**
 * Waterfall banner ad manager with lifecycle handling and a display timer.
 */
public final class WaterfallBannerManager {
    /**
     * TIMER_TAG is used for the timer stop and start lines that this class logs inline on the
     * DisplayTimer's behalf.
     */
    private static final String TAG = "AdSdk-WaterFall-Banner";
    private static final String TIMER_TAG = "AdSdk-BannerDispTimer";
    /**
     * Read once, when the class loads. It gates only the verbose debug logs; errors and the
     * removal-mode messages are logged without it.
     */
    public static final boolean showLog = BaseSdk.isNeedShowLog();

    /**
     * Both this and AD_TYPE_NATIVE equal 4, but they are compared against different things. This
     * one is passed to WaterfallHelper, while the AD_TYPE_* values are matched against entry.adType
     * and AdHolder.type. Do not swap them.
     */
    private static final int ADID_TYPE_BANNER = 4;
    private static final int AD_TYPE_NATIVE = 4;
    /**
     * Any entry.adType other than 4 or 5 is rejected by loadBannerAd.
     */
    private static final int AD_TYPE_STANDARD = 5;
    /**
     * Used when remote config returns zero or a negative value, which includes a missing key that
     * reads as 0.
     */
    private static final int DEFAULT_DISPLAY_INTERVAL_MS = 30000;

    /**
     * Every load, show and display path returns early while this is null, and runOnMainThread
     * drops work posted from a background thread while it is null.
     */
    public Activity activity = null;
    /**
     * Resolved lazily to android.R.id.content the first time a view has to be added or shown.
     */
    public FrameLayout container = null;
    public int retryCount = 0;

    /**
     * The pixel height of the banner on screen. mHeightInDp is always derived as pixels divided by
     * density, and both are reset to 0 when an ad is removed or destroyed.
     */
    public float mDisplayedAdViewHeight = 0f;
    public float mHeightInDp = 0f;
    /**
     * Must be set before a standard banner is created or displayed, because its width and height
     * size the AdView and the reported height.
     */
    public AdSize adSize = null;
    public float density = 1f;
    public float displayScale = 1f;
    public int screenWidth;

    /**
     * Records the visibility last requested, even when removal mode or pause stops the display.
     * onResume, onTimerFired and onAdLoadSuccess read it to decide whether to show anything.
     */
    public boolean showing;
    /**
     * Set by onPause and cleared by onResume or cleanup. While set, showBannerAd, loadBannerAd and
     * onTimerFired do nothing.
     */
    public boolean paused = false;

    /**
     * The AdView that is placed or shown. It stays in the container while hidden so that it can be
     * made visible again.
     */
    public AdView standardAdView = null;
    /**
     * The inflated native layout. It is created once and reused for each later native ad by
     * rebinding nativeAd.
     */
    public View nativeAdView = null;
    /**
     * The native ad that is bound to nativeAdView, which this class destroys before binding
     * another one.
     */
    public NativeAd nativeAd = null;
    /**
     * A native ad waiting to be bound. showNativeBannerView takes it into nativeAd and clears this
     * field.
     */
    public NativeAdWrapper nativeAdWrapper = null;

    private static final int CURRENT_AD_TYPE_NONE = 1;
    private static final int CURRENT_AD_TYPE_NATIVE = 2;
    private static final int CURRENT_AD_TYPE_STANDARD = 3;
    /**
     * Tells which kind of banner occupies the slot, visible or hidden. Hiding keeps the value, so
     * restorePreviousAd can make the same ad visible again; removal and cleanup set it back to
     * NONE.
     */
    public int currentAdType = CURRENT_AD_TYPE_NONE;
    /**
     * Set when an AdView is promoted from pendingAd. restorePreviousAd and handleShowBanner
     * require it before they re-show standardAdView.
     */
    public boolean standardAdShowing = false;

    /**
     * In the code shown, only native loads set this to true. It is cleared on success, on failure,
     * on pause and on resume, and the show paths skip startNextLoadingCycle while it is true.
     */
    public boolean loadingInProgress = false;
    /**
     * One worker thread runs native loads and the display callbacks in order. Those callbacks
     * write fields that the main thread also reads.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Waterfall helper instance
    public WaterfallHelper waterfallHelper;

    // Pending banner wrapper for priority-based display
    public AdHolder pendingAd = null;

    // Display timer for priority-based display
    public DisplayTimer displayTimer;
    /**
     * Cleared by cleanup so that a later initDisplayTimer builds a fresh timer.
     */
    public boolean timerInitialized = false;

    /**
     * Fields keep their declared defaults. activity, adSize, density and usually waterfallHelper
     * must be assigned before any load or show can work.
     */
    public WaterfallBannerManager() {
        AdmobWaterfallAdManager.getInstance().getBannerAdId();
    }

    /**
     * Starts the next load whatever the value of loadingInProgress, unlike the guarded calls in
     * handleShowBanner.
     */
    public static void onBannerImpression(WaterfallBannerManager mgr, String adSource) {
        if (showLog) {
            Log.d(TAG, "onAdImpressionTriggered: Triggering next loading cycle, adSource=" + adSource);
        }

        // Trigger next loading cycle via WaterfallHelper
        if (mgr.waterfallHelper != null) {
            // ADID_TYPE_BANNER selects the banner waterfall inside the helper; it is not compared
            // with entry.adType.
            mgr.waterfallHelper.loadNextAdAsync(ADID_TYPE_BANNER);
            if (showLog) {
                Log.d(TAG, "onAdImpressionTriggered: Triggered WaterfallHelper.loadNextAd(ADID_TYPE_BANNER)");
            }
        } else {
            // Fallback to legacy loading if WaterfallHelper not initialized
            if (showLog) {
                Log.d(TAG, "onAdImpressionTriggered: Falling back to legacy loading");
            }
            AdmobWaterfallAdManager.getInstance().loadBannerAd();
        }
    }

    /**
     * Initialize new components for priority-based display
     */
    public void initDisplayTimer() {
        // Runs only once until cleanup clears the flag, so repeated calls do not replace a running
        // timer.
        if (timerInitialized) {
            return;
        }

        // Read display interval from Firebase Remote Config
        int intervalMs = FirebaseManager.getIntRemoteConfig("BannerDisplayIntervalMs");
        // For example, a config value of 0 gives a 30000 ms interval, and a value of 15000 is used
        // as given.
        if (intervalMs <= 0) {
            intervalMs = DEFAULT_DISPLAY_INTERVAL_MS;
        }

        // Initialize display timer
        displayTimer = new DisplayTimer(intervalMs);
        // Each tick calls onTimerFired, which decides on its own whether to swap the ad.
        displayTimer.onTick = this::onTimerFired;
        timerInitialized = true;

        if (showLog) {
            Log.d(TAG, "initNewComponents: Display timer initialized with interval " + intervalMs + "ms");
        }
    }

    // ==================================================================================
    // ==================================    Show    ====================================
    // ==================================================================================

    /**
     * Show or hide banner ad
     */
    public void showBannerAd(boolean isVisible) {
        // Re-posts itself through runOnMainThread, so callers on any thread end up running on the
        // main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnMainThread(() -> showBannerAd(isVisible));
            return;
        }

        Log.d(TAG, "showBannerAd: isVisible=" + isVisible);

        if (activity == null) {
            Log.e(TAG, "showBannerAd: WaterfallBannerAdLib is not initialized.");
            return;
        }

        // Stored before the removal and pause checks, so a show requested during a pause is
        // honoured later by onResume.
        showing = isVisible;

        if (AdmobWaterfallAdManager.getInstance().getRemoveAdMode()) {
            Log.d(TAG, "showBannerAd: Ad removal mode active!");
            return;
        }

        if (paused) {
            Log.d(TAG, "showBannerAd: Ads are paused.");
            return;
        }

        // Lazy initialization of container
        if (container == null) {
            // The content view of the decor root is the parent of every banner view this class
            // adds.
            container = activity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
        }

        if (!showing) {
            if (showLog) {
                Log.d(TAG, "handleHideBanner: Hiding banner and stopping timer");
            }
            // Only hides the views; the ads and currentAdType are kept for restorePreviousAd.
            hideCurrentAd();
            // Stop timer when hiding
            if (displayTimer != null) {
                if (DisplayTimer.showLog) {
                    Log.d(TIMER_TAG, "stop: Stopping display timer");
                }
                // Stops the timer inline by clearing running and removing the queued tick.
                // onPause, onResume and cleanup use the same sequence.
                displayTimer.running = false;
                if (displayTimer.tickRunnable != null) {
                    displayTimer.handler.removeCallbacks(displayTimer.tickRunnable);
                    displayTimer.tickRunnable = null;
                }
            }
            // stopAdSwitchChecker only logs; the timer has already been stopped above.
            stopAdSwitchChecker();
        } else {
            // On show, handleShowBanner also starts the timer so that later ticks can swap in
            // better ads.
            handleShowBanner();
        }
    }

    /**
     * Tries each source in a fixed order: a pending ad, a waiting native wrapper, the hidden
     * native ad, the hidden standard ad, and finally a new load. Every branch starts the timer,
     * either at once or after the display callback runs.
     */
    public void handleShowBanner() {
        // Priority: 1. Pending banner wrapper, 2. Native, 3. Standard, 4. Load new
        if (pendingAd != null) {
            if (showLog) {
                LogHelper.appendAndLog(new StringBuilder("handleShowBanner: Displaying pending banner wrapper with priority "), pendingAd.priority, TAG);
            }
            displayPendingAd();
            // displayPendingAd runs at once here, because this method is on the main thread when
            // reached through showBannerAd.
            startAdSwitchChecker();
        } else if (nativeAdWrapper != null) {
            if (showLog) {
                Log.d(TAG, "handleShowBanner: Showing native banner (legacy).");
            }
            // The callback runs inside the UI runnable and then hands the SDK notification and the
            // next load to the executor, so the next ad starts loading while this one shows.
            displayNativeBanner(() -> {
                executor.submit(() -> {
                    AdSdk.onBannerAdShown();
                    if (!loadingInProgress) {
                        startNextLoadingCycle();
                    }
                    startAdSwitchChecker();
                });
            });
        } else if (currentAdType == CURRENT_AD_TYPE_NATIVE && restorePreviousAd()) {
            // The hidden native banner was made visible again.
            executor.submit(() -> {
                AdSdk.onBannerAdShown();
                if (!loadingInProgress) {
                    startNextLoadingCycle();
                }
                startAdSwitchChecker();
            });
        } else if (standardAdView != null && standardAdShowing) {
            if (showLog) {
                Log.d(TAG, "handleShowBanner: Showing banner (legacy).");
            }
            displayStandardBanner(() -> {
                executor.submit(() -> {
                    // The height comes from adSize and not from the measured view. adSize must
                    // still be non-null when this runs on the executor.
                    mDisplayedAdViewHeight = adSize.getHeightInPixels(activity);
                    mHeightInDp = mDisplayedAdViewHeight / density;
                    AdSdk.onBannerAdShown();
                    if (!loadingInProgress) {
                        startNextLoadingCycle();
                    }
                    startAdSwitchChecker();
                });
            });
        } else {
            if (showLog) {
                Log.d(TAG, "handleShowBanner: No cached ad available, starting load cycle");
            }
            // Logged each time a show finds nothing cached, before the load is requested.
            trackNoBannerAdEvent();
            // No cached ad available, start loading cycle
            if (!loadingInProgress) {
                startNextLoadingCycle();
            }
            startAdSwitchChecker();
        }
    }

    private void trackNoBannerAdEvent() {
        if (showLog) {
            Log.d(TAG, "trackNoBannerAdEvent: No cached banner ad available, logging No_Banner_Ad event");
        }
        FirebaseManager.logAdEvent("No_Banner_Ad", "banner");
    }

    /**
     * Shared by the show paths, which first check loadingInProgress; this method itself does not
     * check it.
     */
    public void startNextLoadingCycle() {
        if (showLog) {
            Log.d(TAG, "startNextLoadingCycle: Starting next loading cycle via WaterfallHelper");
        }

        // Trigger next loading cycle via WaterfallHelper
        if (waterfallHelper != null) {
            waterfallHelper.loadNextAdAsync(ADID_TYPE_BANNER);
            if (showLog) {
                Log.d(TAG, "startNextLoadingCycle: Triggered WaterfallHelper.loadNextAd(ADID_TYPE_BANNER)");
            }
        } else {
            // Fallback to legacy loading if WaterfallHelper not initialized
            if (showLog) {
                Log.d(TAG, "startNextLoadingCycle: Falling back to legacy loading via AdmobWaterfallAdManager");
            }
            AdmobWaterfallAdManager.getInstance().loadBannerAd();
        }
    }

    // =================================================================================
    // ========================  New Banner Wrapper Display (Priority Logic)  ===========
    // =================================================================================

    /**
     * Display the pending banner wrapper immediately when requested.
     */
    public void displayPendingAd() {
        // Re-posts to the main thread because it removes, destroys and shows views.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnMainThread(this::displayPendingAd);
            return;
        }

        // This happens, for example, when onTimerFired and handleShowBanner both reach this method
        // and the first call has already consumed the ad.
        if (pendingAd == null) {
            return;
        }

        // Before displaying, destroy the currently active ad if it's of a different type.
        if (pendingAd.adType == AD_TYPE_NATIVE) {
            if (pendingAd.nativeAd != null) {
                // The standard view is destroyed only when it is the ad currently in the slot.
                // Otherwise any standardAdView is left alone, and showNativeBannerView hides it.
                if (standardAdView != null && currentAdType == CURRENT_AD_TYPE_STANDARD) {
                    container.removeView(standardAdView);
                    standardAdView.destroy();
                    standardAdView = null;
                }

                // Create wrapper for existing display method
                nativeAdWrapper = new NativeAdWrapper(pendingAd.nativeAd, "");

                // Clear the pending ad AFTER using it
                pendingAd = null;

                // Unlike the legacy branch in handleShowBanner, this callback does not start
                // another load cycle.
                displayNativeBanner(() -> {
                    executor.submit(() -> {
                        if (showLog) {
                            Log.d(TAG, "displayPendingBannerWrapper: Native banner displayed");
                        }
                        AdSdk.onBannerAdShown();
                    });
                });
            }
        } else if (pendingAd.adType == AD_TYPE_STANDARD) {
            if (pendingAd.adView != null) {
                // The reference check keeps the view being promoted from being destroyed when it
                // is already standardAdView.
                if (standardAdView != null && standardAdView != pendingAd.adView) {
                    container.removeView(standardAdView);
                    standardAdView.destroy();
                }

                // The view is already in the container, added hidden by createStandardAdView.
                // displayStandardBanner only makes it visible and hides the native view.
                standardAdView = pendingAd.adView;
                standardAdShowing = true;

                // Clear the pending ad AFTER using it
                pendingAd = null;

                displayStandardBanner(() -> {
                    executor.submit(() -> {
                        mDisplayedAdViewHeight = adSize.getHeightInPixels(activity);
                        mHeightInDp = mDisplayedAdViewHeight / density;
                        if (showLog) {
                            Log.d(TAG, "displayPendingBannerWrapper: Standard banner displayed");
                        }
                        AdSdk.onBannerAdShown();
                    });
                });
            }
        }
    }

    // =================================================================================
    // ========================  App Lifecycle Handling  ===============================
    // =================================================================================

    public void onPause() {
        // Marshalled to the main thread like the other lifecycle calls.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnMainThread(this::onPause);
            return;
        }

        if (showLog) {
            Log.d(TAG, "onPause: Called, isAdShowing=" + showing + ", currentDisplayingAd=" + AdTypeNames.getAdTypeName(currentAdType));
        }

        // Set first, so that any load or show that arrives while pausing is already refused.
        paused = true;

        // Stop display timer
        if (displayTimer != null) {
            if (DisplayTimer.showLog) {
                Log.d(TIMER_TAG, "stop: Stopping display timer");
            }
            displayTimer.running = false;
            if (displayTimer.tickRunnable != null) {
                displayTimer.handler.removeCallbacks(displayTimer.tickRunnable);
                displayTimer.tickRunnable = null;
            }
        }

        // Stop ad switch checker
        stopAdSwitchChecker();

        // Hide current banner ad without destroying it
        hideCurrentAd();

        // Reset loading state
        loadingInProgress = false;

        if (showLog) {
            Log.d(TAG, "onPause: Completed - timer stopped, ad hidden (not destroyed)");
        }
    }

    public void onResume() {
        // Marshalled to the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnMainThread(this::onResume);
            return;
        }

        if (showLog) {
            Log.d(TAG, "onResume: Called, wasShowing=" + showing + ", wasPaused=" + paused + ", currentDisplayingAd=" + AdTypeNames.getAdTypeName(currentAdType));
        }

        // A second resume without a pause in between returns here.
        if (!paused) {
            if (showLog) {
                Log.d(TAG, "onResume: Not paused, skipping");
            }
            return;
        }

        paused = false;
        loadingInProgress = false;

        if (showing) {
            if (showLog) {
                Log.d(TAG, "onResume: Was visible, attempting to restore previous ad");
            }

            // May make the hidden ad visible, or display the pending ad or the waiting native
            // wrapper. True means one of these was started.
            boolean adRestored = restorePreviousAd();

            // Restart timer
            if (displayTimer != null) {
                boolean timerLog = DisplayTimer.showLog;
                if (timerLog) {
                    Log.d(TIMER_TAG, "restart: Restarting display timer");
                }
                if (timerLog) {
                    Log.d(TIMER_TAG, "stop: Stopping display timer");
                }
                // Restart means stop and then start. running has just been cleared, so the
                // "already running" branch below is never taken here.
                displayTimer.running = false;
                if (displayTimer.tickRunnable != null) {
                    displayTimer.handler.removeCallbacks(displayTimer.tickRunnable);
                    displayTimer.tickRunnable = null;
                }
                if (timerLog) {
                    Log.d(TIMER_TAG, "start: Starting display timer with interval " + displayTimer.intervalMs + "ms");
                }
                if (displayTimer.running) {
                    if (timerLog) {
                        Log.d(TIMER_TAG, "start: Timer already running, skipping");
                    }
                } else {
                    displayTimer.running = true;
                    displayTimer.scheduleTick();
                }
                if (showLog) {
                    Log.d(TAG, "onResume: Display timer restarted");
                }
            }

            // Only load new ads if no ad could be restored.
            if (!adRestored) {
                if (showLog) {
                    Log.d(TAG, "onResume: No previous ad to restore, starting new load cycle");
                }
                // showing is already true, so this call keeps the requested state and goes
                // straight to handleShowBanner.
                showBannerAd(true); // This will trigger a new load cycle
            }
        } else {
            if (showLog) {
                Log.d(TAG, "onResume: Was hidden, not restarting timer");
            }
        }

        if (showLog) {
            Log.d(TAG, "onResume: Completed");
        }
    }

    /**
     * Handle display timer tick - switch to the best loaded ad if one is pending.
     */
    public void onTimerFired() {
        // Runs on every DisplayTimer tick while the timer is running.
        if (showLog) {
            Log.d(TAG, "onTimerFired: Display timer fired");
        }

        // Ticks are ignored while paused or hidden.
        if (paused || !showing) {
            if (showLog) {
                Log.d(TAG, "onTimerFired: Skipping - paused=" + paused + ", showing=" + showing);
            }
            return;
        }

        // Handle pending banner wrapper first
        if (pendingAd != null) {
            if (showLog) {
                LogHelper.appendAndLog(new StringBuilder("onTimerFired: Displaying pending banner wrapper, priority="), pendingAd.priority, TAG);
            }

            // The pending ad replaces whatever is on screen, whatever its type, because
            // displayPendingAd swaps views by type.
            displayPendingAd();
            // Don't clear pendingAd here - it's cleared after successful display
        } else if (nativeAdWrapper != null) {
            if (showLog) {
                Log.d(TAG, "onTimerFired: Displaying native banner (legacy)");
            }
            // The legacy path for a native ad left in nativeAdWrapper, for example after
            // displayPendingAd returned early.
            displayNativeBanner(() -> {
                executor.submit(() -> {
                    AdSdk.onBannerAdShown();
                });
            });
        } else {
            // Keep current ad if no new ad available
            if (showLog) {
                Log.d(TAG, "onTimerFired: No pending ads, retaining current ad");
            }
        }
    }

    public void cleanup() {
        // Marshalled to the main thread. From here, the runOnUiThread calls made by the helpers
        // below run at once instead of being queued.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnMainThread(this::cleanup);
            return;
        }

        if (showLog) {
            Log.d(TAG, "remove: Starting cleanup - destroying all ads and releasing resources");
        }

        // Stop and release display timer
        if (displayTimer != null) {
            if (DisplayTimer.showLog) {
                Log.d(TIMER_TAG, "stop: Stopping display timer");
            }
            displayTimer.running = false;
            if (displayTimer.tickRunnable != null) {
                displayTimer.handler.removeCallbacks(displayTimer.tickRunnable);
                displayTimer.tickRunnable = null;
            }
        }
        stopAdSwitchChecker();

        // The second stop also detaches onTick, so a tick that is already queued can no longer
        // call onTimerFired. displayTimer itself stays referenced.
        if (displayTimer != null) {
            boolean timerLog = DisplayTimer.showLog;
            if (timerLog) {
                Log.d(TIMER_TAG, "release: Releasing timer resources");
            }
            if (timerLog) {
                Log.d(TIMER_TAG, "stop: Stopping display timer");
            }
            displayTimer.running = false;
            if (displayTimer.tickRunnable != null) {
                displayTimer.handler.removeCallbacks(displayTimer.tickRunnable);
                displayTimer.tickRunnable = null;
            }
            displayTimer.onTick = null;
            if (showLog) {
                Log.d(TAG, "remove: Released display timer");
            }
        }

        // Clear pending banner wrapper and destroy its ad
        if (pendingAd != null) {
            // The field is cleared before destroying, so nothing else can show the holder during
            // teardown.
            AdHolder old = pendingAd;
            pendingAd = null;

            if (old.adType == AD_TYPE_NATIVE && old.nativeAd != null) {
                destroyNativeAd(old.nativeAd);
            } else if (old.adType == AD_TYPE_STANDARD && old.adView != null) {
                removeAndDestroyAdView(old.adView);
            }

            if (showLog) {
                Log.d(TAG, "remove: Cleared pending banner wrapper");
            }
        }

        // Hide and destroy banner ads
        removeNativeAdAsync();
        destroyStandardAdView();

        // Reset state
        showing = false;
        currentAdType = CURRENT_AD_TYPE_NONE;
        loadingInProgress = false;
        standardAdShowing = false;
        paused = false;
        // With the flag cleared, initDisplayTimer can run again and attach a new timer.
        timerInitialized = false;

        if (showLog) {
            Log.d(TAG, "remove: Cleanup completed - all resources released");
        }
    }

    // =================================================================================
    // ========================  Ad Creation and Loading  ==============================
    // =================================================================================

    public void loadBannerAd(AdEntry entry) {
        // Each guard drops the entry silently, and no failure is reported to the waterfall.
        if (activity == null) {
            Log.e(TAG, "load: WaterfallBannerAdLib is not initialized.");
            return;
        }

        if (AdmobWaterfallAdManager.getInstance().getRemoveAdMode()) {
            Log.d(TAG, "load: Ad removal mode active!");
            return;
        }

        if (paused) {
            if (showLog) Log.d(TAG, "load: WaterfallBannerAdLib is paused.");
            return;
        }

        // Native loads run on the executor and mark loadingInProgress. They are skipped entirely
        // while a native ad is already waiting in nativeAdWrapper.
        if (entry.adType == AD_TYPE_NATIVE) {
            if (showLog) {
                LogHelper.appendAndLog(new StringBuilder("Starting to load Banner Native Ad. Ad index: "), entry.index, TAG);
            }

            if (nativeAdWrapper != null) {
                Log.d(TAG, "load: Native Banner Ad already loaded. Skipping.");
                return;
            }
            executor.submit(() -> loadNativeBannerAd(entry));

        } else if (entry.adType == AD_TYPE_STANDARD) {
            if (showLog) {
                LogHelper.appendAndLog(new StringBuilder("Starting to load Standard Banner Ad. Ad index: "), entry.index, TAG);
            }

            // Standard loads run on the UI thread because they create and attach a view; they
            // leave loadingInProgress unchanged.
            loadStandardBanner(entry);
        } else {
            // Logged without the showLog check, and nothing else happens for this entry.
            LogHelper.appendAndLog(new StringBuilder("load: Unsupported Ad Type: "), entry.adType, TAG);
        }
    }

    public void loadNativeBannerAd(AdEntry entry) {
        // Set before the request so that the show paths do not start a second load for this cycle.
        loadingInProgress = true;

        // Create listeners with entry information
        NativeAdLoadedListener nativeAdLoadedListener = new NativeAdLoadedListener(this);
        // Both listeners get this manager and the entry, which is the pair that onAdLoadSuccess
        // and onAdLoadFailure take.
        nativeAdLoadedListener.adId = entry.adId;
        nativeAdLoadedListener.entry = entry;

        NativeBannerAdListener adListener = new NativeBannerAdListener(this);
        adListener.entry = entry;
        // The AdLoader is built with the entry's ad unit id and default native options.
        AdLoader adLoader = new AdLoader.Builder(activity, entry.adId)
                .forNativeAd(nativeAdLoadedListener)
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    public void loadStandardBanner(AdEntry entry) {
        if (activity == null) {
            Log.e(TAG, "loadStandardBannerAd: Activity is null");
            // Reported as a failure right away, so the waterfall moves on to the next entry or to
            // round failure.
            onAdLoadFailure(entry,"Activity is null");
            return;
        }

        // Create the standard banner view on the UI thread
        activity.runOnUiThread(() -> createStandardAdView(entry));
    }

    public void createStandardAdView(AdEntry entry) {
        // The AdView is sized in pixels from adSize and anchored bottom-centre in the content
        // FrameLayout.
        AdView newAdView = new AdView(activity);
        newAdView.setAdUnitId(entry.adId);
        newAdView.setAdSize(adSize);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                adSize.getWidthInPixels(activity),
                adSize.getHeightInPixels(activity)
        );
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        newAdView.setLayoutParams(params);

        // Set AdListener
        StandardBannerAdListener adListener = new StandardBannerAdListener(this);
        adListener.entry = entry;
        adListener.view = newAdView;
        newAdView.setAdListener(adListener);

        // Add to container (hidden initially)
        if (container == null) {
            // The same lazy lookup as in showBannerAd, needed because a load can run before any
            // show.
            container = activity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
        }

        // The view is attached before loading and kept hidden. Whether it is later promoted or
        // discarded, removal from the container goes through displayPendingAd,
        // removeAndDestroyAdView or destroyStandardAdView.
        container.addView(newAdView);
        newAdView.setVisibility(View.GONE);

        // Start loading
        AdRequest adRequest = new AdRequest.Builder().build();
        newAdView.loadAd(adRequest);
    }

    /**
     * Called from ad listeners when ad loads successfully.
     */
    public void onAdLoadSuccess(AdEntry entry, Object adItem, int adType) {
        // Marshalled to the main thread because it may destroy views and call showBannerAd.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnMainThread(() -> onAdLoadSuccess(entry, adItem, adType));
            return;
        }

        loadingInProgress = false;
        if (showLog) {
            Log.d(TAG, "onAdLoadSuccess: Ad loaded, type=" + adType + ", adId=" + entry.adId);
        }

        int newPriority = entry.priority;
        // -1 stands for "nothing pending". The comparison below also checks pendingAd for null, so
        // negative priorities still work.
        int currentPriority = (pendingAd != null) ? pendingAd.priority : -1;

        // Create wrapper for the loaded ad
        AdHolder newBannerWrapper = null;
        // The ad is wrapped only when adType matches the runtime class. Otherwise no holder is
        // made and the priority step is skipped, but the waterfall index is still reset below.
        if (adType == AD_TYPE_NATIVE && adItem instanceof NativeAd) {
            newBannerWrapper = new AdHolder((NativeAd) adItem, entry.index, newPriority, adType);
        } else if (adType == AD_TYPE_STANDARD && adItem instanceof AdView) {
            newBannerWrapper = new AdHolder((AdView) adItem, entry.index, newPriority, adType);
        }

        // Priority logic: only keep the best ad
        if (newBannerWrapper != null) {
            // A higher value wins, and a tie keeps the older ad. For example, with priority 3
            // pending, a new 5 replaces it, while a new 3 or 2 is destroyed.
            if (pendingAd == null || newPriority > currentPriority) {
                // New ad has higher priority (or is the first ad), replace the old one (if any)
                if (pendingAd != null) {
                    if (showLog) {
                        Log.d(TAG, "onAdLoadSuccess: Replacing lower priority ad (old=" + currentPriority + ", new=" + newPriority + ")");
                    }
                    // Destroy old ad
                    AdHolder old = pendingAd;
                    // The field is cleared before the old ad is destroyed, so a display reached
                    // during teardown cannot pick it up.
                    pendingAd = null;  // Clear before destroying
                    if (old.adType == AD_TYPE_NATIVE && old.nativeAd != null) {
                        destroyNativeAd(old.nativeAd);
                    } else if (old.adType == AD_TYPE_STANDARD && old.adView != null) {
                        removeAndDestroyAdView(old.adView);
                    }
                }
                pendingAd = newBannerWrapper;
                if (showLog) {
                    Log.d(TAG, "onAdLoadSuccess: Cached new ad with priority=" + newPriority);
                }
            } else {
                // New ad has lower or equal priority - destroy it immediately
                if (showLog) {
                    Log.d(TAG, "onAdLoadSuccess: Discarding lower priority ad (current=" + currentPriority + ", new=" + newPriority + ")");
                }
                // Destroy the new ad to free memory
                if (adType == AD_TYPE_NATIVE && adItem instanceof NativeAd) {
                    // The losing ad is destroyed, and a standard AdView is also removed from the
                    // container it was attached to while hidden.
                    destroyNativeAd((NativeAd) adItem);
                } else if (adType == AD_TYPE_STANDARD && adItem instanceof AdView) {
                    removeAndDestroyAdView((AdView) adItem);
                }
            }
        }

        // Reset the banner ad index and failure count on successful load
        if (waterfallHelper != null) {
            // Any success restarts the next round at index 0 and clears the failure count, written
            // directly into the helper's fields.
            waterfallHelper.bannerAdIndex = 0;
            waterfallHelper.bannerFailureCount.set(0);
            if (WaterfallHelper.debugLog) {
                Log.d("AdSdk-WaterFall-Helper", "resetBannerAdIndex: Banner ad index reset to 0, failures reset to 0");
            }
        }

        // If this is the initial load and no ad is currently visible, show the best ad immediately
        if (showing && currentAdType == CURRENT_AD_TYPE_NONE) {
            showBannerAd(true);
        }
    }

    // =================================================================================
    // ========================  Failure and Fallback Logic  ===========================
    // =================================================================================

    /**
     * Called from ad listeners when ad load fails.
     */
    public void onAdLoadFailure(AdEntry entry, String error) {
        // Cleared first so that the next show can start a load even if the waterfall stops here.
        loadingInProgress = false;
        if (showLog) {
            Log.d(TAG, "onAdLoadFailure: Ad load failed, adId=" + entry.adId + ", error=" + error);
        }

        if (waterfallHelper != null) {
            // Check if this is the last ad in the current round (index reached maxIndex)
            if (entry.index >= waterfallHelper.bannerAdMaxIndex) {
                // All banner ads failed in this round, apply exponential backoff
                if (showLog) {
                    Log.d(TAG, "onAdLoadFailure: All banner ads failed in this round, applying exponential backoff");
                }
                waterfallHelper.handleRoundFailure(ADID_TYPE_BANNER);
            } else {
                // Try next ad in round
                waterfallHelper.loadNextAdAsync(ADID_TYPE_BANNER);
            }
        }
    }

    // ==================================================================================
    // ==================================    Display   ====================================
    // ==================================================================================

    public void displayNativeBanner(DisplayCallback displayCallback) {
        // It may be called from any thread; the binding itself is posted to the UI thread below.
        if (showLog) {
            Log.d(TAG, "displayNativeAd: Starting display");
        }

        if (activity == null) {
            Log.e(TAG, "displayNativeAd: Activity is null");
            return;
        }

        if (AdmobWaterfallAdManager.getInstance().getRemoveAdMode()) {
            Log.d(TAG, "displayNativeAd: Ad removal mode active!");
            return;
        }

        // There is nothing to bind, so a load is started unless one is running, and the callback
        // is never invoked.
        if (nativeAdWrapper == null) {
            if (showLog) {
                Log.d(TAG, "displayNativeAd: NativeAd is not ready!");
            }

            if (!loadingInProgress) {
                startNextLoadingCycle();
            }
            return;
        }

        // The callback is invoked from inside this UI runnable, after the binding.
        activity.runOnUiThread(() -> {
            showNativeBannerView(displayCallback);
        });
    }

    public void displayStandardBanner(DisplayCallback displayCallback) {
        // Callers supply the callback; the SDK's shown notification and the height update happen
        // only inside it.
        if (showLog) {
            Log.d(TAG, "displayBannerAd: Starting display");
        }

        if (activity == null) {
            Log.e(TAG, "displayBannerAd: Activity is null");
            return;
        }

        if (AdmobWaterfallAdManager.getInstance().getRemoveAdMode()) {
            Log.d(TAG, "displayBannerAd: Ad removal mode active!");
            return;
        }

        // A missing view asks the helper for the next ad directly, ignoring loadingInProgress, and
        // the callback is never invoked.
        if (standardAdView == null) {
            Log.e(TAG, "displayBannerAd: mAdView is destroyed.");

            if (waterfallHelper != null) {
                waterfallHelper.loadNextAdAsync(ADID_TYPE_BANNER);
            }
            return;
        }

        activity.runOnUiThread(() -> {
            // Ensure native ad AND its view are destroyed/hidden to prevent state leakage
            if (nativeAd != null) {
                // The bound native ad is destroyed, while its layout is only hidden so that it can
                // be reused.
                nativeAd.destroy();
                nativeAd = null;
            }

            if (nativeAdView != null) {
                nativeAdView.setVisibility(View.GONE);
            }

            if (standardAdView != null) {
                if (standardAdView.getVisibility() == View.GONE) {
                    standardAdView.setVisibility(View.VISIBLE);
                }
            }

            // Set inside the posted runnable, so currentAdType changes only once the view is
            // actually visible.
            currentAdType = CURRENT_AD_TYPE_STANDARD;

            if (displayCallback != null) {
                displayCallback.onDisplayed();
            }
        });
    }

    /**
     * Must run on the UI thread. It destroys the bound native ad before binding the one taken from
     * nativeAdWrapper.
     */
    public void showNativeBannerView(DisplayCallback displayCallback) {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        if (standardAdView != null) {
            standardAdView.setVisibility(View.GONE);
        }

        // The start event is logged before the layout work, so it is counted even if the wrapper
        // turns out to be empty below.
        FirebaseManager.logAdEvent("ad_show_start", "Native");

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        if (nativeAdView == null) {
            if (container == null) {
                container = activity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
            }

            // The layout is inflated against the container for its layout params but attached only
            // once; later ads reuse it.
            nativeAdView = layoutInflater.inflate(R.layout.native_banner_layout, container, false);
            container.addView(nativeAdView);
            // The view has not been measured yet, so the height starts as an estimate scaled by
            // displayScale (896 times 1.5 over 15 gives 89.6 px). The posted runnable below
            // replaces it with the measured height.
            mDisplayedAdViewHeight = 896 * displayScale / 15.0f;
            mHeightInDp = mDisplayedAdViewHeight / density;

            // The runnable runs after layout. If removeNativeAd cleared the view in the meantime,
            // the heights fall back to 0.
            nativeAdView.post(() -> {
                if (nativeAdView != null) {
                    mDisplayedAdViewHeight = nativeAdView.findViewById(R.id.native_banner_container).getHeight();
                    mHeightInDp = mDisplayedAdViewHeight / density;
                } else {
                    mDisplayedAdViewHeight = 0;
                    mHeightInDp = 0;
                }
            });
        } else {
            nativeAdView.setVisibility(View.VISIBLE);

            // Recalculate height
            mDisplayedAdViewHeight = nativeAdView.findViewById(R.id.native_banner_container).getHeight();
            mHeightInDp = mDisplayedAdViewHeight / density;
        }

        if (nativeAdView != null) {
            NativeBannerView nativeBannerView = nativeAdView.findViewById(R.id.native_banner_view);
            // The wrapper can be cleared between the post and this run. In that case the method
            // returns without binding, without setting currentAdType and without the callback.
            if (nativeAdWrapper == null) {
                Log.e(TAG, "displayNativeAd: nativeBannerLoadedWrapper is null!");
                return;
            }
            // nativeAd takes over the ad, and the wrapper is cleared so that the legacy branches
            // do not bind the same ad twice.
            nativeAd = nativeAdWrapper.nativeAd;
            nativeBannerView.setNativeAd(nativeAd);
            if (showLog) {
                Log.d(TAG, "displayNativeAd: Native banner shown, adUnitName=" + nativeAdWrapper.adUnitName);
            }

            nativeAdWrapper = null;
            currentAdType = CURRENT_AD_TYPE_NATIVE;
        }

        if (displayCallback != null) {
            displayCallback.onDisplayed();
        }
    }

    // ==================================================================================
    // ===================================  Utils    ====================================
    // ==================================================================================

    public void hideCurrentAd() {
        // Only hides the view for currentAdType, and the work is posted to the UI thread. The ads,
        // the heights and currentAdType are left as they are.
        if (activity != null) {
            activity.runOnUiThread(() -> {
                final boolean destroyAd = false;
                if (showLog) {
                    Log.d(TAG, "hiddenCurrentAd: Hiding current ad, destroyAd=" + destroyAd);
                }

                if (currentAdType == CURRENT_AD_TYPE_NATIVE) {
                    if (nativeAdView != null) {
                        nativeAdView.setVisibility(View.GONE);
                    }

                    if (destroyAd && nativeAd != null) {
                        nativeAd.destroy();
                        nativeAd = null;
                    }

                    if (destroyAd) {
                        mDisplayedAdViewHeight = 0;
                        mHeightInDp = 0;
                    }
                } else if (currentAdType == CURRENT_AD_TYPE_STANDARD) {
                    if (standardAdView != null) {
                        standardAdView.setVisibility(View.GONE);
                    }

                    if (destroyAd) {
                        mDisplayedAdViewHeight = 0;
                        mHeightInDp = 0;
                    }
                }

                if (destroyAd) {
                    currentAdType = CURRENT_AD_TYPE_NONE;
                }
            });
        }
    }

    /**
     * Detaches the native layout and destroys both the waiting ad and the bound ad. The caller
     * sets currentAdType, because this method does not.
     */
    public void removeNativeAd() {
        if (showLog) {
            Log.d(TAG, "removeNativeAd: Removing native ad");
        }

        if (nativeAdView != null && container != null) {
            container.removeView(nativeAdView);
            nativeAdView = null;
        }

        if (nativeAdWrapper != null) {
            if (nativeAdWrapper.nativeAd != null) {
                nativeAdWrapper.nativeAd.destroy();
                nativeAdWrapper.nativeAd = null;
            }
            nativeAdWrapper = null;
        }

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        mDisplayedAdViewHeight = 0;
        mHeightInDp = 0;
    }

    public void removeAndDestroyAdView(AdView view) {
        // A null view is ignored.
        if (view == null) return;

        // Removal and destroy sit in separate try blocks, so a failed removal does not stop the
        // destroy.
        runOnMainThread(() -> {
            try {
                if (container != null) {
                    container.removeView(view);
                }
            } catch (Exception e) {
                Log.w(TAG, "removeAndDestroyAdViewSafely: Failed to remove ad view", e);
            }
            try {
                view.destroy();
            } catch (Exception e) {
                Log.w(TAG, "removeAndDestroyAdViewSafely: Failed to destroy ad view", e);
            }
        });
    }

    public void destroyNativeAd(NativeAd nativeAd) {
        // A null ad is ignored; otherwise the destroy runs on the main thread and any exception is
        // only logged.
        if (nativeAd == null) return;

        runOnMainThread(() -> {
            try {
                nativeAd.destroy();
            } catch (Exception e) {
                Log.w(TAG, "destroyNativeAdSafely: Failed to destroy native ad", e);
            }
        });
    }

    public void runOnMainThread(Runnable runnable) {
        if (runnable == null) return;
        // Runs inline on the main thread, otherwise posts through the activity. With no activity
        // the runnable is logged and dropped.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            Log.e(TAG, "runOnMainThread: Activity is null.");
        }
    }

    public void destroyStandardAdView() {
        if (activity != null) {
            // The view removal is posted, while currentAdType below is set on the calling thread
            // straight away.
            activity.runOnUiThread(() -> {
                if (standardAdView != null) {
                    if (container != null) {
                        container.removeView(standardAdView);
                    }
                    standardAdView.destroy();
                    standardAdView = null;
                    standardAdShowing = false;
                    mDisplayedAdViewHeight = 0;
                    mHeightInDp = 0;
                }
            });
            currentAdType = CURRENT_AD_TYPE_NONE;
        }
    }

    public void removeNativeAdAsync() {
        if (activity != null) {
            // As in destroyStandardAdView, currentAdType is set to NONE before the posted removal
            // runs, unless the caller is already on the UI thread.
            activity.runOnUiThread(this::removeNativeAd);
            currentAdType = CURRENT_AD_TYPE_NONE;
        }
    }

    public void startAdSwitchChecker() {
        // Does nothing until initDisplayTimer has created the timer, and calling it again while
        // running leaves the schedule unchanged.
        if (showLog) {
            Log.d(TAG, "startAdSwitchChecker: Starting display timer");
        }

        // Start display timer for priority-based display
        if (displayTimer != null) {
            boolean timerLog = DisplayTimer.showLog;
            if (timerLog) {
                Log.d(TIMER_TAG, "start: Starting display timer with interval " + displayTimer.intervalMs + "ms");
            }
            if (displayTimer.running) {
                if (timerLog) {
                    Log.d(TIMER_TAG, "start: Timer already running, skipping");
                }
            } else {
                displayTimer.running = true;
                displayTimer.scheduleTick();
            }
        }
    }

    /**
     * Only logs. Callers stop the timer inline before calling it.
     */
    private void stopAdSwitchChecker() {
        if (showLog) {
            Log.d(TAG, "stopAdSwitchChecker: Stopped");
        }
    }

    /**
     * Tries, in order: make the hidden current ad visible, show the pending ad, or show the
     * waiting native wrapper. True means a display was started, not that it finished, because the
     * display methods can still return early.
     */
    public boolean restorePreviousAd() {
        if (activity == null) {
            return false;
        }

        if (currentAdType == CURRENT_AD_TYPE_NATIVE) {
            if (nativeAdView != null && nativeAd != null) {
                if (showLog) {
                    Log.d(TAG, "restorePreviousAd: Restoring native banner ad");
                }

                // The visibility change is posted, so true is returned before it takes effect
                // unless the caller is on the UI thread.
                activity.runOnUiThread(() -> {
                    nativeAdView.setVisibility(View.VISIBLE);
                });
                return true;
            }
        } else if (currentAdType == CURRENT_AD_TYPE_STANDARD) {
            if (standardAdView != null && standardAdShowing) {
                if (showLog) {
                    Log.d(TAG, "restorePreviousAd: Restoring standard banner ad");
                }

                activity.runOnUiThread(() -> {
                    standardAdView.setVisibility(View.VISIBLE);
                });
                return true;
            }
        }

        // Check if pending banner wrapper is available
        if (pendingAd != null) {
            if (showLog) {
                Log.d(TAG, "restorePreviousAd: Found pending banner wrapper, will display it");
            }
            displayPendingAd();
            return true;
        }

        // Fallback to legacy native banner wrapper
        if (nativeAdWrapper != null) {
            if (showLog) {
                Log.d(TAG, "restorePreviousAd: Found native banner wrapper (legacy), will display it");
            }
            displayNativeBanner(() -> {
                executor.submit(() -> {
                    AdSdk.onBannerAdShown();
                });
            });
            return true;
        }

        if (showLog) {
            Log.d(TAG, "restorePreviousAd: No previous ad to restore");
        }
        return false;
    }
}
