/*
 * Runs one ad slot at the bottom of an activity's content FrameLayout, switching between a native
 * banner built from an inflated layout and a standard AdView banner. showBannerAd is the central
 * step. It shows a loaded native ad if one is held, otherwise a ready banner, and otherwise asks
 * the manager for a banner load. On each visible path it re-arms a 15-second timer through
 * scheduleAdSwitch, so the slot keeps rotating while visible. View changes go through
 * runOnUiThread, and post-show follow-up work and native loads run on a single-thread executor.
 * Retry and attempt counters are static, so every instance shares them.
 */
package app.banner;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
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

import ads.waterfall.AdInfo;
import ads.waterfall.LogHelper;
import ads.waterfall.WaterfallCallback;
import ads.waterfall.NativeBannerLoadedListener;
import ads.waterfall.NativeBannerAdListener;
import ads.waterfall.NativeAdHolder;
import ads.waterfall.WaterfallHelper;
import ads.waterfall.BannerAdListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 瀑布流横幅广告管理类
 */
public final class WaterfallBannerAd {
    /**
     * Read once when the class is initialised; it gates most debug logging, but several Log calls
     * in this class are unconditional.
     */
    public static final boolean showLog = BaseSdk.isNeedShowLog();
    public Activity activity = null;
    /**
     * Container that both ad views are added to; when it is null, several methods fall back to the
     * activity's android.R.id.content view before adding or removing views.
     */
    public FrameLayout frameLayout  = null;
    public int slotIndex  = 0;
    /**
     * Raw pixel height of the ad now shown; hiding or removing an ad resets it and adScaledHeight
     * to 0.
     */
    public float adHeightPx = 0;
    /**
     * Always adHeightPx divided by scaleFactor when set, e.g. 150 px with scaleFactor 1.5 gives
     * 100.
     */
    public float adScaledHeight = 0;
    /**
     * Must be non-null before initAdView runs or showBannerAd takes its banner path, since both
     * call methods on it directly.
     */
    public AdSize adSize = null;
    /**
     * Divisor for every scaled height, so it must be non-zero; with the default 1.0 the scaled
     * height equals the raw pixel height.
     */
    public float scaleFactor = 1.0f; // 缓存缩放因子
    public float density = 1.0f; // 缓存屏幕密度
    /**
     * Holds currentIndex and maxIndex for the native ad sequence, and its scheduleLoad(4) queues
     * the next native banner load.
     */
    public WaterfallHelper waterfall;

    /**
     * While true, showBannerAd and loadWaterfallAd return before showing or loading anything.
     */
    public boolean adsPaused = false;
    public AdView bannerView = null;

    public View nativeAdView  = null;
    public NativeAd nativeAd = null;
    /**
     * A loaded native ad waiting to be shown; non-null means ready. showNativeAdOnUi moves its
     * NativeAd into nativeAd and clears it so the same ad is not shown twice.
     */
    public NativeAdHolder nativeLoadedWrapper = null;
    public final String bannerAdId = AdmobWaterfallAdManager.getInstance().getBannerAdId();

