/*
 * The game engine's side of the SDK: one method per event the SDK reports. CallbackManager hands
 * each event to the adapter it finds; UnityAdapter is the Unity implementation.
 */
package com.tellerio.gamesdk.core.base;

import android.app.Activity;

/**
 * Declares each callback an engine-side adapter must implement. CallbackManager obtains the
 * implementation by reflection through a static getInstance and then calls these methods directly,
 * synchronously, on whichever thread raised the event. The interface has no default methods, so
 * adding a method here breaks each implementing class until it provides that method. Most group,
 * property and rank results share one shape: a success flag, the eventID given to CallbackManager,
 * and a JSON payload as a byte array.
 */
public interface IGameEngineAdapter {
    void setCocos2dxActivity(Activity activity);
    void onAdInitialized();
    /**
     * CallbackManager passes arguments by position, so reordering parameters of the same type,
     * here the two ints, still compiles but swaps eventID and errorCode.
     */
    void onLogined(String userId, int eventID, int errorCode);
    /**
     * The byte array arrives as the same object CallbackManager received; decoding the JSON is
     * left to the implementation.
     */
    void onGetGroupConfig(boolean success, int eventID, byte[] jsonByteArray);
    void onGetGroupMembers(boolean success, int eventID, byte[] jsonByteArray);
    void onGetGroupByUserId(boolean success, int eventID, byte[] jsonByteArray);
    void onGetGroupChatMessagesByType(boolean success, int eventID, byte[] jsonByteArray);
    void onGroupChatMessageSent(boolean success, int eventID);
    /**
     * Incoming chat messages bring only the payload, with no success flag or eventID to match
     * against a request.
     */
    void onGroupChatMessageReceived(byte[] jsonByteArray);
    void onGroupChatConnectStatus(boolean success, int eventID);
    void onGetUGPPropertyById(boolean success, int eventID, byte[] jsonByteArray);
    void onGetUGPPropertiesByGroup(boolean success, int eventID, byte[] jsonByteArray);
    void onCreateUGPProperty(boolean success, int eventID, byte[] jsonByteArray);
    void onCheckIfUGPPropertyClaimed(boolean success, int eventID, byte[] jsonByteArray);
    void onClaimUGPProperty(boolean success, int eventID, byte[] jsonByteArray);
    void onApproveApplication(boolean success, int eventID, byte[] jsonByteArray);
    void onAssignRole(boolean success, int eventID, byte[] jsonByteArray);
    void onGetApplyList(boolean success, int eventID, byte[] jsonByteArray);
    void onTransferRole(boolean success, int eventID, byte[] jsonByteArray);
    void onCreateGroup(boolean success, int eventID, byte[] jsonByteArray);
    void onDeleteRole(boolean success, int eventID, byte[] jsonByteArray);
    void onEditGroup(boolean success, int eventID, byte[] jsonByteArray);
    void onJoinGroup(boolean success, int eventID, byte[] jsonByteArray);
    void onRejectApplication(boolean success, int eventID, byte[] jsonByteArray);
    void onKickPlayer(boolean success, int eventID, byte[] jsonByteArray);
    void onLeaveGroup(boolean success, int eventID, byte[] jsonByteArray);
    void onSearchGroups(boolean success, int eventID, byte[] jsonByteArray);
    void onGetEventStatus(boolean success, int eventID, byte[] jsonByteArray);
    void onRecommendGroups(boolean success, int eventID, byte[] jsonByteArray);
    void onGetRankData(boolean success, int eventID, byte[] jsonByteArray);
    void onGetUserData(boolean success, int eventID);
    void onPostUserData(boolean success, int eventID);
    void onDeleteUserData(boolean success, int eventID);
    void onQueryProductDetailsSuccess();
    void onQueryProductDetailsFailed(int responseCode);
    void onHandlePurchaseSuccess(String productId, String orderId, String token);
    void onHandlePurchaseFailed(String productId, int responseCode);
    void onHandleConsumePurchaseFailed(String productId, int responseCode);
    void onHandleConsumePurchaseSuccess(String productId);
    void onHandleRestoreSuccess(String productId, String orderId, String token);
    void onHandleRestoreFailed(String productId, int responseCode);
    /**
     * Takes the old and new status, then downloadedBytes and totalBytes, then a reason code, in
     * that order.
     */
    void onAssetStatusUpdated(String assetId, int oldStatus, int newStatus, long downloadedBytes, long totalBytes, int reason);
    void onGetAssetPathSuccess(String assetId, String assetPath);
    void onGetAssetPathFailed(String assetId);
    void onGetAssetStatusFailed(String assetId);
    void onGDPRShowed(boolean success, int errorCode);
    void onRemoteConfigLoaded(boolean isRequestServerEnabled);
    /**
     * The five leading String parameters are equally open to silent reordering; keep them in step
     * with CallbackManager.onPaidEvent.
     */
    void onPaidEvent(String placementName, String adIdentifier, String networkName, String adUnitId, String adFormat, double value, String currencyCode);
    void onRewardAdLoaded();
    /**
     * Receives an int named adId where the other ad load failures receive errorCode.
     */
    void onRewardAdLoadFailed(int adId);
    void onRewardAdViewed();
    void onRewardAdCanceled();
    void onRewardAdClicked(String placementName);
    void onRewardAdImpression(String placementName);
    void onOpenAdLoaded();
    void onOpenAdLoadFailed(int errorCode);
    void onOpenAdClosed();
    void onBannerAdLoaded();
    void onBannerAdLoadFailed(int errorCode);
    void onBannerAdShown();
    void onBannerAdImpression(String placementName);
    void onBannerAdClicked(String placementName);
    void onFullAdLoaded();
    void onFullAdLoadFailed(int errorCode);
    /**
     * Full-screen close is the one ad close event here that carries an errorCode.
     */
    void onFullAdClosed(int errorCode);
    void onFullAdImpression(String placementName);
    void onFullAdClicked(String placementName);
    void onGetUGPPropertyClaims(boolean success, int eventID, byte[] jsonByteArray);
    void onLinkUserWithOpenId(boolean success, int eventID);
    void onUnlinkUserWithOpenId(boolean success, int eventID);
}
