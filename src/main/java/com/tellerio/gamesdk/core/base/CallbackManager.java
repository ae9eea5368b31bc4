/*
 * Carries the SDK's events to the game engine. The engine adapter is found once by class name, the
 * way AdManagerFactory finds ad managers, and each event goes to the adapter method of the same
 * name with its arguments in the order they came. Without an adapter the event is dropped with a
 * log line.
 */
package com.tellerio.gamesdk.core.base;

import android.util.Log;

import java.util.function.Consumer;

/**
 * Hands each SDK event to the engine adapter, which is looked up lazily on the first event rather
 * than when the class loads. Every public method wraps its arguments in a lambda and passes it to
 * send. send asks getAdapter for the cached instance, then either runs the lambda at once on the
 * caller's thread or logs and drops the event. The searched flag fixes the lookup result, found or
 * not, for the rest of the process, so an adapter that becomes loadable later is never picked up,
 * and no event is queued or replayed.
 */
public class CallbackManager {
    /**
     * Used for this class's own log lines and also handed to SdkComponents.find, so lookup
     * messages carry the same tag.
     */
    private static final String TAG = "CallbackManager";
    /**
     * Loaded by reflection, so the compiler does not check it: if the adapter class is renamed or
     * moved without changing this string, the lookup finds nothing and every event is dropped. The
     * class needs a static no-argument getInstance declared on that class itself, since
     * getDeclaredMethod does not search superclasses.
     */
    private static final String ADAPTER_CLASS = "com.tellerio.gamesdk.engineadapter.UnityAdapter";

    /**
     * Cached adapter; it stays null after a failed lookup, and send treats null as having no
     * adapter.
     */
    private static IGameEngineAdapter adapter;
    /**
     * Tells "not looked up yet" apart from "looked up and found nothing"; without it a missing
     * adapter would cost a reflective lookup and a log line on every event.
     */
    private static boolean searched;

    /**
     * Synchronized so that events arriving on several threads at once still run the lookup a
     * single time; the lock is released before the event itself is delivered.
     */
    private static synchronized IGameEngineAdapter getAdapter() {
        if (!searched) {
            // Set before the lookup, so a null result counts as final and later calls return
            // straight away.
            searched = true;
            // find logs and returns null when the class is absent or getInstance fails; a non-null
            // instance must implement IGameEngineAdapter for the cast to succeed.
            adapter = (IGameEngineAdapter) SdkComponents.find(ADAPTER_CLASS, TAG);
        }
        return adapter;
    }

    /**
     * The adapter call runs synchronously inside accept on whatever thread raised the event, and
     * any exception it throws reaches that caller.
     */
    private static void send(Consumer<IGameEngineAdapter> event) {
        IGameEngineAdapter engineAdapter = getAdapter();
        if (engineAdapter == null) {
            // The event is lost here; since getAdapter never retries, every later event is dropped
            // the same way.
            Log.e(TAG, "Event dropped: no game engine adapter");
            return;
        }
        event.accept(engineAdapter);
    }

    public static void onAdInitialized() {
        // The lambda parameter hides the static field of the same name; it receives the instance
        // send resolved, which is that cached field value.
        send(adapter -> adapter.onAdInitialized());
    }