    /**
     * Set to 2 by showNativeAdOnUi, to 3 by displayBannerAd, and back to 1 by hideCurrentAd,
     * removeBannerView and clearNativeAd.
     */
    public int displayState = 1; // 1: None, 2: NativeAd, 3: Banner
    public boolean isVisible = false;
    /**
     * Set false whenever a new AdView is created or the old one is removed; showBannerAd only
     * shows the banner while this is true.
     */
    public boolean bannerReady = false;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the instance must
     * be created on a thread with a Looper; adSwitchTask runs on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Kept so scheduleAdSwitch can cancel the pending rotation before posting a new one, leaving
     * at most one pending at a time.
     */
    public Runnable adSwitchTask;
    public boolean firstLoad = true;
    /**
     * Set by loadNativeAd; while true, no further scheduleLoad(4) is queued and showBannerAd skips
     * its banner reload request.
     */
    public boolean isNativeLoading = false;
    public boolean bannerLoading = false;
    public boolean bannerShown = false;
    /**
     * Static, so shared by every instance; getRetryDelay clamps it to at most 4 before using it.
     */
    public static int bannerRetryCount = 0;
    public static int loadAttempts = 0;
    /**
     * One worker thread, so native loads and post-show callbacks run one at a time in submission
     * order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Reset to 0 by removeNativeAd; clamped the same way as bannerRetryCount in getRetryDelay.
     */
    public static int nativeRetryCount = 0;
    /**
     * 优化退避策略
     * Compute the waiting time from the retry count
     */
    public static long getRetryDelay(int adType) {
        int retryCount;
        long baseDelay = 10000L;
        // Type 5 uses the banner counter and type 4 the native counter, and any other type gets
        // the 10 s base. The delay is 10000 * 2^(count-1), capped at 60000 ms. Counts 1, 2 and 3
        // give 10000, 20000 and 40000 ms, and count 4 gives 80000, which is capped to 60000.
        switch (adType) {
            case 5:
                // 最大指数：2^(n-1) * 10秒，最大60秒
                bannerRetryCount = Math.min(bannerRetryCount, 4);
                retryCount = bannerRetryCount;
                // With a count of 0, Math.pow gives 0.5, which the long cast truncates to 0, so
                // the reload is scheduled with no delay.
                long delay = Math.min(baseDelay * (long)Math.pow(2, retryCount - 1), 60000);
                Log.d("AdSdk-WaterFall-Banner", "getTheRetryDelay: Schedule banner ad reload " +
                        "after " + delay + "ms (retryCount=" + retryCount + ").");
                return delay;
            case 4:
                nativeRetryCount = Math.min(nativeRetryCount, 4);
                retryCount = nativeRetryCount;
                long nativeDelay = Math.min(baseDelay * (long)Math.pow(2, retryCount - 1), 60000);
                Log.d("AdSdk-WaterFall-Banner", "getTheRetryDelay: Schedule native banner ad reload " +
                        "after " + nativeDelay + "ms (retryCount=" + retryCount + ").");
                return nativeDelay;
            default:
                Log.d("AdSdk-WaterFall-Banner", "getTheRetryDelay: Unsupported Ad Type.");
                return baseDelay;
        }
    }

    // Update loop index and pre-load index
    public static void updateIndex(WaterfallBannerAd bannerWaterfallAdLib, boolean isLast) {
        // When isLast is true the index steps back by one without wrapping, so from index 0 the
        // value -1 is passed on as is. Otherwise it advances and wraps: with maxIndex 3 and
        // currentIndex 3, (3+1) % 4 gives 0. Both branches pass type 4 to SetCurrentIndex.
        if (isLast){
            int newIndex = bannerWaterfallAdLib.waterfall.currentIndex - 1;
            if (showLog) Log.d("AdSdk-WaterFall-Banner",
                    "updateIndex: The new index is " + newIndex);
            bannerWaterfallAdLib.waterfall.SetCurrentIndex(newIndex,
                    4);
        } else {
            int newIndex = (bannerWaterfallAdLib.waterfall.currentIndex + 1)
                    % (bannerWaterfallAdLib.waterfall.maxIndex + 1);
            if (showLog) Log.d("AdSdk-WaterFall-Banner",
                    "updateIndex: The new index is " + newIndex);
            bannerWaterfallAdLib.waterfall.SetCurrentIndex(newIndex, 4);
        }
    }

