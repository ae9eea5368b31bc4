/*
 * Builds and drives ad waterfalls for full-screen (type 1), rewarded (type 3) and banner (type 4)
 * ads. init reads three comma-separated remote-config strings, turns each into a sorted list of
 * entries with a fallback entry added, and then wires the per-format managers to the activity and
 * to the shared WaterfallHolder.instance. Each load picks an entry through a working cursor
 * (memoryFullIndex, memoryRewardedIndex, bannerAdIndex). startLoadAdRound seeds the full and
 * rewarded cursors from the persisted ones, and addFullAdWrapper and handleRoundFailure move the
 * persisted cursors back. Failed rounds retry on the main thread after growing delays, and full-ad
 * loads can also be paced through a task queue that runs one task every 3 seconds. init must run
 * before any load, because processWaterfallAdIds and startLoadAdRound read adManager, which init
 * sets.
 */
package ads.waterfall;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.tellerio.gamesdk.admanager.admobwaterfalladapter.AdmobWaterfallAdManager;
import com.tellerio.gamesdk.core.base.BaseSdk;
import com.tellerio.gamesdk.core.firebase.FirebaseManager;
import com.tellerio.gamesdk.core.firebase.FirebaseSdk;
import com.tellerio.gamesdk.core.util.UtilSdk;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.banner.NativeAdLib;
import app.banner.OpenAdLib;
import waterfall.banner.WaterfallBannerManager;

public final class WaterfallHelper {
    /**
     * Gates most of the debug logging here, but warnings, errors and a few round-status messages
     * print whatever its value.
     */
    public static final boolean debugLog = BaseSdk.isNeedShowLog();
    /**
     * The threshold below compares this value with 2048 in whatever unit UtilSdk reports. It is
     * also attached to every round trace.
     */
    public static final int totalMemory = UtilSdk.getTotalMemory();
    /**
     * On low-memory devices the fallback entries use the manager's low-memory IDs, and the full-ad
     * cursor starts halfway down the list after each rebuild.
     */
    public static final boolean lowMemoryDevice = totalMemory <= 2048;
    /**
     * Retry delays in milliseconds for the 1st, 2nd and 3rd consecutive failed full or banner
     * round. From the 4th failure on, handleRoundFailure waits 60000 ms.
     */
    public static final long[] retryDelays = {10000L, 20000L, 40000L};
    public Activity activity = null;
    public AdmobWaterfallAdManager adManager;
    public FullAdManager fullAdLib;
    public RewardedAdLib rewardedAdLib;
    public WaterfallBannerManager bannerAdLib;
    public OpenAdLib openAdLib;
    public NativeAdLib nativeAdLib;
    /**
     * Persisted starting point for the next full round. The load-by-load position lives in
     * memoryFullIndex, which startLoadAdRound copies from this value.
     */
    public final AtomicInteger fullAdIndex = new AtomicInteger(BaseSdk.getIntegerForKey("current_full_ad_index", 0)); // 当前全屏广告的广告ID下标
    public final AtomicInteger rewardedAdIndex = new AtomicInteger(BaseSdk.getIntegerForKey("current_rewarded_ad_index", 0)); // 当前激励广告的广告ID下标
    public int bannerAdIndex = 0;
    /**
     * Working cursor advanced by loadNextAd under this object's lock. It is not persisted; init
     * and each full round start overwrite it from fullAdIndex.
     */
    public final AtomicInteger memoryFullIndex = new AtomicInteger(0);
    public final AtomicInteger memoryRewardedIndex = new AtomicInteger(0);
    /**
     * Each max index is list size minus one, floored at 0. It is read from storage, so until
     * processWaterfallAdIds runs it holds the value from the previous run.
     */
    public int fullAdMaxIndex = BaseSdk.getIntegerForKey("full_ad_max_index", 0);
    public int rewardedAdMaxIndex = BaseSdk.getIntegerForKey("rewarded_ad_max_index", 0);
    public int bannerAdMaxIndex = BaseSdk.getIntegerForKey("banner_ad_max_index", 0);
    /**
     * Reset to 0 on every successful load in addFullAdWrapper. handleRoundFailure uses it to
     * choose the retry delay from retryDelays.
     */
    public final AtomicInteger consecutiveFullAdFailures = new AtomicInteger(BaseSdk.getIntegerForKey("consecutive_full_ad_failures", 0)); // 全屏广告连续加载失败的次数
    /**
     * Kept in memory only; handleRoundFailure increments it to pick the banner retry delay.
     */
    public final AtomicInteger bannerFailureCount = new AtomicInteger(0);
    /**
     * Replaced inside a synchronized block in init, and volatile so other threads see the new
     * pool. Wherever it is still null, tasks run on the calling thread instead.
     */
    public volatile ExecutorService executor;
    public final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    public final AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * After processWaterfallAdIds these lists are sorted by AdEntry's own ordering. loadNextAd
     * reads them by list position, which need not equal an entry's index field.
     */
    public final ArrayList<AdEntry> fullAdList = new ArrayList<>(); //全屏广告列表
    public final ArrayList<AdEntry> rewardedAdList = new ArrayList<>(); // 激励广告列表
    public final ArrayList<AdEntry> bannerAdList = new ArrayList<>(); // Banner广告列表
    /**
     * Its size caps preloading: startLoadAdRound stops at 2 queued full ads and at 1 queued
     * rewarded ad.
     */
    public final PriorityBlockingQueue<AdHolder> fullAdQueue = new PriorityBlockingQueue<>(); //全屏广告预加载队列
    public final PriorityBlockingQueue<AdHolder> rewardedAdQueue = new PriorityBlockingQueue<>(); // 激励广告预加载队列
    public final AtomicBoolean roundTimerStarted = new AtomicBoolean(false); // 瀑布流加载轮次定时器启动标志
    public final AtomicBoolean fallbackAttempted = new AtomicBoolean(false); // 当前轮次是否已尝试加载兜底广告
    public final AtomicBoolean fallbackLoading = new AtomicBoolean(false); // 兜底广告是否正在加载
    public boolean initialized = false;
    /**
     * Bound to the main looper, so delayed retries and task-queue dispatches always run on the UI
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the one delayed full-round retry. handleRoundFailure removes the previous one before
     * posting a new one, so repeated failures do not stack retries.
     */
    public Runnable pendingRoundRunnable;

    public WaterfallHelper(){
        if(debugLog) Log.d("AdSdk-WaterFall-Helper","WaterfallHelper: Instance created.");
    }

