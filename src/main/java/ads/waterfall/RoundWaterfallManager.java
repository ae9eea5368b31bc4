/*
 * Drives a waterfall of ad unit ids for full-screen, rewarded and banner ads: parseAdIds turns
 * remote-config strings into sorted AdInfo lists and records each list's last position, and init
 * wires the per-format ad libraries to the activity and to the shared manager instance. A load
 * round (startLoadRound) copies the persisted cursor into an in-memory cursor. loadNextAd then
 * picks the entry at that cursor, advances the cursor and hands the entry to the matching library
 * through loadAd. Full-ad loads pass through a main-thread queue that runs one task every 3
 * seconds and submits the work to a thread pool. On success addFullAdWrapper rewinds the cursor
 * and clears the failure streak, on a failed round handleRoundFailure rewinds, counts and
 * schedules a retry, and queue sizes decide when a new round is needed.
 */
package ads.waterfall;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.tellerio.gamesdk.admanager.admobwaterfalladapter.AdmobWaterfallAdManager;
import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.firebase.FirebaseManager;
import com.tellerio.gamesdk.core.firebase.FirebaseSdk;
import com.tellerio.gamesdk.core.util.UtilSdk;

import app.banner.NativeAdLib;
import app.banner.OpenAdLib;
import app.banner.WaterfallBannerAd;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class RoundWaterfallManager {

    private static final String TAG = "AdSdk-WaterFall-Helper";
    /**
     * Read once when the class loads; most debug logs here are gated on it, while warnings and
     * errors are always logged.
     */
    public static final boolean logEnabled = BaseSdk.isNeedShowLog();
    public static final int totalMemory = UtilSdk.getTotalMemory();
    /**
     * Computed once at class load from UtilSdk's total-memory figure; it makes the appended test
     * fallback use the B units and starts the full-ad cursor at the middle of the list.
     */
    public static final boolean lowMemoryDevice = totalMemory <= 2048;
    public Activity activity = null;
    /**
     * Assigned in init before any parsing, because parseAdIds reads the test ad unit ids from it
     * and would fail with a NullPointerException on a null manager.
     */
    public AdmobWaterfallAdManager adManager;
    public FullAdManager fullAdLib;
    public RewardedAdLib rewardedAdLib;
    public NativeAdLib nativeAdLib;
    public WaterfallBannerAd bannerAdLib;
    public OpenAdLib openAdLib;
    /**
     * Persisted start position for full-ad rounds, restored from BaseSdk storage when the object
     * is built and written back only through setCurrentIndex; loadNextAd never moves it directly.
     */
    public final AtomicInteger fullAdIndex = new AtomicInteger(
            BaseSdk.getIntegerForKey("current_full_ad_index", 0));
    public final AtomicInteger rewardedAdIndex = new AtomicInteger(
            BaseSdk.getIntegerForKey("current_rewarded_ad_index", 0));

    /**
     * The banner position lives only in memory and is set back to 0 on every banner config parse.
     */
    public int bannerAdIndex = 0;
    // Memory index separated from persistent fullAdIndex/rewardedAdIndex
    public final AtomicInteger syncedFullIndex = new AtomicInteger(0);
    public final AtomicInteger syncedRewardedIndex = new AtomicInteger(0);
    /**
     * Last valid position of each list: the list size minus one, or 0 for an empty list.
     * parseAdIds persists it only when it changes, so a value stored for an earlier config is
     * replaced at the next init.
     */
    public int fullMaxIndex = BaseSdk.getIntegerForKey("full_ad_max_index", 0);
    public int rewardedMaxIndex = BaseSdk.getIntegerForKey("rewarded_ad_max_index", 0);
    public int bannerMaxIndex = BaseSdk.getIntegerForKey("banner_ad_max_index", 0);
    /**
     * Count of back-to-back failed full rounds, persisted so the retry backoff carries over
     * between sessions; addFullAdWrapper resets it to 0 and handleRoundFailure increments it.
     */
    public final AtomicInteger consecutiveFullFailures = new AtomicInteger(
            BaseSdk.getIntegerForKey("consecutive_full_ad_failures", 0));
    /**
     * Pool that runs full-ad loads; volatile because init swaps it under synchronized(this) while
     * queued tasks read it from other threads.
     */
    public volatile ExecutorService executor;
    public final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    public final AtomicBoolean preloadPaused = new AtomicBoolean(false);
    /**
     * Waterfall entries per format, cleared and rebuilt by parseAdIds; loadNextAd reads them by
     * list position, so an entry's own index field need not match where sorting placed it.
     */
    public final ArrayList<AdInfo> fullAdIds = new ArrayList<>();

    public final ArrayList<AdInfo> rewardedAdIds = new ArrayList<>();
    public final ArrayList<AdInfo> bannerAdIds = new ArrayList<>();
    /**
     * Loaded full ads waiting to be shown, ordered by AdQueueItem's natural ordering; fewer than 2
     * starts a new full round, while the rewarded queue is refilled only when it is empty.
     */
    public final java.util.concurrent.PriorityBlockingQueue<AdQueueItem> fullAdQueue = new java.util.concurrent.PriorityBlockingQueue<>();
    public final java.util.concurrent.PriorityBlockingQueue<AdQueueItem> rewardedAdQueue = new java.util.concurrent.PriorityBlockingQueue<>();
    /**
     * The single pending delayed full-round retry, kept so handleRoundFailure can cancel it before
     * posting a new one.
     */
    public Runnable roundRetryTask;
    public final AtomicBoolean roundTimerStarted = new AtomicBoolean(false);
    /**
     * Lets the last entry of the full list be tried at most once per round; startLoadRound clears
     * it.
     */
    public final AtomicBoolean fallbackAttempted = new AtomicBoolean(false);

    /**
     * Set while the last full entry is loading, and loadNextAd(1) returns without loading while it
     * is set. A new round, any full round failure, or addFullAdWrapper seeing the last index
     * succeed clears it.
     */
    public final AtomicBoolean fallbackLoading = new AtomicBoolean(false);
    public static final long[] RETRY_DELAYS = {10_000L, 20_000L, 40_000L}; // Retry after 10s, 20s, 40s

    public boolean initialized = false;
    // Throttling Queue Fields
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending throttled tasks. This deque and dispatchScheduled are only touched while holding
     * this object's lock, and dispatchScheduled stays true while a dispatch is posted or running.
     */
    public final ArrayDeque<Runnable> taskQueue = new ArrayDeque<>();
    public boolean dispatchScheduled = false;

    public RoundWaterfallManager() {
        if (logEnabled) Log.d(TAG, "WaterfallHelper: Instance created.");
    }

    /**
     * 根据广告类型获取当前加载到的最大索引
     *
     * @param adType 广告类型标识（1 全屏，3 激励，4 横幅）
     * @return 当前加载到的最大索引，无效类型返回0
     */
    public final int getMaxIndex(int adType) {
        // The values come from parseAdIds (list size minus one), or from storage before the first
        // parse; type 2 and unknown types fall to 0.
        switch (adType) {
            case 1:
                return fullMaxIndex;
            case 3:
                return rewardedMaxIndex;
            case 4:
                return bannerMaxIndex;
            default:
                return 0;
        }
    }

    /**
     * Checks only the full queue, whereas checkNextRounds also covers rewarded; startLoadRound
     * repeats a cache-limit check of its own.
     */
    public final void checkFullAdRound() {
        // 检查正式队列中的广告数量，如果少于 2 个，则触发下一轮加载
        int currentSize = fullAdQueue.size();

        if (currentSize < 2) {
            if (logEnabled) Log.d(TAG, "checkWhetherNeedToLoadFullAdRound: Low full ad count, start to load next full ad round.");
            startLoadRound(1);
        }
    }

    /**
     * 设置指定广告类型的当前索引。
     *
     * @param index   要设置的新索引。
     * @param adType 广告类型编码。
     */
    public final void setCurrentIndex(int index, int adType) {
        // Clamps into 0..max for the type, e.g. with max 9 an index of 12 becomes 9 and -3 becomes
        // 0; an unknown type has max 0, so the value is 0 before the warning is logged.
        int adjusted_index = Math.min(Math.max(index, 0), Math.max(getMaxIndex(adType), 0));

        switch (adType) {
            case 1:
                // Full and rewarded positions are persisted immediately so the next session
                // resumes there; the banner position stays in memory.
                fullAdIndex.set(adjusted_index);
                BaseSdk.setIntegerForKey("current_full_ad_index", fullAdIndex.get());
                break;
            case 3:
                rewardedAdIndex.set(adjusted_index);
                BaseSdk.setIntegerForKey("current_rewarded_ad_index", rewardedAdIndex.get());
                break;
            case 4:
                bannerAdIndex = adjusted_index;
                break;
            default:
                Log.w(TAG, "Unknown ad type: " + adType);
                break;
        }
    }

    /**
     * 解析给定的广告 ID 字符串，根据广告 ID 类型更新对应的广告 ID 列表和索引。
     *
     * @param adIdsType      广告 ID 类型，用于区分不同类型的广告 ID
     * @param adIdsString 包含广告 ID 信息的字符串，格式为 "adTypeA|priorityA|adUnitIdA,adTypeB|priorityB|adUnitIdB,..."
     */
    public final void parseAdIds(int adIdsType, String adIdsString) {
        List<AdInfo> targetAdList = switch (adIdsType) {
            case 1 -> fullAdIds;
            case 3 -> rewardedAdIds;
            case 4 -> bannerAdIds;
            default -> null;
        };
        // Unknown types return before any list is touched, so nothing is cleared for them.
        if (targetAdList == null) {
            Log.e(TAG, "Invalid targetAdList");
            return;
        }
        int parsed_index = 0;
        String[] adUnitDetails = adIdsString.split(",");
        boolean hasFallback = false;
        AdInfo fallbackAd = null;
        // A new init rebuilds the list from the config.
        targetAdList.clear();
        for (int i = adUnitDetails.length - 1; i >= 0; i--) { // entries are read from last to first
            String adRaw = adUnitDetails[i];
            AdInfo candidateAd = null;
            try {
                String[] parts = adRaw.split("\\|");
                // Entries without exactly three pipe-separated fields are skipped silently; a
                // non-numeric type or priority throws NumberFormatException and the entry is
                // skipped with an error log.
                if (parts.length == 3) {
                    String rawAdType = parts[0].trim();
                    String rawPriority = parts[1].trim();
                    String rawAdUnit = parts[2].trim();

                    if (logEnabled) {
                        Log.d(TAG, String.format(Locale.US, "parseAdId: Parse Ad Id Success. The index is %d, " +
                                "The adIdsType is %d, The adType is %s, The priority is %s, The adUnit is %s",
                                parsed_index, adIdsType, rawAdType, rawPriority, rawAdUnit));
                    }
                    int parsed_adType = Integer.parseInt(rawAdType);
                    int parsed_priority = Integer.parseInt(rawPriority);
                    candidateAd = new AdInfo(parsed_index, parsed_adType, adIdsType, parsed_priority, rawAdUnit);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "Failed to parse ad info: " + adRaw, e);
            }
            if (candidateAd != null) {
                // Only full and rewarded lists have a test unit to match. The first entry, in read
                // order, that uses the regular test unit of that type is remembered as the
                // fallback.
                if (!hasFallback) {
                    String targetAdUnit = switch (adIdsType) {
                        case 1 -> adManager.GoogleTestFullAdUnitId;
                        case 3 -> adManager.GoogleTestRewardedAdUnitId;
                        default -> "";
                    };
                    if (candidateAd.adUnit.equals(targetAdUnit)) {
                        hasFallback = true;
                        fallbackAd = candidateAd;
                    }
                }
                targetAdList.add(candidateAd);
            }
            // The counter advances for skipped entries too: for "x,1|5|a" the valid entry is read
            // first and gets 0, "x" uses up 1, and the counter ends at 2.
            parsed_index++;
        }
        if (adIdsType == 1 || adIdsType == 3) {
            // The appended fallback takes the index just past the config entries, which equals the
            // entry count including malformed ones.
            int tailIndex = adUnitDetails.length;
            // When no config entry uses the regular test unit, one is appended with fixed priority
            // 100 for full or 110 for rewarded, using the B unit on low-memory devices; in every
            // branch the full and rewarded lists end up non-empty.
            if (!hasFallback) {
                switch (adIdsType) {
                    case 1 -> {
                        String adUnit = lowMemoryDevice ? adManager.GoogleTestFullBAdUnitId: adManager.GoogleTestFullAdUnitId;
                        AdInfo ad = new AdInfo(tailIndex, 1, adIdsType, 100, adUnit);
                        targetAdList.add(ad);
                        if (logEnabled) Log.d(TAG, "addFallbackHighPriorityAd: Add fallback ad for full ad A. The adUnit id is " + adUnit);
                    }
                    case 3 -> {
                        String adUnit = lowMemoryDevice ? adManager.GoogleTestRewardedBAdUnitId: adManager.GoogleTestRewardedAdUnitId;
                        AdInfo ad = new AdInfo(tailIndex, 3, adIdsType, 110, adUnit);
                        targetAdList.add(ad);
                        if (logEnabled) Log.d(TAG, "addFallbackHighPriorityAd: Add fallback ad for rewarded ad. The adUnit id is " + adUnit);
                    }
                }
            } else if (!lowMemoryDevice) {
                if (logEnabled) Log.d(TAG, "replaceFallbackWithLowPriorityAd: This device is not a low memory device.");
            } else {
                // On low-memory devices that already list the regular test unit, that entry is
                // removed and a B-unit entry with its index is appended, so the list length is
                // unchanged.
                targetAdList.remove(fallbackAd);
                switch (adIdsType) {
                    case 1 -> {
                        AdInfo ad = new AdInfo(fallbackAd.index, 1, adIdsType, 100, adManager.GoogleTestFullBAdUnitId);
                        targetAdList.add(ad);
                        if (logEnabled) Log.d(TAG, "replaceFallbackWithLowPriorityAd: replace fallback ad for full ad A. The adUnit id is " + adManager.GoogleTestFullBAdUnitId);
                    }
                    case 3 -> {
                        AdInfo ad = new AdInfo(fallbackAd.index, 3, adIdsType, 110, adManager.GoogleTestRewardedBAdUnitId);
                        targetAdList.add(ad);
                        if (logEnabled) Log.d(TAG, "replaceFallbackWithLowPriorityAd: replace fallback ad for rewarded ad. The adUnit id is " + adManager.GoogleTestRewardedBAdUnitId);
                    }
                }
            }
        }
        // Ordering follows AdInfo's compareTo, and positions after this sort are what loadNextAd
        // and getMaxIndex work with.
        Collections.sort(targetAdList);
        if (logEnabled) Log.d(TAG, "Sorted targetAdList: " + targetAdList);
        // Example: three parsed entries plus an appended fallback give size 4 and max index 3; an
        // empty list also gives 0, the same as a one-entry list.
        int newMaxIndex = Math.max(targetAdList.size() - 1, 0);
        switch (adIdsType) {
            case 1:
                if (fullMaxIndex != newMaxIndex) {
                    fullMaxIndex = newMaxIndex;
                    BaseSdk.setIntegerForKey("full_ad_max_index", newMaxIndex);
                }
                break;
            case 3:
                if (rewardedMaxIndex != newMaxIndex) {
                    rewardedMaxIndex = newMaxIndex;
                    BaseSdk.setIntegerForKey("rewarded_ad_max_index", newMaxIndex);
                }
                break;
            case 4:
                if (bannerMaxIndex != newMaxIndex) {
                    bannerMaxIndex = newMaxIndex;
                    BaseSdk.setIntegerForKey("banner_ad_max_index", newMaxIndex);
                }
                break;
            default:
                Log.e(TAG, "updateAdIndexes: Unknown ad type: " + adIdsType);
                return;
        }
        if (logEnabled) Log.d(TAG, "updateAdIndexes: The max ad index of type " + adIdsType + " is " + newMaxIndex);
        AtomicInteger idx = switch (adIdsType) {
            case 1 -> this.fullAdIndex;
            case 3 -> this.rewardedAdIndex;
            default -> new AtomicInteger(0);
        };
        // The banner index is always reset. For full and rewarded, a stored position that no
        // longer fits the new list restarts at 0; otherwise it is kept.
        if (adIdsType == 4) {
            bannerAdIndex = 0;
        } else if (idx.get() > getMaxIndex(adIdsType)) {
            setCurrentIndex(0, adIdsType);
            if (logEnabled) {
                Log.d(TAG, String.format("processWaterFallAdIds: Type %d ad current index updated to 0.", adIdsType));
            }
        }
        // On low-memory devices the full cursor then starts mid-list whatever was stored, e.g. max
        // 7 gives 3 and max 1 gives 0.
        if (adIdsType == 1 && lowMemoryDevice) {
            parsed_index = Math.max(0, getMaxIndex(adIdsType) / 2);
            setCurrentIndex(parsed_index, adIdsType);
            if (logEnabled) {
                Log.d(TAG, String.format("processWaterFallAdIds: Low Memory, Type %s ad initial index set to %d (n/2).",
                        adIdsType, parsed_index));
            }
        }
    }

    /**
     * Initializes the waterfall helper and the ad libraries for the given activity.
     */
    public final void init(Activity activity) {
        // Must run before any round starts, because it sets the activity and the adManager that
        // parsing and the libraries depend on.
        this.activity = activity;
        this.adManager = AdmobWaterfallAdManager.getInstance();
        // Copy the persisted positions into the in-memory cursors that loadNextAd advances.
        syncedFullIndex.set(fullAdIndex.get());
        syncedRewardedIndex.set(rewardedAdIndex.get());
        if (logEnabled) Log.d(TAG, String.format("syncMemoryIndex: Synced memory indices. Full: %d, Rewarded: %d",
                syncedFullIndex.get(), syncedRewardedIndex.get()));
        // getString from firebase
        String waterFallProp = FirebaseManager.getStringRemoteConfig("WaterFallAdIdsInterstitial4");
        String waterFallRewardedProp = FirebaseManager.getStringRemoteConfig("WaterFallAdIdsRewarded4");
        String waterFallBannerProp = FirebaseManager.getStringRemoteConfig("WaterFallAdIdsBanner4");
        int poolSize = FirebaseManager.getIntRemoteConfig("waterfall_executor_pool_size");
        // A missing or non-positive pool size from remote config falls back to 2 threads.
        if (poolSize <= 0) poolSize = 2;
        synchronized (this) {
            // Re-running init replaces the pool. shutdown lets already-submitted loads finish but
            // refuses new ones, and throttled tasks read the executor field when they run, so they
            // pick up the new pool.
            if (executor != null) executor.shutdown();
            executor = Executors.newFixedThreadPool(poolSize);
            if (logEnabled) Log.d(TAG, "createExecutor: Created executor with pool size " + poolSize);
        }
        // These checks only log; parsing still runs on an empty value.
        if (waterFallProp.isEmpty() && logEnabled) {
            Log.d(TAG, "init: WaterFallAdIds from Firebase is empty, initialization halted.");
        }
        if (waterFallRewardedProp.isEmpty() && logEnabled) {
            Log.d(TAG, "init: waterFallRewardedAdIds from Firebase is empty, initialization halted.");
        }
        if (waterFallBannerProp.isEmpty() && logEnabled) {
            Log.d(TAG, "init: waterFallBannerAdIds from Firebase is empty, initialization halted.");
        }
        // Parsing has to come after the adManager assignment above; each call touches only its own
        // list, max index and cursor.
        parseAdIds(1, waterFallProp);
        parseAdIds(3, waterFallRewardedProp);
        parseAdIds(4, waterFallBannerProp);
        // Each library gets the activity and a reference to the instance held by
        // RoundWaterfallManagerHolder.
        this.fullAdLib = FullAdManagerHolder.INSTANCE;
        this.fullAdLib.activity = this.activity;
        this.fullAdLib.roundManager = RoundWaterfallManagerHolder.INSTANCE;
        if (FullAdManager.debugLog) Log.d("AdSdk-WaterFall-Full", "WaterfallFullAdLib initialized.");
        this.nativeAdLib = NativeAdLibHolder.INSTANCE;
        this.nativeAdLib.activity = this.activity;
        // Native and open ads attach to the decor view's root cast to FrameLayout, while the
        // banner below uses the android.R.id.content view.
        this.nativeAdLib.frameLayout = (FrameLayout)
                this.nativeAdLib.activity.getWindow().getDecorView().getRootView();
        this.nativeAdLib.roundManager = RoundWaterfallManagerHolder.INSTANCE;
        NativeAdLib.nativeAdMaskTime = FirebaseManager.getIntRemoteConfig("native_ad_mask_time");
        if (NativeAdLib.debugLog) Log.d("AdSdk-WaterFall-Native", "WaterfallNativeAdLib initialized.");
        this.rewardedAdLib = RewardedAdLibHolder.INSTANCE;
        this.rewardedAdLib.activity = this.activity;
        this.rewardedAdLib.roundManager = RoundWaterfallManagerHolder.INSTANCE;
        if (RewardedAdLib.debugLog) Log.d("AdSdk-WaterFall-Reward", "WaterfallRewardedAdLib initialized.");
        this.openAdLib = OpenAdLibHolder.INSTANCE;
        this.openAdLib.activity = this.activity;
        this.openAdLib.frameLayout = (FrameLayout)
                this.openAdLib.activity.getWindow().getDecorView().getRootView();
        this.openAdLib.roundManager = RoundWaterfallManagerHolder.INSTANCE;
        if (OpenAdLib.debugLog) Log.d("AdSdk-WaterFall-Open", "WaterfallOpenLib initialized.");
        this.bannerAdLib = WaterfallBannerAdHolder.INSTANCE;
        this.bannerAdLib.activity = this.activity;
        this.bannerAdLib.roundManager = RoundWaterfallManagerHolder.INSTANCE;
        this.bannerAdLib.frameLayout = this.bannerAdLib.activity.getWindow().getDecorView().getRootView()
                .findViewById(android.R.id.content);
        // The banner keeps the raw screen width, but when isChromeBook() is true the ad-size width
        // is derived from screen height instead: 1080 px tall gives 1080*720/1280*1.2 = 729 px.
        Display display = this.bannerAdLib.activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        this.bannerAdLib.widthPixels = widthPixels;
        if (AdmobWaterfallAdManager.getInstance().isChromeBook()) {
            float heightPixels = outMetrics.heightPixels;
            widthPixels = heightPixels * 720 / 1280 * 1.2f;
        }
        float density = outMetrics.density;
        this.bannerAdLib.density = density;
        float adWidthPixels = widthPixels;
        // Pixels become density-independent units for the adaptive size, e.g. 729 px at density
        // 2.0 gives 364 after truncation.
        int adWidth = (int) (adWidthPixels / density);

        this.bannerAdLib.adSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this.bannerAdLib.activity, adWidth);
        if (logEnabled) Log.d(TAG, "init: WaterfallHelper initialized successfully.");
    }

    /**
     * Routes by the entry's own type field, not by the list it came from. Full and native receive
     * the entry's stored index and no callback, banner handles types 4 and 5, and a library not
     * yet set by init turns the call into a no-op.
     */
    public final void loadAd(AdInfo adInfo) {
        if (logEnabled) Log.d(TAG, "loadAdByType: Loading ad with type " + adInfo.type);
        switch (adInfo.type) {
            case 1:
                if (fullAdLib != null) {
                    fullAdLib.requestLoad(adInfo, adInfo.index, null);
                }
                break;
            case 2:
                if (nativeAdLib != null) {
                    nativeAdLib.loadAd(adInfo, adInfo.index, null);
                }
                break;
            case 3:
                if (rewardedAdLib != null) {
                    rewardedAdLib.loadRewardedAd(adInfo);
                }
                break;
            case 4:
            case 5:
                if (bannerAdLib != null) {
                    bannerAdLib.loadWaterfallAd(adInfo);
                }
                break;
            default:
                Log.w(TAG, "Unknown ad type: " + adInfo.type);
                break;
        }
    }

    /**
     * With a callback, each branch either hands it to a library or fails it at once; rewarded,
     * banner and unknown types fail without loading. Unlike loadAd, the index passed in is
     * forwarded, not the entry's own index.
     */
    public final void loadAdWithCallback(AdInfo adInfo, int index, LoadCallback cb) {
        if (cb == null) { loadAd(adInfo); return; }
        if (logEnabled) Log.d(TAG, "loadAdByTypeWithCallback: Loading ad with type " + adInfo.type + " at index " + index);
        switch (adInfo.type) {
            case 1:
                if (fullAdLib != null) {
                    fullAdLib.requestLoad(adInfo, index, cb);
                } else {
                    cb.onFailure(index, "FullAdLib unavailable");
                }
                break;
            case 2:
                if (nativeAdLib != null) {
                    nativeAdLib.loadAd(adInfo, index, cb);
                } else {
                    cb.onFailure(index, "NativeAdLib unavailable");
                }
                break;
            case 3:
                // 预加载回调机制对奖励不支持，回调失败
                cb.onFailure(index, "Rewarded not supported for preload");
                break;
            default:
                // 其他类型不走预加载回调
                Log.w(TAG, "loadAdByTypeWithCallback: Unsupported ad type=" + adInfo.type);
                cb.onFailure(index, "Unsupported ad type");
                break;
        }
    }

    /**
     * Handles a full-ad load success: cache the ad, rewind the cursor and clear the failure
     * streak. The rewind goes five back from the successful index but never past half the list:
     * with max 9, success at 8 rewinds to 3, at 2 to 0, and at 10 to 5.
     */
    public final void addFullAdWrapper(AdQueueItem data) {
        fullAdQueue.add(data);
        int index = data.index;
        boolean isLastAd = index == fullMaxIndex;
        int totalCount = fullMaxIndex + 1;
        int fallbackIndex;
        if (totalCount <= 0) {
            fallbackIndex = 0;
        } else {
            int safeIndex = Math.max(0, index);
            int back = Math.max(0, safeIndex - 5);
            fallbackIndex = Math.max(0, Math.min(back, totalCount / 2));
        }
        // Both the persisted and the in-memory cursor move, so the current round and the next one
        // continue from the same point.
        setCurrentIndex(fallbackIndex, 1);
        syncedFullIndex.set(fallbackIndex);
        consecutiveFullFailures.set(0);
        BaseSdk.setIntegerForKey("consecutive_full_ad_failures", 0);
        if (logEnabled) {
            Log.d(TAG, String.format(Locale.US,
                    "addFullAdWrapper: Ad success at index=%d, fallbackIndex=%d, queueSize=%d, totalCount=%d",
                    index, fallbackIndex, fullAdQueue.size(), totalCount));
        }
        // A success on the last position ends the fallback load, so later full loads are no longer
        // skipped.
        if (isLastAd) fallbackLoading.set(false);
    }

    /**
     * Preloads the full ad at the given index (clamped to the list bounds) through the throttled task queue.
     *
     * @param index target index inside fullAdIds.
     * @param cb    load callback, may be null.
     * @return true if scheduled, false otherwise.
     */
    public final boolean loadFullAdByIndex(int index, LoadCallback cb) {
        // Works on a copy taken under the list's lock, and clamps the index, e.g. 7 in a 5-entry
        // list becomes 4.
        List<AdInfo> currentList = getFullAdIdsSnapshot();
        if (currentList.isEmpty()) {
            if (logEnabled) Log.d(TAG, "loadFullAdByIndex: ad list is empty, skip preload.");
            if (cb != null) cb.onFailure(index, "adId list empty");
            return false;
        }
        int safeIndex = Math.max(0, Math.min(index, currentList.size() - 1));
        AdInfo nextInfo = currentList.get(safeIndex);
        if (nextInfo == null) {
            if (cb != null) cb.onFailure(safeIndex, "adId null");
            return false;
        }

        try {
            // Exceptions from the load are passed to the callback, so a throwing library shows up
            // as a failure at the clamped index.
            Runnable loadRunnable = () -> {
                try {
                    if (cb == null) {
                        loadAd(nextInfo);
                    } else {
                        loadAdWithCallback(nextInfo, safeIndex, cb);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "loadFullAdByIndex: unexpected failure at index=" + safeIndex, e);
                    if (cb != null) cb.onFailure(safeIndex, e.getMessage());
                }
            };
            // With a pool, the throttled main-thread task only submits the load; without one the
            // load runs on the main thread. Returning true means the load was queued, not that it
            // finished.
            if (executor != null) {
                enqueueLoadTask(() -> executor.execute(loadRunnable));
            } else {
                enqueueLoadTask(loadRunnable);
            }
            if (logEnabled) {
                Log.d(TAG, String.format(Locale.US,
                        "loadFullAdByIndex: submit preload for index=%d, adId=%s",
                        safeIndex, nextInfo.adUnit));
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "loadFullAdByIndex: failed to preload index=" + safeIndex, e);
            if (cb != null) cb.onFailure(safeIndex, e.getMessage());
            return false;
        }
    }

    /**
     * Only full and rewarded ads are cached in queues; every other type reports 0.
     */
    public final int getCachedCount(int adType) {
        switch (adType) {
            case 1:
                return fullAdQueue.size();
            case 3:
                return rewardedAdQueue.size();
            default:
                return 0;
        }
    }

    /**
     * Full ads are refilled below two cached, rewarded only when none is cached, matching the
     * limits startLoadRound checks.
     */
    public final void checkNextRounds() {
        int currentFullSize = fullAdQueue.size();
        if (currentFullSize < 2) {
            if (logEnabled) Log.d(TAG, "checkWhetherNeedtoLoadNextRound: Low full ad count, start to load next full ad round.");
            startLoadRound(1);
        }

        if (rewardedAdQueue.isEmpty()) {
            if (logEnabled) Log.d(TAG, "checkWhetherNeedtoLoadNextRound: Low rewarded ad count, start to load next rewarded ad round.");
            startLoadRound(3);
        }
    }

    // ========= Preload controls =========

    /**
     * Enqueue an ad loading task to be executed sequentially with a 3-second throttle.
     */
    public final synchronized void enqueueLoadTask(Runnable task) {
        // A null task is ignored. The first task added to an idle queue is posted for the next
        // main-loop turn, and later ones wait their turn.
        if (task == null) return;
        taskQueue.add(task);
        if (!dispatchScheduled) {
            dispatchScheduled = true;
            mainHandler.post(this::dispatchNextTask);
        }
    }

    /**
     * Runs one task on the main thread, then always reschedules itself 3 s later, even after a
     * failure; only an empty poll clears dispatchScheduled. So after the last task one more pass
     * runs 3 s later, and a task enqueued before that pass waits for it instead of running at
     * once.
     */
    public final void dispatchNextTask() {
        final Runnable next;
        synchronized (this) {
            next = taskQueue.poll();
            if (next == null) {
                dispatchScheduled = false;
                return;
            }
        }
        // The task runs outside the lock, so other threads calling enqueueLoadTask are not blocked
        // while it executes.
        try {
            next.run();
        } catch (Exception e) {
            Log.w(TAG, "dispatchNextAdLoadTask: task failed", e);
        } finally {
            // 3-second interval between each ad load task
            mainHandler.postDelayed(this::dispatchNextTask, 3000L);
        }
    }

    /**
     * For full ads the cursor rewinds as in addFullAdWrapper but from the last position, e.g. max
     * 9 gives 4 and max 3 gives 0. The streak then grows and a retry is posted after 10 s, 20 s or
     * 40 s, and after 60 s from the fourth failure on.
     */
    public final void handleRoundFailure(int adType) {
        if (adType == 1) {
            int lastIndex = fullMaxIndex;
            int totalCount = lastIndex + 1;
            int fallbackIndex;
            if (totalCount <= 0) {
                fallbackIndex = 0;
            } else {
                int safeIndex = Math.max(0, lastIndex);
                int back = Math.max(0, safeIndex - 5);
                fallbackIndex = Math.max(0, Math.min(back, totalCount / 2));
            }
            setCurrentIndex(fallbackIndex, 1);
            syncedFullIndex.set(fallbackIndex);
            fallbackLoading.set(false);

            int failures = consecutiveFullFailures.incrementAndGet();
            BaseSdk.setIntegerForKey("consecutive_full_ad_failures", failures);
            int delayIndex = failures - 1;
            long delayMs;
            if (delayIndex < RETRY_DELAYS.length) {
                delayMs = RETRY_DELAYS[delayIndex];
            } else {
                delayMs = 60_000L;
            }
            if (logEnabled) {
                Log.d(TAG, String.format(Locale.US,
                        "handleRoundFailure: Full ad round failed %d time(s). fallbackIndex=%d, totalCount=%d, waiting %d ms.",
                        failures, fallbackIndex, totalCount, delayMs));
            }
            // Only one retry stays pending, because an earlier one is cancelled before the new one
            // is posted.
            if (roundRetryTask != null) {
                mainHandler.removeCallbacks(roundRetryTask);
                roundRetryTask = null;
            }
            roundRetryTask = () -> startLoadRound(adType);
            mainHandler.postDelayed(roundRetryTask, delayMs);
        } else if (adType == 3) {
            // Reset index to 0 and retry immediately
            setCurrentIndex(0, 3);
            syncedRewardedIndex.set(0);
            if (logEnabled) Log.d(TAG, "handleRoundFailure: Rewarded ad round failed. Reset to index 0. Retrying immediately.");
            // The new rewarded round starts right away but still stops when the list is empty or
            // an ad is already cached.
            startLoadRound(adType);
        }
    }

    public final List<AdInfo> getFullAdIdsSnapshot() {
        // The copy is taken under the list's monitor and wrapped read-only, so later changes to
        // the list do not show through it.
        synchronized (fullAdIds) {
            return Collections.unmodifiableList(new ArrayList<>(fullAdIds));
        }
    }

    /**
     * Load the next ad for given ad type.
     * @param adType Needed ad type.
     */
    public final void loadNextAd(int adType) {
        if (logEnabled) Log.d(TAG, "loadNextAd: Loading next ad.");
        // A running fallback load blocks every other full load until it is cleared.
        if (adType == 1 && fallbackLoading.get()) {
            if (logEnabled) Log.d(TAG, "loadAdInternal: Fallback load in progress. Skipping additional full ad loads.");
            return;
        }
        AdInfo activeAdInfo;
        int currentIndex;
        int writtenNextIndex;
        // Picks one entry and moves the cursor under the object lock, then loads outside it. Full
        // ads wrap: with max 3, cursor 3 loads position 3 and moves to 0. Rewarded ads stop at the
        // end: with max 3, cursor 3 loads position 3 and stays at 3. Banner reads bannerAdIndex
        // without advancing.
        synchronized (this) {
            activeAdInfo = null;
            currentIndex = -1;
            writtenNextIndex = -1;
            boolean noConfiguredAds = false;
            if (logEnabled) {
                Log.d(TAG, String.format("getNextAdIdToLoad: Entry - Thread ID: %d, adIdsType: %d",
                        Thread.currentThread().getId(), adType));
            }
            if (adType == 1) {
                currentIndex = syncedFullIndex.get();
                int maxAdIdIndex = getMaxIndex(adType);
                if (maxAdIdIndex < 0) {
                    if (logEnabled) Log.d(TAG, "getNextAdIdToLoad: FULL, no configured ads (maxIndex < 0)");
                    noConfiguredAds = true;
                } else {
                    int safeIndex = Math.min(Math.max(currentIndex, 0), maxAdIdIndex);
                    writtenNextIndex = safeIndex + 1;
                    if (writtenNextIndex > maxAdIdIndex) writtenNextIndex = 0;
                    syncedFullIndex.set(writtenNextIndex);
                    if (logEnabled) {
                        Log.d(TAG, String.format("getNextAdIdToLoad: FULL, index=%d, nextIndex=%d, maxIndex=%d",
                                safeIndex, writtenNextIndex, maxAdIdIndex));
                    }
                }
            } else if (adType == 3) {
                currentIndex = syncedRewardedIndex.get();
                int maxAdIdIndex = getMaxIndex(adType);
                writtenNextIndex = maxAdIdIndex >= 0 ? Math.min(currentIndex + 1, maxAdIdIndex) : maxAdIdIndex;
                syncedRewardedIndex.set(writtenNextIndex);
                if (logEnabled) {
                    Log.d(TAG, String.format("getNextAdIdToLoad: REWARDED, index=%d, nextIndex=%d",
                            currentIndex, currentIndex + 1));
                }
            } else {
                // Other ad types read their current index without advancing it.
                currentIndex = switch (adType) {
                    case 4 -> bannerAdIndex;
                    default -> {
                        Log.w(TAG, "Unknown ad type: " + adType);
                        yield 0;
                    }
                };
            }
            if (!noConfiguredAds) {
                // Clamp-on-read
                boolean outOfRange = false;
                if (adType == 1 || adType == 3) {
                    int maxAdIdIndex = getMaxIndex(adType);
                    // A cursor past the end, as after a re-parse shrank the list, is set to the
                    // last position and nothing loads on this call.
                    if (currentIndex > maxAdIdIndex) {
                        if (adType == 1) {
                            syncedFullIndex.set(maxAdIdIndex);
                        } else {
                            syncedRewardedIndex.set(maxAdIdIndex);
                        }
                        if (logEnabled) Log.w(TAG, String.format("getNextAdIdToLoad: Exit (null) - Thread ID: %d, adIdsType: %d, index: %d > maxIndex: %d",
                                Thread.currentThread().getId(), adType, currentIndex, maxAdIdIndex));
                        outOfRange = true;
                    }
                }
                if (!outOfRange) {
                    activeAdInfo = switch (adType) {
                        case 1 -> !fullAdIds.isEmpty()     ? fullAdIds.get(currentIndex)     : null;
                        case 3 -> !rewardedAdIds.isEmpty() ? rewardedAdIds.get(currentIndex) : null;
                        case 4 -> !bannerAdIds.isEmpty()   ? bannerAdIds.get(currentIndex)   : null;
                        default -> {
                            Log.w(TAG, "Unknown ad type: " + adType);
                            yield null;
                        }
                    };
                    if (logEnabled) {
                        Log.d(TAG, String.format("getNextAdIdToLoad: Exit (success) - Thread ID: %d, adIdsType: %d, index: %d, writtenNextIndex: %d",
                                Thread.currentThread().getId(), adType, currentIndex, writtenNextIndex));
                    }
                }
            }
        }
        if (activeAdInfo != null) {
            // An entry whose own index equals the last position is the fallback slot. It loads at
            // most once per round and only if no other fallback load is running, and
            // fallbackLoading then stays set until it is cleared.
            if (adType == 1 && activeAdInfo.index == getMaxIndex(adType)) {
                if (fallbackAttempted.getAndSet(true)) {
                    if (logEnabled) Log.d(TAG, "loadAdInternal: Fallback ad has already been attempted in this round. Skipping.");
                    return;
                }
                if (!fallbackLoading.compareAndSet(false, true)) {
                    if (logEnabled) Log.d(TAG, "loadAdInternal: Another fallback load is already running. Skipping.");
                    return;
                }
            }
            loadAd(activeAdInfo);
        } else {
            if (logEnabled) Log.d(TAG, "loadNextAd:adId is empty.");
        }
    }

    /**
     * Full loads pass through the 3 s throttle and then the pool, so loadNextAd(1) runs off the
     * main thread; other types load at once on the caller's thread. The full path reads executor
     * when the task runs, so init must have created it by then.
     */
    public final void scheduleLoad(int adType) {
        if (adType == 1) {
            // Full ads are throttled through the task queue and run on the executor
            enqueueLoadTask(() -> executor.execute(() -> loadNextAd(adType)));
            return;
        }
        // Other types call loadNextAd directly
        loadNextAd(adType);
    }

    /**
     * Begins a round: resync the in-memory cursor from the persisted one, then stop under
     * remove-ads mode (full only), with no configured entries, or when the cache is full (2 full,
     * 1 rewarded); otherwise start a trace and schedule loads.
     */
    public final void startLoadRound(int adType) {
        if (adType == 1) {
            syncedFullIndex.set(fullAdIndex.get());
        } else if (adType == 3) {
            syncedRewardedIndex.set(rewardedAdIndex.get());
        }
        if (adType == 1 && adManager.getRemoveAdMode()) {
            Log.d(TAG, "startLoadAdRound: Ads are removed.");
            return;
        }
        switch (adType) {
            case 1:
                // Each new full round may try the fallback slot again.
                fallbackAttempted.set(false);
                fallbackLoading.set(false);
                if (fullAdIds.isEmpty()) {
                    Log.e(TAG, "startLoadAdRound: No valid ad info found in WaterFallAdIds.");
                    return;
                }
                if (getCachedCount(adType) >= 2) {
                    Log.d(TAG, "startLoadAdRound: The cached full ads have reached the limit. skipping.");
                    return;
                }
                break;
            case 3:
                if (rewardedAdIds.isEmpty()) {
                    Log.e(TAG, "startLoadAdRound: No valid ad info found in WaterFallAdIdsRewarded.");
                    return;
                }
                if (getCachedCount(adType) >= 1) {
                    Log.d(TAG, "startLoadAdRound: The cached rewarded ads have reached the limit. skipping.");
                    return;
                }
                break;
            default:
                break;
        }
        if (logEnabled) Log.d(TAG, "startLoadAdRound: Initiating new ad loading round of adIdsType " + adType);
        if (adType == 1) {
            // Full rounds start the trace only while roundTimerStarted is false.
            if (!roundTimerStarted.get()) {
                HashMap<String, String> traceMetrics = new HashMap<>();
                traceMetrics.put("totalMemory", String.valueOf(totalMemory));
                FirebaseSdk.startTrace("req_round_waterfall_fullad", traceMetrics);
                if (logEnabled)
                    Log.d(TAG, "initRoundLoadTimer: Timer initiated. The Memory is " + totalMemory);
            } else {
                Log.d(TAG, "initRoundLoadTimer: Timer initiated. Ad Load Round Time has been recorded.");
            }
        } else {
            HashMap<String, String> traceMetrics = new HashMap<>();
            traceMetrics.put("totalMemory", String.valueOf(totalMemory));
            FirebaseSdk.startTrace("req_round_waterfall_rewarded", traceMetrics);
            if (logEnabled)
                Log.d(TAG, "initRoundLoadTimer: Timer initiated. The Memory is " + totalMemory);
        }

        switch (adType) {
            case 1:
                // Two full loads reach the throttle queue back to back, so they start at least 3 s
                // apart, to fill the two-ad cache; rewarded needs only one.
                scheduleLoad(adType);
                scheduleLoad(adType);
                break;
            case 3:
                scheduleLoad(adType);
                break;
            default:
                break;
        }
    }
}