    /**
     * Reset the retry count to 0 and try re-entering the loop
     */
    public final void resetBannerAd() {
        // Does nothing when activity is null. On the UI thread it detaches and destroys the
        // current AdView first, so bannerView is null when initAdView runs and initAdView builds
        // and loads a fresh one instead of returning early.
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (bannerView != null) {
                    if (frameLayout == null) {
                        Log.d("AdSdk-WaterFall-Banner", "showBannerAd: " +
                                "The FrameLayout is not set! Try to request framelayout");
                        frameLayout = activity.getWindow()
                                .getDecorView().getRootView().findViewById(android.R.id.content);
                    }
                    frameLayout.removeView(bannerView);
                    bannerView.destroy();
                    bannerView = null;
                }
                initAdView();
            });
        }
    }

    /**
     * 开始切换广告的定时器
     */
    public final void scheduleAdSwitch() {
        if (showLog) Log.d("AdSdk-WaterFall-Banner", "startAdSwitchChecker: into startAdSwitchChecker");
        // 清除可能存在的旧任务
        if (adSwitchTask != null) {
            handler.removeCallbacks(adSwitchTask);
            adSwitchTask = null;
            Log.d("AdSdk-WaterFall-Banner", "stopAdSwitchChecker: stop adSwitchHandler success!");
        } else {
            Log.d("AdSdk-WaterFall-Banner", "stopAdSwitchChecker: no need to stop the adSwitchHandler");
        }
        // 创建新的任务
        adSwitchTask = () -> showBannerAd(isVisible);
        // 每15秒切换一次广告类型
        handler.postDelayed(adSwitchTask, 15000);
    }

    /**
    * 隐藏当前显示的广告
    */
    public final void hideCurrentAd() {
        if (activity != null)
            activity.runOnUiThread(() -> {
                if (showLog) Log.d("AdSdk-WaterFall-Banner",
                        "hiddenCurrentAd: into hiddenCurrentAd;");
                // The native path destroys the shown NativeAd but only hides its view, keeping the
                // view for reuse. The banner path only hides the AdView, which stays loaded and
                // attached.
                if (displayState == 2) {
                    if (nativeAdView != null) {
                        nativeAdView.setVisibility(View.GONE);
                    }
                    if (nativeAd != null) {
                        nativeAd.destroy();
                        nativeAd = null;
                    }
                    adHeightPx = 0;
                    adScaledHeight = 0;
                    if (showLog) Log.d("AdSdk-WaterFall-Banner",
                            "hiddenCurrentAd: hidden native banner success.");
                } else {
                    if (bannerView != null) {
                        bannerView.setVisibility(View.GONE);
                    }
                    adHeightPx = 0;
                    adScaledHeight = 0;
                    if (showLog) Log.d("AdSdk-WaterFall-Banner",
                            "hiddenCurrentAd: hidden banner success.");
                }
                displayState = 1;
            });
    }

    /**
     * 加载原生广告
     */
    public final void loadNativeAd(AdInfo adInfo) {
        // Set before the load starts so that concurrent show paths stop queuing more native loads;
        // this method runs on the executor thread when called from loadWaterfallAd.
        isNativeLoading = true;
        //目的:获取广告加载完成的回调
        NativeBannerLoadedListener onNativeLoadedListener = new NativeBannerLoadedListener(this);
        onNativeLoadedListener.adUnitName = adInfo.adUnitId;

        NativeBannerAdListener nativeAdListener = new NativeBannerAdListener(this);

        //广告加载Builder
        AdLoader.Builder builder = new AdLoader.Builder(activity ,adInfo.adUnitId)
                .forNativeAd(onNativeLoadedListener);
        builder.withAdListener(nativeAdListener);

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.build();

        //广告加载Request
        AdRequest adRequest = new AdRequest.Builder().build();

        //开始加载
        adLoader.loadAd(adRequest);
    }

    /**
     * 切换显示广告
     */
    public final void displayBannerAd(WaterfallCallback listener) {
        if (showLog) Log.d("AdSdk-WaterFall-Banner", "displayBannerAd: start to displayBannerAd.");
        if (activity == null) {
            if (showLog) Log.e("AdSdk-WaterFall-Banner", "displayBannerAd: " +
                    "WaterfallNativeAdLib is not initialized.");
            return;
        }
        // 检查是否为广告移除模式
        if (AdmobWaterfallAdManager.getInstance().getRemoveAdMode()) {
            Log.d("AdSdk-WaterFall-Banner", "displayBannerAd: Ad removal mode active!");
            return;
        }
        // 检查广告状态
        if (bannerView == null) {
            if (showLog) Log.e("AdSdk-WaterFall-Banner", "displayBannerAd: mAdView is destroyed.");
            resetBannerAd();
            return;
        }
        // 显示横幅广告
        activity.runOnUiThread(() -> {
            if (showLog) Log.d("AdSdk-WaterFall-Banner", "displayBannerAd: into runOnUiThread.");
            // 移除原生广告
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            if (nativeAdView != null) {
                nativeAdView.setVisibility(View.GONE);
            }
            if (bannerView != null && bannerView.getVisibility() == View.GONE) {
                bannerView.setVisibility(View.VISIBLE);
            }
            bannerShown = false;
            displayState = 3;
            if (listener != null) {
                listener.onReady();
            }
        });
        if (showLog) Log.d("AdSdk-WaterFall-Banner", "displayBannerAd: after runOnUiThread");
    }

    /**
     * 显示广告
     */
    // 核心广告切换
    public final void showBannerAd(boolean isVis) {
        Log.d("AdSdk-WaterFall-Banner", "showBannerAd: The isVisible is " + isVis);
        if (activity == null) {
            Log.e("AdSdk-WaterFall-Banner", "showBannerAd: WaterfallBannerAdLib is not initialized.");
            return;
        }
        // Stored before the removal-mode and pause checks, so a later scheduled switch still sees
        // the most recent visibility even when this call returns early.
        isVisible = isVis;
        // 检查是否为广告移除模式
        if (AdmobWaterfallAdManager.getInstance().getRemoveAdMode()) {
            Log.d("AdSdk-WaterFall-Banner", "showBannerAd: Ad removal mode active!");
            return;
        }
        // 检查广告是否暂停显示
        if (adsPaused) {
            Log.d("AdSdk-WaterFall-Banner", "showBannerAd: Ads are paused.");
            return;
        }
        if (frameLayout == null) {
            Log.d("AdSdk-WaterFall-Banner", "showBannerAd: " +
                    "The FrameLayout is not set! Try to request framelayout");
            // Fallback to the activity's content view when no container was supplied.
            frameLayout = activity.getWindow()
                    .getDecorView().getRootView().findViewById(android.R.id.content);
        }
        // 不可见时隐藏当前广告，否则显示广告
        if (!isVisible) {
            hideCurrentAd();
        } else {
            // A loaded native ad takes priority over a ready banner.
            if (nativeLoadedWrapper != null) {
                // 显示原生广告
                if (showLog) Log.d("AdSdk-WaterFall-Banner", "showBannerAd: before showing native banner.");
                // The callback submits work to the executor, which reports the show to AdSdk,
                // queues the next native load unless one is already running, and restarts the
                // 15-second switch timer.
                displayNativeAd(() -> executor.submit(() -> {
                    if (showLog) Log.d("AdSdk-WaterFall-Banner",
                            "displayNativeAd: before into AdSdk.onBannerAdShown.");
                    AdSdk.onBannerAdShown();
                    // 避免重复调度本次广告和下次广告
                    if (!isNativeLoading) waterfall.scheduleLoad(4);
                    scheduleAdSwitch();
                }));
            } else if (bannerView != null && bannerReady) {
                // 显示Banner广告
                if (showLog) Log.d("AdSdk-WaterFall-Banner", "showBannerAd: before showing banner.");
                displayBannerAd(() -> executor.submit(() -> {
                    // Height comes from the AdSize in device pixels. For example, a 50 dp banner
                    // at density 3 gives 150 px, and with scaleFactor 1.5 the scaled height is
                    // 100.
                    int heightInPixels = adSize.getHeightInPixels(activity);
                    adHeightPx = heightInPixels;
                    adScaledHeight = adHeightPx / scaleFactor;
                    if (showLog) {
                        Log.d("AdSdk-WaterFall-Banner", "displayBannerAd: " +
                                "The Ad Height is " + adHeightPx + " (raw: " + heightInPixels + ", scale: " + scaleFactor + ")");
                        Log.d("AdSdk-WaterFall-Banner", "displayBannerAd: " +
                                "The Ad Scale Height is " + adScaledHeight + " (raw: " + heightInPixels + ", scale: " + scaleFactor + ")");
                        Log.d("AdSdk-WaterFall-Banner",
                                "displayBannerAd: before into AdSdk.onBannerAdShown.");
                    }
                    AdSdk.onBannerAdShown();
                    if (showLog) Log.d("AdSdk-WaterFall-Banner",
                            "displayBannerAd: The isNativeBannerLoading is " + isNativeLoading);
                    if (!isNativeLoading) waterfall.scheduleLoad(4);
                    scheduleAdSwitch();
                }));
            } else {
                /**
                 * 重载广告
                 */
                if (showLog) Log.d("AdSdk-WaterFall-Banner",
                        "showBannerAd: The isNativeBannerLoading is " + isNativeLoading);
                // Nothing is ready to show: a banner load is requested from the manager unless a
                // native load is already in flight.
                if (!isNativeLoading) {
                    AdmobWaterfallAdManager.getInstance().loadBannerAd();
                } else {
                    Log.d("AdSdk-WaterFall-Banner", "showBannerAd: The native banner is loading. skipping.");
                }
                // The timer is re-armed even without a show, so the slot is checked again after 15
                // seconds.
                scheduleAdSwitch();
            }
        }
    }

    /**
     * 初始化字段
     * Initialize some fields
     */
    public final void initAdView() {
        if (activity == null) {
            Log.e("AdSdk-WaterFall-Banner",
                    "initAdView: WaterfallBannerAdLib is not initialized.");
            return;
        }

        if (frameLayout == null) {
            Log.d("AdSdk-WaterFall-Banner", "showBannerAd: " +
                    "The FrameLayout is not set! Try to request framelayout");
            frameLayout = activity.getWindow()
                    .getDecorView().getRootView().findViewById(android.R.id.content);
        }
        // 如果横幅广告视图已经创建，直接返回
        if (bannerView != null) {
            Log.d("AdSdk-WaterFall-Banner", "initAdView: Banner Ad already initialized.");
            return;
        }
        // 检查广告ID
        if (bannerAdId.isEmpty()) {
            Log.d("AdSdk-WaterFall-Banner", "initAdView: The Banner AD ID is not set!");
            return;
        }
        activity.runOnUiThread(() -> {
            // 创建广告视图
            bannerView = new AdView(activity);
            bannerView.setAdUnitId(bannerAdId);
            bannerView.setAdSize(adSize);
            // 设置正确的布局参数并添加到布局
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    adSize.getWidthInPixels(activity),
                    adSize.getHeightInPixels(activity)
            );
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            bannerView.setLayoutParams(params);
            // 设置广告监听器
            BannerAdListener mAdListener = new BannerAdListener(this);
            bannerView.setAdListener(mAdListener);
            frameLayout.addView(bannerView);
            // 重置广告加载标志和广告加载尝试次数
            firstLoad = true;
            bannerReady = false;
            loadAttempts = 0;
            bannerRetryCount = 0;
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerView.loadAd(adRequest);
            bannerLoading = true;
        });
    }

    /**
     * 加载广告
     */
    public final void loadWaterfallAd(AdInfo adInfo) {
        // 检查横幅广告是否已初始化
        if (activity == null) {
            Log.e("AdSdk-WaterFall-Banner", "load: WaterfallBannerAdLib is not initialized.");
            return;
        }
        // 检查是否为广告移除模式
        if (AdmobWaterfallAdManager.getInstance().getRemoveAdMode()) {
            Log.d("AdSdk-WaterFall-Banner", "load: Ad removal mode active!");
            return;
        }
        if (adsPaused) {
            if (showLog) Log.d("AdSdk-WaterFall-Banner", "load: WaterfallBannerAdLib is paused.");
            return;
        }
        // Only type 4, the native banner, is loaded here; any other type is logged and ignored.
        if (adInfo.adType == 4) {
            if (showLog) LogHelper.appendAndLog(new StringBuilder("Starting to load Banner Native Ad. Ad index: "),
                    adInfo.adIndex, "AdSdk-WaterFall-Banner");
            // At most one loaded native ad is held; a second load is skipped until the held one is
            // shown or removed.
            if (nativeLoadedWrapper != null) {
                Log.d("AdSdk-WaterFall-Banner", "load: Native Banner Ad already loaded. Skipping.");
                return;
            }
            // The load is started on the executor thread rather than the caller's thread.
            executor.submit(() -> {
                // 加载原生广告
                loadNativeAd(adInfo);
            });
        } else {
            Log.d("AdSdk-WaterFall-Banner", "load: Unsupported Ad Type.");
        }
    }

    /**
     * 显示原生广告
     */
    public final void displayNativeAd(WaterfallCallback listener) {
        if (showLog) Log.d("AdSdk-WaterFall-Banner", "displayNativeAd: start to displayNativeAd.");
        if (activity == null) {
            if (showLog) Log.e("AdSdk-WaterFall-Banner", "displayNativeAd: " +
                    "WaterfallNativeAdLib is not initialized.");
            return;
        }
        // 检查是否为广告移除模式
        if (AdmobWaterfallAdManager.getInstance().getRemoveAdMode()) {
            Log.d("AdSdk-WaterFall-Banner", "displayNativeAd: Ad removal mode active!");
            return;
        }
        // 检查广告状态
        if (nativeLoadedWrapper == null) {
            if (showLog) Log.d("AdSdk-WaterFall-Banner", "displayNativeAd: NativeAd is not ready!");
            if (!isNativeLoading) waterfall.scheduleLoad(4);
        } else {
            activity.runOnUiThread(() -> showNativeAdOnUi(listener));
            if (showLog) Log.d("AdSdk-WaterFall-Banner", "displayNativeAd: after runOnUiThread");
        }
    }

    /**
     * Must run on the UI thread. It swaps the slot to the held native ad, inflating the native
     * layout on first use. It then sets displayState to 2 and calls the listener only if a wrapper
     * was still held when binding.
     */
    public final void showNativeAdOnUi(WaterfallCallback listener) {
        if (showLog) Log.d("AdSdk-WaterFall-Banner", "displayNativeAd: into runOnUiThread");
        // 释放旧的原生广告并隐藏横幅广告
        if (nativeAd != null) {
            // 释放广告对象
            nativeAd.destroy();
            nativeAd = null;
        }
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }

        FirebaseManager.logAdEvent("ad_show_start", "Native");
        // Show the native banner
        if (nativeAdView == null) {
            if (frameLayout == null) {
                Log.d("AdSdk-WaterFall-Banner", "showBannerAd: " +
                        "The FrameLayout is not set! Try to request framelayout");
                frameLayout = activity.getWindow()
                        .getDecorView().getRootView().findViewById(android.R.id.content);
            }
            // Inflated with attachToRoot false and then added explicitly, so the view's layout
            // parameters come from the container.
            View tempNativeAdView = activity.getLayoutInflater()
                    .inflate(R.layout.native_banner_layout, frameLayout, false);
            frameLayout.addView(tempNativeAdView);
            nativeAdView = tempNativeAdView;
            if (showLog) Log.d("AdSdk-WaterFall-Banner", "displayNativeAd: The density is " + density);
            // An estimate used until layout: density * 896 / 15, so density 3.0 gives 179.2 px.
            adHeightPx = density * 896.0f / 15.0f;
            adScaledHeight = adHeightPx / scaleFactor;

            // Deferred with post so the container is measured; getHeight before layout would
            // return 0. If the view was removed in the meantime, both heights fall back to 0.
            tempNativeAdView.post(() -> {
                if (nativeAdView != null) {
                    View adSelfContainer = nativeAdView.findViewById(ViewIds.adContainer);
                    adHeightPx = adSelfContainer.getHeight();
                    adScaledHeight = adHeightPx / scaleFactor;
                    if (showLog) {
                        Log.d("AdSdk-WaterFall-Banner", "displayNativeAd: The Ad Height is " + adHeightPx);
                        Log.d("AdSdk-WaterFall-Banner", "displayNativeAd: The Ad Scale Height is "
                                + adScaledHeight);
                    }
                } else {
                    adHeightPx = 0;
                    adScaledHeight = 0;
                }
            });
        } else {
            // A reused view has already been laid out, so its container height can be read
            // directly.
            nativeAdView.setVisibility(View.VISIBLE);
            View adSelfContainer = nativeAdView.findViewById(ViewIds.adContainer);
            adHeightPx = adSelfContainer.getHeight();
            adScaledHeight = adHeightPx / scaleFactor;
        }
        if (nativeAdView != null) {
            // The wrapper's ad becomes the shown ad and is cleared from the wrapper, and later
            // swaps or hides destroy it through nativeAd.
            NativeBannerView nativeBannerView = nativeAdView.findViewById(R.id.native_banner_view);
            if (nativeLoadedWrapper != null) {
                nativeAd = nativeLoadedWrapper.nativeAd;
                nativeBannerView.setNativeAd(nativeAd);
                if (showLog) Log.d("AdSdk-WaterFall-Banner", "displayNativeAd: native banner" +
                        " show success! The adUnitName is " + nativeLoadedWrapper.adUnitName);
                nativeLoadedWrapper = null;
                displayState = 2;
            } else {
                // Returns without calling the listener, so no post-show work or switch timer
                // follows.
                Log.e("AdSdk-WaterFall-Banner", "displayNativeAd: nativeBannerLoadedWrapper is null!");
                return;
            }
        }
        if (listener != null) {
            listener.onReady();
        }
    }

    /**
     * 移除原生广告
     */
    public final void removeNativeAd() {
        if (showLog) Log.d("AdSdk-WaterFall-Banner", "removeNativeAd: into removeNativeAd");
        // Detaching and nulling the view makes the next native show inflate a fresh layout.
        if (nativeAdView != null && frameLayout != null) {
            if (showLog) Log.d("AdSdk-WaterFall-Banner",
                    "removeNativeAd: before remove nativeAdView from mFrameLayout");
            frameLayout.removeView(nativeAdView);
            nativeAdView = null;
            if (showLog) Log.d("AdSdk-WaterFall-Banner",
                    "removeNativeAd: after remove nativeAdView from mFrameLayout");
        }

        // Both the loaded-but-unshown ad and the shown ad are destroyed, so no native ad survives
        // this call.
        if (nativeLoadedWrapper != null) {
            if (showLog) Log.d("AdSdk-WaterFall-Banner",
                    "removeNativeAd: destroy nativeBannerLoadedWrapper");
            NativeAdHolder temp = nativeLoadedWrapper;
            if (temp.nativeAd != null) {
                temp.nativeAd.destroy();
                temp.nativeAd = null;
            }
            nativeLoadedWrapper = null;
        }

        if (nativeAd != null) {
            if (showLog) Log.d("AdSdk-WaterFall-Banner",
                    "removeNativeAd: destroy currentNativeAd");
            nativeAd.destroy();
            nativeAd = null;
        }

        adHeightPx = 0;
        adScaledHeight = 0;
        // The shared native retry count restarts at 0, so the next native retry delay is 0 ms.
        nativeRetryCount = 0;
    }

    /**
     * 加载原始Banner广告
     */
    public final void loadOriginalBannerAd () {
        Log.d("AdSdk-WaterFall-Banner", "loadOriginalBannerAd: " +
                "Start to load original banner ad.");
        if (AdmobWaterfallAdManager.getInstance().getRemoveAdMode()) {
            Log.d("AdSdk-WaterFall-Banner", "loadOriginalBannerAd: Ad removal mode active!");
            return;
        }
        // Requires activity to be set. With no AdView a new one is created; otherwise
        // resetBannerAd destroys and rebuilds it.
        if (bannerView == null) {
            activity.runOnUiThread(this::initAdView);
            return;
        }
        resetBannerAd();
    }

    /**
     * 重新加载广告
     */
    public final void reloadBannerAd() {
        // 检查横幅广告是否已初始化
        if (activity == null) {
            Log.e("AdSdk-WaterFall-Banner",
                    "loadBannerAd: WaterfallBannerAdLib is not initialized.");
            return;
        }
        // 检查是否为广告移除模式
        if (AdmobWaterfallAdManager.getInstance().getRemoveAdMode()) {
            Log.d("AdSdk-WaterFall-Banner", "reload: Ad removal mode active!");
            return;
        }
        // The delay is computed from the current count before the counters are zeroed; for
        // example, a count of 3 gives a 40 s wait before resetBannerAd runs.
        long delay = getRetryDelay(5);
        if (showLog) {
            Log.d("AdSdk-WaterFall-Banner", "Starting to reload banner.");
        }
        // 延迟重新加载横幅广告
        bannerRetryCount = 0;
        loadAttempts = 0;
        // Posted on the main looper, so resetBannerAd runs on the UI thread after the delay.
        new Handler(activity.getMainLooper()).postDelayed(
                this::resetBannerAd, delay);
    }

    /**
     * 移除Banner广告
     */
    public final void removeBannerView() {
        if (activity != null) {
            // The AdView is detached, destroyed and nulled, and its readiness, heights and shared
            // counters are cleared on the UI thread.
            activity.runOnUiThread(() -> {
                if (bannerView != null) {
                    if (showLog) Log.d("AdSdk-WaterFall-Banner",
                            "removeNativeAd: try to remove mAdView from mFrameLayout");
                    if (frameLayout != null) {
                        frameLayout.removeView(bannerView);
                    }
                    if (showLog) Log.d("AdSdk-WaterFall-Banner",
                            "removeNativeAd: after remove mAdView from mFrameLayout");
                    bannerView.destroy();
                    bannerView = null;
                    bannerReady = false;
                    adHeightPx = 0;
                    adScaledHeight = 0;
                    bannerRetryCount = 0;
                    loadAttempts = 0;
                }
            });
            // Set on the calling thread right away, before the queued UI task runs.
            displayState = 1;
        }
    }

    /**
     * 清空原生广告
     */
    public final void clearNativeAd() {
        if (activity != null) {
            // Native teardown touches views, so it runs on the UI thread, while displayState is
            // reset immediately on the calling thread.
            activity.runOnUiThread(this::removeNativeAd);
            displayState = 1;
        } else {
            if (showLog) Log.d("AdSdk-WaterFall-Banner", "removeNativeAd: The activity is empty");
        }
    }
}