    /**
     * Splits one "type|priority|id" element on the literal pipe. Exactly three parts are required;
     * for example "1|5|abc" gives adType 1, priority 5 and adId "abc" with the given index, and
     * "1|5|" gives two parts (split drops the trailing empty part) and so returns null. A
     * non-integer type or priority is logged and also yields null. adIdsType records which list
     * the entry belongs to, separate from its own adType.
     */
    public static AdEntry parseAdId(String adInfo, int adIdsType, int indexValue) {
        try {
            String[] parts = adInfo.split("\\|");
            if (parts.length == 3) {
                String rawType = parts[0].trim();
                String rawPriority = parts[1].trim();
                String rawAdId = parts[2].trim();

                if (debugLog) {
                    Log.d("AdSdk-WaterFall-Helper", "parseAdId: Parse Ad Id Success. The index is " + indexValue + ", The adIdsType is " + adIdsType + ", The adType is " + rawType + ", The priority is " + rawPriority + ", The adUnit is " + rawAdId);
                }
                return new AdEntry(indexValue, Integer.parseInt(rawType), adIdsType, Integer.parseInt(rawPriority), rawAdId);
            }
        } catch (NumberFormatException e) {
            Log.e("AdSdk-WaterFall-Helper", "Failed to parse ad info: " + adInfo, e);
        }
        return null;
    }

    /**
     * Types other than 1, 3 and 4 report 0, so setCurrentIndex clamps any cursor for them to 0.
     */
    public final int getMaxIndex(int adIdsType) {
        switch (adIdsType) {
            case 1:
                return fullAdMaxIndex;
            case 3:
                return rewardedAdMaxIndex;
            case 4:
                return bannerAdMaxIndex;
            default:
                return 0;
        }
    }

    /**
     * Uses the same thresholds as the caps in startLoadAdRound: a full round when fewer than 2
     * full ads are queued, a rewarded round when none is queued. startLoadAdRound checks them
     * again, along with remove-ads mode.
     */
    public final void checkNeedLoadNextRound() {
        if (fullAdQueue.size() < 2) {
            if (debugLog) {
                Log.d("AdSdk-WaterFall-Helper","checkWhetherNeedtoLoadNextRound: Low full ad count, start to load next full ad round.");
            }
            startLoadAdRound(1);
        }
        if(rewardedAdQueue.isEmpty()){
            if (debugLog) Log.d("AdSdk-WaterFall-Helper","checkWhetherNeedtoLoadNextRound: Low rewarded ad count, start to load next rewarded ad round.");
            startLoadAdRound(3);
        }
    }

    /**
     * Clamps the value to the range 0 to the type's max index. With max 4, an input of 7 becomes 4
     * and -3 becomes 0. Full and rewarded cursors are persisted, but the banner cursor lives only
     * in memory. The memory cursors are not touched here, so callers that need them aligned set
     * them as well.
     */
    public final void setCurrentIndex(int index, int adIdsType) {
        int normalizedIndex = Math.max(index, 0);
        int maxIndex = Math.max(getMaxIndex(adIdsType), 0);
        normalizedIndex = Math.min(normalizedIndex, maxIndex);
        switch (adIdsType) {
            case 1:
                fullAdIndex.set(normalizedIndex);
                BaseSdk.setIntegerForKey("current_full_ad_index", fullAdIndex.get());
                return;
            case 3:
                rewardedAdIndex.set(normalizedIndex);
                BaseSdk.setIntegerForKey("current_rewarded_ad_index", rewardedAdIndex.get());
                return;
            case 4:
                bannerAdIndex = normalizedIndex;
                return;
            default:
                Log.w("AdSdk-WaterFall-Helper", "Unknown ad type: " + adIdsType);
        }
    }