    /**
     * The lambda captures the array reference, not a copy, so the adapter receives the same array
     * object the caller passed.
     */
    public static void onGetGroupConfig(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onGetGroupConfig(success, eventID, jsonByteArray));
    }

    public static void onGetGroupMembers(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onGetGroupMembers(success, eventID, jsonByteArray));
    }

    public static void onGetGroupByUserId(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onGetGroupByUserId(success, eventID, jsonByteArray));
    }

    public static void onGetGroupChatMessagesByType(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onGetGroupChatMessagesByType(success, eventID, jsonByteArray));
    }

    /**
     * Sent-message and connect-status events carry only the success flag and eventID, with no JSON
     * payload.
     */
    public static void onGroupChatMessageSent(boolean success, int eventID) {
        send(adapter -> adapter.onGroupChatMessageSent(success, eventID));
    }

    /**
     * The one group chat event with neither a success flag nor an eventID; the payload alone
     * reaches the adapter.
     */
    public static void onGroupChatMessageReceived(byte[] jsonByteArray) {
        send(adapter -> adapter.onGroupChatMessageReceived(jsonByteArray));
    }

    public static void onGroupChatConnectStatus(boolean success, int eventID) {
        send(adapter -> adapter.onGroupChatConnectStatus(success, eventID));
    }

    public static void onGetUGPPropertyById(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onGetUGPPropertyById(success, eventID, jsonByteArray));
    }

    public static void onGetUGPPropertiesByGroup(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onGetUGPPropertiesByGroup(success, eventID, jsonByteArray));
    }

    public static void onCreateUGPProperty(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onCreateUGPProperty(success, eventID, jsonByteArray));
    }

    public static void onCheckIfUGPPropertyClaimed(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onCheckIfUGPPropertyClaimed(success, eventID, jsonByteArray));
    }

    public static void onClaimUGPProperty(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onClaimUGPProperty(success, eventID, jsonByteArray));
    }

    public static void onApproveApplication(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onApproveApplication(success, eventID, jsonByteArray));
    }

    public static void onAssignRole(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onAssignRole(success, eventID, jsonByteArray));
    }

    public static void onGetApplyList(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onGetApplyList(success, eventID, jsonByteArray));
    }

    public static void onTransferRole(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onTransferRole(success, eventID, jsonByteArray));
    }

    public static void onCreateGroup(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onCreateGroup(success, eventID, jsonByteArray));
    }

    public static void onDeleteRole(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onDeleteRole(success, eventID, jsonByteArray));
    }

    public static void onEditGroup(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onEditGroup(success, eventID, jsonByteArray));
    }

    public static void onJoinGroup(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onJoinGroup(success, eventID, jsonByteArray));
    }

    public static void onRejectApplication(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onRejectApplication(success, eventID, jsonByteArray));
    }

    public static void onKickPlayer(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onKickPlayer(success, eventID, jsonByteArray));
    }

    public static void onLeaveGroup(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onLeaveGroup(success, eventID, jsonByteArray));
    }

    public static void onSearchGroups(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onSearchGroups(success, eventID, jsonByteArray));
    }

    public static void onGetEventStatus(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onGetEventStatus(success, eventID, jsonByteArray));
    }

    public static void onRecommendGroups(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onRecommendGroups(success, eventID, jsonByteArray));
    }

    public static void onGetRankData(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onGetRankData(success, eventID, jsonByteArray));
    }

    /**
     * The three user-data events carry only success and eventID.
     */
    public static void onGetUserData(boolean success, int eventID) {
        send(adapter -> adapter.onGetUserData(success, eventID));
    }

    public static void onPostUserData(boolean success, int eventID) {
        send(adapter -> adapter.onPostUserData(success, eventID));
    }

    public static void onDeleteUserData(boolean success, int eventID) {
        send(adapter -> adapter.onDeleteUserData(success, eventID));
    }

    /**
     * The seven arguments reach onPaidEvent in the same order; value and currencyCode pass through
     * unchanged, with no conversion applied on this path.
     */
    public static void onPaidEvent(String placementName, String adIdentifier, String networkName, String adUnitId, String adFormat, double value, String currencyCode) {
        send(adapter -> adapter.onPaidEvent(placementName, adIdentifier, networkName, adUnitId, adFormat, value, currencyCode));
    }

    public static void onRewardAdLoaded() {
        send(adapter -> adapter.onRewardAdLoaded());
    }

    /**
     * The int is named adId here and in the adapter, unlike the errorCode of the other
     * load-failure events; it is passed through as given.
     */
    public static void onRewardAdLoadFailed(int adId) {
        send(adapter -> adapter.onRewardAdLoadFailed(adId));
    }

    public static void onRewardAdViewed() {
        send(adapter -> adapter.onRewardAdViewed());
    }

    public static void onRewardAdCanceled() {
        send(adapter -> adapter.onRewardAdCanceled());
    }

    public static void onRewardAdClicked(String placementName) {
        send(adapter -> adapter.onRewardAdClicked(placementName));
    }

    public static void onRewardAdImpression(String placementName) {
        send(adapter -> adapter.onRewardAdImpression(placementName));
    }

    public static void onOpenAdLoaded() {
        send(adapter -> adapter.onOpenAdLoaded());
    }

    /**
     * Open, banner and full-screen load failures each forward a single errorCode untouched.
     */
    public static void onOpenAdLoadFailed(int errorCode) {
        send(adapter -> adapter.onOpenAdLoadFailed(errorCode));
    }

    public static void onOpenAdClosed() {
        send(adapter -> adapter.onOpenAdClosed());
    }

    public static void onBannerAdLoaded() {
        send(adapter -> adapter.onBannerAdLoaded());
    }

    public static void onBannerAdLoadFailed(int errorCode) {
        send(adapter -> adapter.onBannerAdLoadFailed(errorCode));
    }

    public static void onBannerAdShown() {
        send(adapter -> adapter.onBannerAdShown());
    }

    public static void onBannerAdImpression(String placementName) {
        send(adapter -> adapter.onBannerAdImpression(placementName));
    }

    public static void onBannerAdClicked(String placementName) {
        send(adapter -> adapter.onBannerAdClicked(placementName));
    }

    public static void onFullAdLoaded() {
        send(adapter -> adapter.onFullAdLoaded());
    }

    public static void onFullAdLoadFailed(int errorCode) {
        send(adapter -> adapter.onFullAdLoadFailed(errorCode));
    }

    /**
     * Closing a full-screen ad also carries an errorCode, forwarded as received.
     */
    public static void onFullAdClosed(int errorCode) {
        send(adapter -> adapter.onFullAdClosed(errorCode));
    }

    public static void onFullAdImpression(String placementName) {
        send(adapter -> adapter.onFullAdImpression(placementName));
    }

    public static void onFullAdClicked(String placementName) {
        send(adapter -> adapter.onFullAdClicked(placementName));
    }

    public static void onGetUGPPropertyClaims(boolean success, int eventID, byte[] jsonByteArray) {
        send(adapter -> adapter.onGetUGPPropertyClaims(success, eventID, jsonByteArray));
    }

    public static void onLinkUserWithOpenId(boolean success, int eventID) {
        send(adapter -> adapter.onLinkUserWithOpenId(success, eventID));
    }

    public static void onUnlinkUserWithOpenId(boolean success, int eventID) {
        send(adapter -> adapter.onUnlinkUserWithOpenId(success, eventID));
    }

    /**
     * CMPSdk passes its canRequestAds value into this success parameter.
     */
    public static void onGDPRShowed(boolean success, int errorCode) {
        send(adapter -> adapter.onGDPRShowed(success, errorCode));
    }

    /**
     * The argument order userId, eventID, errorCode matches the adapter's onLogined.
     */
    public static void onLogined(String userId, int eventID, int errorCode) {
        send(adapter -> adapter.onLogined(userId, eventID, errorCode));
    }

    public static void onQueryProductDetailsSuccess() {
        send(adapter -> adapter.onQueryProductDetailsSuccess());
    }

    public static void onQueryProductDetailsFailed(int responseCode) {
        send(adapter -> adapter.onQueryProductDetailsFailed(responseCode));
    }

    /**
     * Purchase and restore successes share the productId, orderId, token shape; the strings are
     * forwarded unchanged.
     */
    public static void onHandlePurchaseSuccess(String productId, String orderId, String token) {
        send(adapter -> adapter.onHandlePurchaseSuccess(productId, orderId, token));
    }

    /**
     * Each billing failure forwards the productId together with the responseCode it was given.
     */
    public static void onHandlePurchaseFailed(String productId, int responseCode) {
        send(adapter -> adapter.onHandlePurchaseFailed(productId, responseCode));
    }

    public static void onHandleConsumePurchaseSuccess(String productId) {
        send(adapter -> adapter.onHandleConsumePurchaseSuccess(productId));
    }

    public static void onHandleConsumePurchaseFailed(String productId, int responseCode) {
        send(adapter -> adapter.onHandleConsumePurchaseFailed(productId, responseCode));
    }

    public static void onHandleRestoreSuccess(String productId, String orderId, String token) {
        send(adapter -> adapter.onHandleRestoreSuccess(productId, orderId, token));
    }

    /**
     * Restore failure has the same shape as purchase failure: productId and responseCode, with
     * nothing added.
     */
    public static void onHandleRestoreFailed(String productId, int responseCode) {
        send(adapter -> adapter.onHandleRestoreFailed(productId, responseCode));
    }
}