    /**
     * Builds the sorted waterfall for one list type (1 full, 3 rewarded, 4 banner) from a comma
     * list of "type|priority|id" entries. It adds the manager's fallback when missing and updates
     * the persisted max index and the cursors. The list is cleared first, so each init rebuilds it.
     * Other types log and return with nothing changed.
     */
    public final void processWaterfallAdIds(int adIdsType, String waterFallAdIds) {
        List<AdEntry> targetAdList;
        switch (adIdsType) {
            case 1:
                targetAdList = fullAdList;
                break;
            case 3:
                targetAdList = rewardedAdList;
                break;
            case 4:
                targetAdList = bannerAdList;
                break;
            default:
                Log.e("AdSdk-WaterFall-Helper", "Invalid adID type: " + adIdsType);
                targetAdList = null;
                break;
        }

        if (targetAdList == null) {
            Log.e("AdSdk-WaterFall-Helper", "Invalid targetAdList");
            return;
        }
        // An empty config yields one empty element, which parseAdId rejects because it has one
        // part. The list then ends up holding only the fallback entry.
        String[] adArray = waterFallAdIds.split(",");
        // Once a match is found, the flag stays true and the loop stops checking, so only the
        // first matching entry in parse order is remembered.
        boolean matchesInitManagerAdUnitId = false;
        AdEntry matchingEntry = null;
        targetAdList.clear();

        // 倒序解析广告配置，下标按解析顺序递增
        int index = 0;
        // Parsing runs from the last config element to the first, so the last element gets index
        // 0. With "A,B,C", C gets 0, B gets 1 and A gets 2. A malformed element takes no index, so
        // the indexes stay contiguous and the fallback's is the highest.
        for (int i = adArray.length - 1; i >= 0; i--) {
            String adInfo = adArray[i];
            // 解析广告ID字符串
            AdEntry adEntry = parseAdId(adInfo, adIdsType, index);
            if (adEntry != null) {
                // The index advances only for valid elements. The next index, read after the loop,
                // is therefore the number of parsed entries.
                index++;
                // 检查广告ID是否是adManager对应的兜底ID
                if (!matchesInitManagerAdUnitId) {
                    switch (adIdsType) {
                        case 1:
                            // An exact string comparison against the manager's ID. Entry IDs are
                            // trimmed by parseAdId, so any surrounding spaces in the manager's ID
                            // prevent a match.
                            matchesInitManagerAdUnitId = adEntry.adId.equals(adManager.fullAdId);
                            break;
                        case 2:
                        case 5:
                            break;
                        case 3:
                            matchesInitManagerAdUnitId = adEntry.adId.equals(adManager.rewardedAdId);
                            break;
                        case 4:
                            String bannerAdUnitId = adManager.getBannerAdId();
                            if (bannerAdUnitId != null && !bannerAdUnitId.isEmpty()) {
                                // 从配置中提取广告单元ID（支持 "类型|优先级|ID" 与纯ID两种格式）
                                String actualAdUnitId;
                                try {
                                    String[] configParts = bannerAdUnitId.split("\\|");
                                    if (configParts.length == 3) {
                                        actualAdUnitId = configParts[2].trim();
                                    } else if (configParts.length == 1) {
                                        actualAdUnitId = bannerAdUnitId.trim();
                                    } else {
                                        actualAdUnitId = null;
                                    }
                                } catch (Exception e) {
                                    Log.e("AdSdk-WaterFall-Helper", "extractAdUnitIdFromConfig: Failed to extract ad unit ID from: " + bannerAdUnitId, e);
                                    actualAdUnitId = null;
                                }
                                // A manager banner ID that splits into two parts, or into four or
                                // more, is compared as the whole raw string.
                                if (actualAdUnitId == null) {
                                    actualAdUnitId = bannerAdUnitId;
                                }
                                matchesInitManagerAdUnitId = adEntry.adId.equals(actualAdUnitId);
                            }
                            break;
                    }
                    if (matchesInitManagerAdUnitId) {
                        matchingEntry = adEntry;
                    }
                }
                // The matched entry is added like any other. It stays in the list unless the
                // low-memory replacement below removes it.
                targetAdList.add(adEntry);
            }
        }

        // 为不同的广告类型添加兜底广告
        int adHighestIndex = index;
        // With no match, the fallback takes the index just past the parsed entries. For "A,B,C"
        // with all three valid, the fallback gets index 3, the list has 4 entries and the max
        // index becomes 3. loadNextAd relies on this to recognise the fallback as the entry whose
        // index equals the max index.
        if (!matchesInitManagerAdUnitId) {
            switch (adIdsType) {
                case 1:
                    // 全屏广告兜底
                    String adFullScreenFallbackId = lowMemoryDevice ? adManager.fullAdIdLowMemory : adManager.fullAdId;
                    targetAdList.add(new AdEntry(adHighestIndex, 1, adIdsType, 100, adFullScreenFallbackId));
                    if(debugLog) Log.d("AdSdk-WaterFall-Helper","addFallbackHighPriorityAd: Add fallback ad for full ad A. The adUnit id is " + adFullScreenFallbackId);
                    break;
                case 2:
                case 5:
                    break;
                case 3:
                    // 激励广告兜底
                    String adRewardedFallbackId = lowMemoryDevice ? adManager.rewardedAdIdLowMemory : adManager.rewardedAdId;
                    targetAdList.add(new AdEntry(adHighestIndex, 3, adIdsType, 110, adRewardedFallbackId));
                    if(debugLog) Log.d("AdSdk-WaterFall-Helper","addFallbackHighPriorityAd: Add fallback ad for rewarded ad. The adUnit id is " + adRewardedFallbackId);
                    break;
                case 4:
                    // banner广告兜底 - 使用initManager设置的兜底广告ID
                    String bannerFallbackId = adManager.getBannerAdId();
                    if (bannerFallbackId != null && !bannerFallbackId.isEmpty()) {
                        // The banner fallback may use the full "type|priority|id" form. If it does
                        // not parse, the whole trimmed string is used as the ID with type 4 and
                        // priority 100. An empty or null manager ID adds no banner fallback at
                        // all.
                        AdEntry bannerFallbackEntry = parseAdId(bannerFallbackId, 4, adHighestIndex);
                        if (bannerFallbackEntry != null) {
                            targetAdList.add(bannerFallbackEntry);
                            if(debugLog) Log.d("AdSdk-WaterFall-Helper","addBannerFallbackAd: Added fallback banner ad (new format) - type=" + bannerFallbackEntry.adType + ", priority=" + bannerFallbackEntry.priority + ", adUnitId=" + bannerFallbackEntry.adId);
                        } else {
                            // Backward compatibility: treat as direct AdUnitId
                            targetAdList.add(new AdEntry(adHighestIndex, 4, 4, 100, bannerFallbackId.trim()));
                            if(debugLog) Log.d("AdSdk-WaterFall-Helper","addBannerFallbackAd: Added fallback banner ad (legacy format) - adUnitId=" + bannerFallbackId);
                        }
                    } else {
                        if(debugLog) Log.d("AdSdk-WaterFall-Helper","addBannerFallbackAd: No fallback banner ad configured in initManager");
                    }
                    break;
            }

        } else if (adIdsType != 4) {
            // 在低内存设备上将兜底广告替换为低内存设备使用的广告ID
            if (lowMemoryDevice) {
                // The entry that carries the manager's ID is removed, and the low-memory ID is
                // appended with that entry's index number.
                targetAdList.remove(matchingEntry);

                // The replacement keeps the matched entry's index number. It takes a fixed type
                // and priority (1 and 100 for full, 3 and 110 for rewarded) instead of the
                // configured ones. Off low-memory devices, the matched entry stays exactly as
                // configured.
                switch (adIdsType){
                    case 1:
                        String adFullScreenLowMemId = adManager.fullAdIdLowMemory;
                        targetAdList.add(new AdEntry(matchingEntry.index, 1, adIdsType, 100, adFullScreenLowMemId));
                        if(debugLog) Log.d("AdSdk-WaterFall-Helper","replaceFallbackWithLowPriorityAd: replace fallback ad for full ad A. The adUnit id is " + adFullScreenLowMemId);
                        break;
                    case 2:
                    case 5:
                        break;
                    case 3:
                        String adRewardedLowMemId = adManager.rewardedAdIdLowMemory;
                        targetAdList.add(new AdEntry(matchingEntry.index, 3, adIdsType, 110, adRewardedLowMemId));
                        if(debugLog) Log.d("AdSdk-WaterFall-Helper","replaceFallbackWithLowPriorityAd: replace fallback ad for rewarded ad. The adUnit id is " + adRewardedLowMemId);
                        break;
                }
            } else {
                if(debugLog) Log.d("AdSdk-WaterFall-Helper","replaceFallbackWithLowPriorityAd: This device is not a low memory device.");
            }
        }

        // 排序广告列表
        Collections.sort(targetAdList);
        if(debugLog) Log.d("AdSdk-WaterFall-Helper","Sorted targetAdList: "+targetAdList);
        // The list is now ordered by AdEntry's comparison. The size-minus-one floor of 0 means an
        // empty list and a one-entry list both give max index 0. The stored value is written only
        // when it changes.
        int newMaxIndex = Math.max(targetAdList.size() - 1, 0);
        switch (adIdsType) {
            case 1:
                if (fullAdMaxIndex != newMaxIndex) {
                    fullAdMaxIndex = newMaxIndex;
                    BaseSdk.setIntegerForKey("full_ad_max_index", fullAdMaxIndex);
                }
                break;
            case 3:
                if (rewardedAdMaxIndex != newMaxIndex) {
                    rewardedAdMaxIndex = newMaxIndex;
                    BaseSdk.setIntegerForKey("rewarded_ad_max_index", rewardedAdMaxIndex);
                }
                break;
            case 4:
                if (bannerAdMaxIndex != newMaxIndex) {
                    bannerAdMaxIndex = newMaxIndex;
                    BaseSdk.setIntegerForKey("banner_ad_max_index", bannerAdMaxIndex);
                }
                break;
            default:
                Log.e("AdSdk-WaterFall-Helper", "updateAdIndexes: Unknown ad type: " + adIdsType);
                return;
        }

        if (debugLog) Log.d("AdSdk-WaterFall-Helper", "updateAdIndexes: The max ad index of type " + adIdsType + " is " + newMaxIndex);

        // The banner cursor restarts at 0 on every rebuild. Full and rewarded cursors are kept if
        // they still fit: a saved index of 6 against a new max of 3 is reset to 0, while 2 is
        // kept.
        if (adIdsType == 4) {
            // Banner广告索引重置为0
            bannerAdIndex = 0;
        } else {
            // 对于全屏和激励广告：如果当前索引超出包括兜底广告在内的有效范围，则置为0
            AtomicInteger indexRef = switch (adIdsType) {
                case 1 -> fullAdIndex;
                case 2 -> new AtomicInteger(0);
                case 3 -> rewardedAdIndex;
                case 5 -> new AtomicInteger(0);
                default -> new AtomicInteger(0);
            };
            if (indexRef.get() > getMaxIndex(adIdsType)) {
                setCurrentIndex(0, adIdsType);
                if (debugLog) Log.d("AdSdk-WaterFall-Helper", String.format("processWaterFallAdIds: Type %d ad current index updated to 0.", adIdsType));
            }
        }

        // 低内存设备完成新的广告列表预处理，将初始索引重置为新的列表长的 n / 2 处（仅对可循环加载的广告类型如全屏广告）
        if (adIdsType == 1 && lowMemoryDevice) {
            // This overrides the cursor chosen above. With a max index of 7 the full cursor starts
            // at 3, and with a max of 1 it starts at 0.
            int startingIndex = Math.max(0, getMaxIndex(adIdsType) / 2);
            setCurrentIndex(startingIndex, adIdsType);
            if (debugLog) Log.d("AdSdk-WaterFall-Helper", String.format("processWaterFallAdIds: Low Memory, Type %s ad initial index set to %d (n/2).", adIdsType, startingIndex));
        }
    }

    /**
     * Order matters here: the memory cursors are synced first, the lists are built before any
     * manager can load, and each manager gets its activity and back-reference before the banner is
     * sized. A second call shuts down the previous executor, which finishes tasks already
     * submitted but accepts no new ones, and then creates a fresh pool.
     */
    public final void init(Activity mActivity) {
        activity = mActivity;
        adManager = AdmobWaterfallAdManager.getInstance();
        memoryFullIndex.set(fullAdIndex.get());
        memoryRewardedIndex.set(rewardedAdIndex.get());
        if (debugLog) {
            Log.d("AdSdk-WaterFall-Helper", String.format("syncMemoryIndex: Synced memory indices. Full: %d, Rewarded: %d", memoryFullIndex.get(), memoryRewardedIndex.get()));
        }
        String waterFallAdIds = FirebaseManager.getStringRemoteConfig("WaterFallAdIdsInterstitial4");
        String waterFallRewardedAdIds = FirebaseManager.getStringRemoteConfig("WaterFallAdIdsRewarded4");
        String waterFallBannerAdIds = FirebaseManager.getStringRemoteConfig("WaterFallAdIdsBannerNew4");
        int configuredPoolSize = FirebaseManager.getIntRemoteConfig("waterfall_executor_pool_size");
        // A missing or non-positive remote value falls back to a pool of 2 threads. That matches
        // the two concurrent full loads that a round starts.
        int poolSize = configuredPoolSize > 0 ? configuredPoolSize : 2;

        synchronized (this) {
            if (executor != null) {
                executor.shutdown();
            }
            executor = Executors.newFixedThreadPool(poolSize);
            if (debugLog) {
                Log.d("AdSdk-WaterFall-Helper", "createExecutor: Created executor with pool size " + poolSize);
            }
        }

        // Despite the "halted" wording, empty configs are only logged. Processing continues, and
        // each list gets at most its fallback entry.
        if (waterFallAdIds.isEmpty() && debugLog) {
            Log.d("AdSdk-WaterFall-Helper", "init: WaterFallAdIds from Firebase is empty, initialization halted.");
        }
        if (waterFallRewardedAdIds.isEmpty() && debugLog) {
            Log.d("AdSdk-WaterFall-Helper", "init: waterFallRewardedAdIds from Firebase is empty, initialization halted.");
        }

        if (waterFallBannerAdIds.isEmpty() && debugLog) {
            Log.d("AdSdk-WaterFall-Helper", "init: waterFallBannerAdIds from Firebase is empty, initialization halted.");
        }

        processWaterfallAdIds(1, waterFallAdIds);
        processWaterfallAdIds(3, waterFallRewardedAdIds);
        processWaterfallAdIds(4, waterFallBannerAdIds);

        // Each manager's back-reference is set to WaterfallHolder.instance, not to this object
        // directly.
        fullAdLib = FullAdManagerHolder.instance;
        fullAdLib.activity = activity;
        fullAdLib.roundManager = WaterfallHolder.instance;
        if (FullAdManager.debugLog) {
            Log.d("AdSdk-WaterFall-Full", "WaterfallFullAdLib initialized.");
        }

        nativeAdLib = NativeWaterfallHolder.manager;
        nativeAdLib.activity = activity;
        // The decor view's root is cast to FrameLayout for the native and open-ad overlays. The
        // banner below uses the content view instead.
        nativeAdLib.rootLayout = (FrameLayout) activity.getWindow().getDecorView().getRootView();
        nativeAdLib.waterfall = WaterfallHolder.instance;
        NativeAdLib.maskTime = FirebaseManager.getIntRemoteConfig("native_ad_mask_time");
        if (NativeAdLib.logEnabled) {
            Log.d("AdSdk-WaterFall-Native", "WaterfallNativeAdLib initialized.");
        }

        rewardedAdLib = RewardedWaterfallHolder.manager;
        rewardedAdLib.activity = activity;
        rewardedAdLib.waterfall = WaterfallHolder.instance;
        if (RewardedAdLib.logEnabled) {
            Log.d("AdSdk-WaterFall-Reward", "WaterfallRewardedAdLib initialized.");
        }

        openAdLib = OpenWaterfallHolder.manager;
        openAdLib.activity = activity;
        openAdLib.rootLayout = (FrameLayout) activity.getWindow().getDecorView().getRootView();
        openAdLib.waterfall = WaterfallHolder.instance;
        if (OpenAdLib.logEnabled) {
            Log.d("AdSdk-WaterFall-Open", "WaterfallOpenLib initialized.");
        }

        bannerAdLib = BannerAdLibHolder.INSTANCE;
        bannerAdLib.activity = activity;
        bannerAdLib.waterfallHelper = WaterfallHolder.instance;
        bannerAdLib.container = (FrameLayout) activity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);

        WindowManager windowManager = bannerAdLib.activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        bannerAdLib.screenWidth = outMetrics.widthPixels;

        float widthPixels = bannerAdLib.screenWidth;
        // On a Chromebook the width comes from the screen height. For example, a height of 1280 px
        // gives 1280 × 720 / 1280 × 1.2 = 864 px.
        if (AdmobWaterfallAdManager.getInstance().isChromeBook()) {
            widthPixels = outMetrics.heightPixels * 720.0F / 1280.0F * 1.2F;
        }

        bannerAdLib.density = outMetrics.density;
        // Pixels are converted to dp by dividing by density and truncating. For example, 1080 px
        // at density 2.75 gives 392 dp for the adaptive banner size.
        int adWidth = (int) (widthPixels / bannerAdLib.density);
        bannerAdLib.adSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(bannerAdLib.activity, adWidth);
        // Called only after adSize, screenWidth and density are set, since those are all assigned
        // just above.
        bannerAdLib.initDisplayTimer();

        if (WaterfallBannerManager.showLog) {
            Log.d("AdSdk-WaterFall-Banner", "init: Banner loading managed by WaterfallHelper");
        }

        if (debugLog) {
            Log.d("AdSdk-WaterFall-Helper", "init: WaterfallHelper initialized successfully.");
        }
    }

    /**
     * Dispatches on the entry's own adType, not on the list it came from. The entry's index field
     * is passed on, and no callback is attached. Types 4 and 5 both go to the banner manager. A
     * manager that has not been wired yet means nothing is loaded.
     */
    public final void loadAdByType(AdEntry info) {
        if (debugLog) Log.d("AdSdk-WaterFall-Helper", "loadAdByType: Loading ad with type " + info.adType);
        switch (info.adType) {
            case 1:
                FullAdManager fullAdLib = this.fullAdLib;
                if (fullAdLib != null) {
                    fullAdLib.requestLoad(info, info.index, null);
                }
                break;
            case 2:
                NativeAdLib nativeAdLib = this.nativeAdLib;
                if (nativeAdLib != null) {
                    nativeAdLib.loadNativeAd(null, info, info.index);
                }
                break;
            case 3:
                RewardedAdLib rewardedAdLib = this.rewardedAdLib;
                if (rewardedAdLib != null) {
                    rewardedAdLib.loadRewardedAdOnUiThread(info);
                }
                break;
            case 4:
            case 5:
                WaterfallBannerManager bannerAdLib = this.bannerAdLib;
                if (bannerAdLib != null) {
                    bannerAdLib.loadBannerAd(info);
                }
                break;
            default:
                Log.w("AdSdk-WaterFall-Helper", "Unknown ad type: " + info.adType);
                break;
        }
    }

    public final void addFullAdWrapper(AdHolder result) {
        fullAdQueue.add(result);

        // The new cursor rewinds to max(0, min(loaded − 5, total / 2)). With 10 entries (max 9), a
        // success at 8 gives min(3, 5) = 3, at 9 gives 4, and at 2 gives 0. The next round
        // therefore restarts a few steps before the entry that worked.
        int loadedIndex = result.index;
        int totalCount = fullAdMaxIndex + 1;
        int fallbackIndex;
        if (totalCount <= 0) {
            fallbackIndex = 0;
        } else {
            int reference = Math.max(0, loadedIndex);
            int offset = Math.min(reference - 5, totalCount / 2);
            fallbackIndex = Math.max(0, offset);
        }
        setCurrentIndex(fallbackIndex, 1);
        memoryFullIndex.set(fallbackIndex);
        // A success resets the failure count, so the next failed round waits the shortest delay
        // again.
        consecutiveFullAdFailures.set(0);
        BaseSdk.setIntegerForKey("consecutive_full_ad_failures", 0);
        if (debugLog) {
            Log.d("AdSdk-WaterFall-Helper", String.format(Locale.US, "addFullAdWrapper: Ad success at index=%d, fallbackIndex=%d, queueSize=%d, totalCount=%d", loadedIndex, fallbackIndex, fullAdQueue.size(), totalCount));
        }
        // A success at the max index, which is where processWaterfallAdIds puts the fallback,
        // frees the fallback slot so a later fallback load may start.
        if (loadedIndex == fullAdMaxIndex) {
            fallbackLoading.set(false);
        }
    }

    /**
     * Loads one full-list entry chosen by list position in the current snapshot. Out-of-range
     * positions are clamped: 12 in a 5-entry list becomes 4, and -2 becomes 0. It returns true
     * once the task is submitted, not once the ad loads. With a callback, the clamped position is
     * passed as the index; without one, loadAdByType uses the entry's own index field.
     */
    public final boolean loadFullAdByIndex(int index, LoadCallback callback) {
        List<AdEntry> adList = getFullAdSnapshot();
        if (adList.isEmpty()) {
            if (debugLog) {
                Log.d("AdSdk-WaterFall-Helper", "loadFullAdByIndex: ad list is empty, skip preload.");
            }
            if (callback != null) {
                callback.onLoadFailed(index, "adId list empty");
            }
            return false;
        }

        int safeIndex = Math.max(0, Math.min(index, adList.size() - 1));
        AdEntry entry = adList.get(safeIndex);
        if (entry == null) {
            if (callback != null) {
                callback.onLoadFailed(safeIndex, "adId null");
            }
            return false;
        }

        try {
            // Failures inside the task are reported through the callback, because they happen
            // after this method has already returned true.
            Runnable task = () -> {
                try {
                    if (callback == null) {
                        loadAdByType(entry);
                    } else {
                        loadAdByTypeWithCallback(callback, entry, safeIndex);
                    }
                } catch (Exception e) {
                    Log.w("AdSdk-WaterFall-Helper", "loadFullAdByIndex: unexpected failure at index=" + safeIndex, e);
                    if (callback != null) {
                        callback.onLoadFailed(safeIndex, e.getMessage());
                    }
                }
            };

            // A shut-down pool rejects execute with an exception, which the outer catch turns into
            // a false return and a callback failure.
            if (executor != null) {
                executor.execute(task);
            } else {
                task.run();
            }

            if (debugLog) {
                Log.d("AdSdk-WaterFall-Helper", String.format(Locale.US, "loadFullAdByIndex: submit preload for index=%d, adId=%s", safeIndex, entry.adId));
            }
            return true;
        } catch (Exception e) {
            Log.w("AdSdk-WaterFall-Helper", "loadFullAdByIndex: failed to preload index=" + safeIndex, e);
            if (callback != null) {
                callback.onLoadFailed(safeIndex, e.getMessage());
            }
            return false;
        }
    }

    /**
     * Only full and rewarded ads have preload queues; every other type counts as 0 cached.
     */
    public final int getCachedCount(int adIdsType) {
        switch (adIdsType) {
            case 1:
                return fullAdQueue.size();
            case 3:
                return rewardedAdQueue.size();
            default:
                return 0;
        }
    }

    /**
     * The copy is taken while holding the list's monitor and returned read-only. Callers can index
     * into it without seeing a later rebuild of fullAdList.
     */
    public final List<AdEntry> getFullAdSnapshot() {
        synchronized (fullAdList) {
            return Collections.unmodifiableList(new ArrayList<>(fullAdList));
        }
    }

    /**
     * With a callback, every branch either hands the callback to a manager or reports failure at
     * once. Banner types fall into the default branch and fail. With no callback, the call is
     * delegated to loadAdByType, which ignores the index argument here.
     */
    public final void loadAdByTypeWithCallback(LoadCallback callback, AdEntry adEntry, int index) {
        if (callback == null) {
            loadAdByType(adEntry);
            return;
        }

        if (debugLog) {
            Log.d("AdSdk-WaterFall-Helper", "loadAdByTypeWithCallback: Loading ad with type " + adEntry.adType + " at index " + index);
        }

        switch (adEntry.adType) {
            case 1:
                FullAdManager fullAdLib = this.fullAdLib;
                if (fullAdLib != null) {
                    fullAdLib.requestLoad(adEntry, index, callback);
                } else {
                    callback.onLoadFailed(index, "FullAdLib unavailable");
                }
                break;
            case 2:
                NativeAdLib nativeAdLib = this.nativeAdLib;
                if (nativeAdLib != null) {
                    nativeAdLib.loadNativeAd(callback, adEntry, index);
                } else {
                    callback.onLoadFailed(index, "NativeAdLib unavailable");
                }
                break;
            case 3:
                // 当前激励广告未支持 callback
                callback.onLoadFailed(index, "Rewarded not supported for preload");
                break;
            default:
                Log.w("AdSdk-WaterFall-Helper", "loadAdByTypeWithCallback: Unsupported ad type=" + adEntry.adType);
                callback.onLoadFailed(index, "Unsupported ad type");
                break;
        }
    }

    /**
     * Full rounds rewind the cursor from the max index: max(0, min(max − 5, total / 2)). With 10
     * entries that gives min(4, 5) = 4, and with 4 entries min(−2, 2) is floored to 0. The
     * persisted failure count selects the delay: the 1st failure waits 10000 ms, the 3rd waits
     * 40000 ms, and the 4th and later wait 60000 ms. The retry then runs startLoadAdRound on the
     * main thread.
     */
    public final void handleRoundFailure(int adIdsType) {
        if (adIdsType == 1) {
            int maxIndex = fullAdMaxIndex;
            int totalCount = maxIndex + 1;
            int fallbackIndex;
            if (totalCount <= 0) {
                fallbackIndex = 0;
            } else {
                int reference = Math.max(0, maxIndex);
                int offset = Math.min(reference - 5, totalCount / 2);
                fallbackIndex = Math.max(0, offset);
            }
            setCurrentIndex(fallbackIndex, 1);
            memoryFullIndex.set(fallbackIndex);
            // Clearing the flag lets the fallback be tried again in the next round, together with
            // the reset of fallbackAttempted in startLoadAdRound.
            fallbackLoading.set(false);
            int failures = consecutiveFullAdFailures.incrementAndGet();
            BaseSdk.setIntegerForKey("consecutive_full_ad_failures", failures);
            int delayIndex = failures - 1;
            long waitTime = delayIndex < retryDelays.length ? retryDelays[delayIndex] : 60000L;
            if (debugLog) {
                Log.d("AdSdk-WaterFall-Helper", String.format(Locale.US, "handleRoundFailure: Full ad round failed %d time(s). fallbackIndex=%d, totalCount=%d, waiting %d ms.", failures, fallbackIndex, totalCount, waitTime));
            }
            if (pendingRoundRunnable != null) {
                mainHandler.removeCallbacks(pendingRoundRunnable);
                pendingRoundRunnable = null;
            }
            pendingRoundRunnable = () -> startLoadAdRound(adIdsType);
            mainHandler.postDelayed(pendingRoundRunnable, waitTime);
        } else if (adIdsType == 3) {
            // Rewarded failures retry at once from index 0 with no delay. startLoadAdRound still
            // returns early if the rewarded list is empty or an ad is already queued.
            setCurrentIndex(0, 3);
            memoryRewardedIndex.set(0);
            if (debugLog) {
                Log.d("AdSdk-WaterFall-Helper", "handleRoundFailure: Rewarded ad round failed. Reset to index 0. Retrying immediately.");
            }
            startLoadAdRound(adIdsType);
        } else if (adIdsType == 4) {
            // The banner retry calls loadNextAdAsync(4), which loads on the main thread that runs
            // the posted task. If bannerAdLib is null when the failure is handled, no retry is
            // scheduled.
            setCurrentIndex(0, 4);
            int failures = bannerFailureCount.incrementAndGet();
            int delayIndex = failures - 1;
            long waitTime = delayIndex < retryDelays.length ? retryDelays[delayIndex] : 60000L;
            if (debugLog) {
                Log.d("AdSdk-WaterFall-Helper", String.format(Locale.US, "handleRoundFailure: Banner ad round failed %d time(s). waiting %d ms.", failures, waitTime));
            }
            if (bannerAdLib != null) {
                mainHandler.postDelayed(() -> {
                    if (bannerAdLib != null) {
                        loadNextAdAsync(4);
                    }
                }, waitTime);
            }
        }
    }

    /**
     * Chooses the entry at the working cursor and advances the cursor while holding this object's
     * lock, so the two concurrent loads of a full round get different entries. The load itself
     * starts after the lock is released. Full and banner cursors wrap around to 0; the rewarded
     * cursor stops at the max index.
     */
    public final void loadNextAd(int adIdsType) {
        if (debugLog) Log.d("AdSdk-WaterFall-Helper", "loadNextAd: Loading next ad.");
        AdEntry adEntry = null;

        // 全屏广告兜底正在加载时跳过本次加载，保证同一时间只加载一个兜底广告
        if (adIdsType == 1 && fallbackLoading.get()) {
            if (debugLog) {
                Log.d("AdSdk-WaterFall-Helper", "loadAdInternal: Fallback load in progress. Skipping additional full ad loads.");
            }
            return;
        }

        // The label lets each "break lookup" leave the synchronized block with adEntry still null,
        // which means nothing is loaded.
        lookup:
        synchronized (this) {
            if(debugLog){
                Log.d("AdSdk-WaterFall-Helper", String.format("getNextAdIdToLoad: Entry - Thread ID: %d, adIdsType: %d", Thread.currentThread().getId(), adIdsType));
            }
            int index;
            int nextIndex = -1;

            switch (adIdsType) {
                case 1: // FULL
                    index = memoryFullIndex.get();
                    int maxIndex = getMaxIndex(adIdsType);
                    if (maxIndex < 0) {
                        if(debugLog) Log.d("AdSdk-WaterFall-Helper", "getNextAdIdToLoad: FULL, no configured ads (maxIndex < 0)");
                        break lookup;
                    }
                    // The clamped index only decides the next cursor; the lookup below uses the
                    // raw cursor. With max 3, cursor 2 loads position 2 and moves to 3, and cursor
                    // 3 loads position 3 and wraps to 0.
                    int safeIndex = Math.min(Math.max(index, 0), maxIndex);
                    nextIndex = safeIndex + 1;
                    if (nextIndex > maxIndex) {
                        nextIndex = 0;
                    }
                    memoryFullIndex.set(nextIndex);
                    if(debugLog) Log.d("AdSdk-WaterFall-Helper", String.format("getNextAdIdToLoad: FULL, index=%d, nextIndex=%d, maxIndex=%d", safeIndex, nextIndex, maxIndex));
                    break;
                case 3: // REWARDED
                    index = memoryRewardedIndex.get();
                    int maxIndexRewarded = getMaxIndex(adIdsType);
                    // The cursor is clamped at the max index. With max 2, cursor 2 loads position
                    // 2 and stays at 2, so later calls keep loading the last entry until a round
                    // reset.
                    nextIndex = index + 1;
                    if (maxIndexRewarded >= 0) {
                        nextIndex = Math.min(nextIndex, maxIndexRewarded);
                    } else {
                        nextIndex = maxIndexRewarded;
                    }
                    memoryRewardedIndex.set(nextIndex);
                    if(debugLog) Log.d("AdSdk-WaterFall-Helper", String.format("getNextAdIdToLoad: REWARDED, index=%d, nextIndex=%d", index, index + 1));
                    break;
                case 4: // BANNER - 独立的自增索引逻辑
                    int maxIndexBanner = getMaxIndex(adIdsType);
                    if (maxIndexBanner < 0) {
                        if(debugLog) Log.d("AdSdk-WaterFall-Helper", "getNextAdIdToLoad: BANNER, no configured ads (maxIndex < 0)");
                        break lookup;
                    }
                    // The banner lookup uses the clamped cursor, so a stale cursor past the end
                    // loads the last entry and then wraps to 0.
                    int currentBannerIndex = Math.min(Math.max(bannerAdIndex, 0), maxIndexBanner);
                    index = currentBannerIndex;
                    nextIndex = index + 1;
                    if (nextIndex > maxIndexBanner) {
                        nextIndex = 0; // 循环到开始位置
                    }
                    bannerAdIndex = nextIndex;
                    if(debugLog) Log.d("AdSdk-WaterFall-Helper", String.format("getNextAdIdToLoad: BANNER, index=%d, nextIndex=%d, maxIndex=%d", index, nextIndex, maxIndexBanner));
                    break;
                // Types other than 1, 3 and 4 reach here with index 0. The lookup below has no
                // list for them, so nothing loads.
                default:
                    switch (adIdsType) {
                        case 1:
                            index = fullAdIndex.get();
                            break;
                        case 3:
                            index = rewardedAdIndex.get();
                            break;
                        case 4:
                            index = bannerAdIndex;
                            break;
                        default:
                            Log.w("AdSdk-WaterFall-Helper", "Unknown ad type: " + adIdsType);
                            index = 0;
                            break;
                    }
                    break;
            }
            // A cursor beyond the list is pulled back to the max index, and nothing loads on this
            // call. For example, a cursor of 6 after a rebuild to max 3 is set to 3.
            if (adIdsType == 1 || adIdsType == 3) {
                int maxIndex = getMaxIndex(adIdsType);
                if (index > maxIndex) {
                    if (adIdsType == 1) {
                        memoryFullIndex.set(maxIndex);
                    } else {
                        memoryRewardedIndex.set(maxIndex);
                    }
                    if(debugLog) Log.w("AdSdk-WaterFall-Helper", String.format("getNextAdIdToLoad: Exit (null) - Thread ID: %d, adIdsType: %d, index: %d > maxIndex: %d", Thread.currentThread().getId(), adIdsType, index, maxIndex));
                    break lookup;
                }
            }

            // These lookups use list positions, so entries load in sorted order.
            switch (adIdsType) {
                case 1:
                    if (!fullAdList.isEmpty()) {
                        adEntry = fullAdList.get(index);
                    }
                    break;
                case 3:
                    if (!rewardedAdList.isEmpty()) {
                        adEntry = rewardedAdList.get(index);
                    }
                    break;
                case 4:
                    if (!bannerAdList.isEmpty()) {
                        adEntry = bannerAdList.get(index);
                    }
                    break;
                default:
                    Log.w("AdSdk-WaterFall-Helper", "Unknown ad type: " + adIdsType);
                    break;
            }
            if(debugLog) Log.d("AdSdk-WaterFall-Helper", String.format("getNextAdIdToLoad: Exit (success) - Thread ID: %d, adIdsType: %d, index: %d, writtenNextIndex: %d", Thread.currentThread().getId(), adIdsType, index, nextIndex));
        } // Closes synchronized block
        if(adEntry != null){
            if (adIdsType == 1) {
                int rawIndex = adEntry.index;
                int maxFull = getMaxIndex(adIdsType);
                // The fallback is recognised by its index number. It may be attempted once per
                // round, marked by fallbackAttempted, and only one fallback load may run at a
                // time. If another fallback load is running, this call still counts as the round's
                // attempt.
                if (rawIndex == maxFull) {
                    // 命中兜底时，若本轮已尝试过则跳过，否则标记并继续
                    if (fallbackAttempted.getAndSet(true)) {
                        if (debugLog) {
                            Log.d("AdSdk-WaterFall-Helper", "loadAdInternal: Fallback ad has already been attempted in this round. Skipping.");
                        }
                        return;
                    }
                    if (!fallbackLoading.compareAndSet(false, true)) {
                        if (debugLog) {
                            Log.d("AdSdk-WaterFall-Helper", "loadAdInternal: Another fallback load is already running. Skipping.");
                        }
                        return;
                    }
                }
            }
            // Runs outside the lock, so a slow manager call does not block other threads choosing
            // their next entry.
            loadAdByType(adEntry);
        } else {
            if(debugLog) Log.d("AdSdk-WaterFall-Helper", "loadNextAd:adId is empty.");
        }
    }

    /**
     * Only full loads go to the executor, where the two loads of a round can run in parallel.
     * Other types run on the caller's thread, or inline for full ads too when there is no
     * executor.
     */
    public final void loadNextAdAsync(int adIdsType) {
        if (adIdsType == 1) {
            Runnable task = () -> loadNextAd(adIdsType);
            if (executor != null) {
                executor.execute(task);
            } else {
                task.run();
            }
        } else {
            loadNextAd(adIdsType);
        }
    }

    /**
     * The working cursor is copied from the persisted one first. A round therefore starts where
     * addFullAdWrapper, handleRoundFailure or setCurrentIndex last left it. Remove-ads mode stops
     * only full rounds.
     */
    public final void startLoadAdRound(int adIdsType) {
        if (adIdsType == 1) {
            memoryFullIndex.set(fullAdIndex.get());
        } else if (adIdsType == 3) {
            memoryRewardedIndex.set(rewardedAdIndex.get());
        }
        if (adIdsType == 1 && adManager.getRemoveAdMode()) {
            Log.d("AdSdk-WaterFall-Helper", "startLoadAdRound: Ads are removed.");
            return;
        }

        switch (adIdsType) {
            case 1:
                fallbackAttempted.set(false);
                fallbackLoading.set(false);
                if (fullAdList.isEmpty()) {
                    Log.e("AdSdk-WaterFall-Helper", "startLoadAdRound: No valid ad info found in WaterFallAdIds.");
                    return;
                }
                // These caps match the preload limits: 2 cached full ads, 1 cached rewarded ad.
                // Because the fallback flags are cleared before this check, even a skipped full
                // round resets the fallback state.
                if (getCachedCount(adIdsType) >= 2) {
                    Log.d("AdSdk-WaterFall-Helper", "startLoadAdRound: The cached full ads have reached the limit. skipping.");
                    return;
                }
                break;
            case 3:
                if (rewardedAdList.isEmpty()) {
                    Log.e("AdSdk-WaterFall-Helper", "startLoadAdRound: No valid ad info found in WaterFallAdIdsRewarded.");
                    return;
                }
                if (getCachedCount(adIdsType) >= 1) {
                    Log.d("AdSdk-WaterFall-Helper", "startLoadAdRound: The cached rewarded ads have reached the limit. skipping.");
                    return;
                }
                break;
        }
        if(debugLog) Log.d("AdSdk-WaterFall-Helper", "startLoadAdRound: Initiating new ad loading round of adIdsType " + adIdsType);

        if (adIdsType == 1) {
            // The full trace starts only while roundTimerStarted is false; this method never sets
            // the flag itself.
            if (!roundTimerStarted.get()) {
                HashMap<String, String> attributes = new HashMap<>();
                attributes.put("totalMemory", String.valueOf(totalMemory));
                FirebaseSdk.startTrace("req_round_waterfall_fullad", attributes);
                if (debugLog)
                    Log.d("AdSdk-WaterFall-Helper", "initRoundLoadTimer: Timer initiated. The Memory is " + totalMemory);
            } else {
                Log.d("AdSdk-WaterFall-Helper", "initRoundLoadTimer: Timer initiated. Ad Load Round Time has been recorded.");
            }
        } else {
            HashMap<String, String> attributes = new HashMap<>();
            attributes.put("totalMemory", String.valueOf(totalMemory));
            FirebaseSdk.startTrace("req_round_waterfall_rewarded", attributes);
            if (debugLog)
                Log.d("AdSdk-WaterFall-Helper", "initRoundLoadTimer: Timer initiated. The Memory is " + totalMemory);
        }
        // A full round starts two loads, matching the cap of 2 cached ads, and a rewarded round
        // starts one. Types 2, 4 and 5 start no load here; banner loads come from
        // handleRoundFailure or scheduleLoad.
        switch (adIdsType) {
            case 1:
                loadNextAdAsync(1);
                loadNextAdAsync(1);
                break;
            case 2:
            case 5:
                break;
            case 3:
                loadNextAdAsync(3);
                break;
        }
    }

    // Throttling queue for full-ad loads, as RoundWaterfallManager has it.
    public final ArrayDeque<Runnable> taskQueue = new ArrayDeque<>();
    /**
     * True while a dispatch chain is posted on mainHandler. It is read and written only while
     * holding this object's monitor.
     */
    public boolean dispatchScheduled = false;

    /**
     * Below 2 queued full ads, another round starts, matching the cap of 2 in startLoadAdRound.
     */
    public final void checkFullAdRound() {
        if (fullAdQueue.size() < 2) {
            if (debugLog) Log.d("AdSdk-WaterFall-Helper", "checkWhetherNeedToLoadFullAdRound: Low full ad count, start to load next full ad round.");
            startLoadAdRound(1);
        }
    }

    /**
     * Loads the next entry of a round: full ads wait their turn in the 3-second task queue and run on
     * the executor, other types load at once.
     */
    public final void scheduleLoad(int adIdsType) {
        if (adIdsType == 1) {
            // The queued task calls loadNextAdAsync, so the main-thread dispatch only hands the
            // full load over to the executor.
            enqueueLoadTask(() -> loadNextAdAsync(adIdsType));
            return;
        }
        loadNextAd(adIdsType);
    }

    /**
     * Enqueue an ad loading task to be executed sequentially with a 3-second throttle.
     */
    public final synchronized void enqueueLoadTask(Runnable task) {
        // A null task is ignored. The first task of an idle queue is posted without delay.
        if (task == null) return;
        taskQueue.add(task);
        // Only one dispatch chain runs at a time. Tasks added while a chain is pending just join
        // the queue.
        if (!dispatchScheduled) {
            dispatchScheduled = true;
            mainHandler.post(this::dispatchNextTask);
        }
    }

    public final void dispatchNextTask() {
        final Runnable next;
        synchronized (this) {
            // The task is taken under the lock but run outside it, so enqueueLoadTask is not
            // blocked while the task executes.
            next = taskQueue.poll();
            if (next == null) {
                dispatchScheduled = false;
                return;
            }
        }
        // A failing task is logged, and the next dispatch is still posted, so one error does not
        // stop the queue.
        try {
            next.run();
        } catch (Exception e) {
            Log.w("AdSdk-WaterFall-Helper", "dispatchNextAdLoadTask: task failed", e);
        } finally {
            // The next dispatch is always posted 3000 ms after a task, even when the queue is now
            // empty. For tasks A and B enqueued together, A runs at about 0 s, B at 3 s, and the
            // check at 6 s finds the queue empty and clears dispatchScheduled.
            mainHandler.postDelayed(this::dispatchNextTask, 3000L);
        }
    }
}
