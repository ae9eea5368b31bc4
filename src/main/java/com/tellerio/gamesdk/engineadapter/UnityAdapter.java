/*
 * Forwards SDK events from Android to a Unity scene by calling UnityPlayer.UnitySendMessage on the
 * GameObject "UnityCallbackDelegate", one Unity method per event, mostly named after the Java
 * callback with a capital first letter. Small results are flattened into one string argument with
 * fields joined by "|", or an empty string when there is nothing to pass. Results carrying a JSON
 * byte array take two steps: a header with success and eventID goes to the event method, then the
 * JSON text is streamed to that method name plus "Chunk" in 1024-character pieces closed by a
 * "_SEND_END_" marker. One shared instance is reached through getInstance, and the adapter keeps
 * no fields of its own.
 */
package com.tellerio.gamesdk.engineadapter;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.tellerio.gamesdk.core.base.IGameEngineAdapter;

import java.util.Locale;

public class UnityAdapter implements IGameEngineAdapter {

    /**
     * Only logs an error; the Activity is neither stored nor used, since every message here goes
     * through the static UnityPlayer.UnitySendMessage.
     */
    @Override
    public void setCocos2dxActivity(Activity activity){
        Log.e("GameSDKUnityAdapter", "setCoccos2dxActivity: UnityAdapter does not support setCoccos2dxActivity");
    }

    /**
     * Private so the holder's INSTANCE is the only instance; callers must go through getInstance.
     */
    private UnityAdapter() {}

    /**
     * The JVM initializes this holder only when getInstance first reads INSTANCE, and class
     * initialization runs once, so the adapter is created lazily and concurrent first calls all
     * receive the same object.
     */
    private static abstract class FullAdLibHolder {
        static final UnityAdapter INSTANCE = new UnityAdapter();
    }

    /**
     * Returns the same instance on every call.
     */
    public static UnityAdapter getInstance(){
        return FullAdLibHolder.INSTANCE;
    }

    /**
     * 分片发送：将 data 按 1024 个字符拆分为多个 chunk，通过 methodName + "Chunk" 逐条推送到 Unity，以 "_SEND_END_" 标记发送结束
     *
     * @param gameObject Unity GameObject 名称
     * @param methodName Unity 接收分片的方法名前缀
     * @param data       完整数据字符串，将自动拆分为多个分片
     */
    private static void sendChunked(String gameObject, String methodName, String data) {
        // Size counts Java chars (UTF-16 code units), not bytes, so a chunk of non-ASCII text can
        // exceed 1024 bytes once encoded on the Unity side.
        int chunkSize = 1024;
        int pos = 0;
        // For a 2500-char string the loop sends [0,1024), [1024,2048) and [2048,2500), three
        // messages, then the marker; an empty string skips the loop and only the marker is sent.
        while (pos < data.length()) {
            // Math.min clamps the last chunk to the string end, so substring never reads past the
            // length.
            int end = Math.min(data.length(), pos + chunkSize);
            String chunk = data.substring(pos, end);
            UnityPlayer.UnitySendMessage(gameObject, methodName + "Chunk", chunk);
            pos = end;
        }
        // Sent after the loop on every call so the Unity side knows the buffered pieces form a
        // complete payload, even when there were no pieces at all.
        UnityPlayer.UnitySendMessage(gameObject, methodName + "Chunk","_SEND_END_");
    }

    /**
     * 向 Unity 发送回调消息，gameObject 或 methodName 为 null 时忽略
     *
     * @param gameObject Unity GameObject 名称
     * @param methodName 回调方法名
     * @param msg        回调参数字符串
     */
    public static void unityCallback(String gameObject, String methodName, String msg) {
        // Only the target names are checked; a null msg passes straight through to
        // UnitySendMessage.
        if (gameObject == null || methodName == null) {
            return;
        }
        UnityPlayer.UnitySendMessage(gameObject, methodName, msg);
    }

    /**
     * 向 Unity 发送回调消息（无参数重载，参数为空字符串）
     *
     * @param gameObject Unity GameObject 名称
     * @param methodName 回调方法名
     */
    public static void unityCallback(String gameObject, String methodName) {
        // Used for events with no data; Unity receives "" as the argument.
        unityCallback(gameObject, methodName, "");
    }

    @Override
    public void onAdInitialized() {
        unityCallback("UnityCallbackDelegate", "OnAdInitialized");
    }

    @Override
    public void onLogined(String userId, int eventID, int errorCode) {
        // Fields are joined with "|" in fixed order, so userId "u1", eventID 3 and errorCode 0
        // give "u1|3|0"; the Unity side must split in this same order.
        String extra = userId + "|" + eventID + "|" + errorCode;
        unityCallback("UnityCallbackDelegate", "OnLogined", extra);
    }

    @Override
    public void onGetGroupConfig(boolean success, int eventID, byte[] jsonByteArray) {
        // Header carries success and eventID, e.g. "true|7", so Unity learns the outcome before
        // any JSON arrives.
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnGetGroupConfig", extra);
        // The header is sent first, then the body on "OnGetGroupConfigChunk"; new String decodes
        // with the platform default charset, and a null array throws NullPointerException after
        // the header has already gone out. The JSON-bearing callbacks below follow this same
        // two-step order.
        sendChunked("UnityCallbackDelegate", "OnGetGroupConfig", new String(jsonByteArray));
    }

    @Override
    public void onGetGroupMembers(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnGetGroupMembers", extra);
        sendChunked("UnityCallbackDelegate", "OnGetGroupMembers", new String(jsonByteArray));
    }

    @Override
    public void onGetGroupByUserId(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnGetGroupByUserId", extra);
        sendChunked("UnityCallbackDelegate", "OnGetGroupByUserId", new String(jsonByteArray));
    }

    @Override
    public void onGetGroupChatMessagesByType(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnGetGroupChatMessagesByType", extra);
        sendChunked("UnityCallbackDelegate", "OnGetGroupChatMessagesByType", new String(jsonByteArray));
    }

    @Override
    public void onGroupChatMessageSent(boolean success, int eventID) {
        // Only the status pair is sent; this event has no JSON body and no Chunk stream.
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnGroupChatMessageSent", extra);
    }

    @Override
    public void onGroupChatMessageReceived(byte[] jsonByteArray) {
        // No header message here: the JSON goes only as chunks on
        // "OnGroupChatMessageReceivedChunk" followed by the end marker, so Unity gets no success
        // flag or eventID for incoming messages.
        sendChunked("UnityCallbackDelegate", "OnGroupChatMessageReceived", new String(jsonByteArray));
    }

    @Override
    public void onGroupChatConnectStatus(boolean success, int eventID) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnGroupChatConnectStatus", extra);
    }

    @Override
    public void onGetUGPPropertyById(boolean success, int eventID, byte[] jsonByteArray){
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnGetUGPPropertyById", extra);
        sendChunked("UnityCallbackDelegate", "OnGetUGPPropertyById", new String(jsonByteArray));
    }

    @Override
    public void onGetUGPPropertiesByGroup(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnGetUGPPropertiesByGroup", extra);
        sendChunked("UnityCallbackDelegate", "OnGetUGPPropertiesByGroup", new String(jsonByteArray));
    }

    @Override
    public void onCreateUGPProperty(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnCreateUGPProperty", extra);
        sendChunked("UnityCallbackDelegate", "OnCreateUGPProperty", new String(jsonByteArray));
    }

    @Override
    public void onCheckIfUGPPropertyClaimed(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnCheckIfUGPPropertyClaimed", extra);
        sendChunked("UnityCallbackDelegate", "OnCheckIfUGPPropertyClaimed", new String(jsonByteArray));
    }

    @Override
    public void onClaimUGPProperty(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnClaimUGPProperty", extra);
        sendChunked("UnityCallbackDelegate", "OnClaimUGPProperty", new String(jsonByteArray));
    }

    @Override
    public void onApproveApplication(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnApproveApplication", extra);
        sendChunked("UnityCallbackDelegate", "OnApproveApplication", new String(jsonByteArray));
    }

    @Override
    public void onAssignRole(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnAssignRole", extra);
        sendChunked("UnityCallbackDelegate", "OnAssignRole", new String(jsonByteArray));
    }

    @Override
    public void onGetApplyList(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnGetApplyList", extra);
        sendChunked("UnityCallbackDelegate", "OnGetApplyList", new String(jsonByteArray));
    }

    @Override
    public void onTransferRole(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnTransferRole", extra);
        sendChunked("UnityCallbackDelegate", "OnTransferRole", new String(jsonByteArray));
    }

    @Override
    public void onCreateGroup(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnCreateGroup", extra);
        sendChunked("UnityCallbackDelegate", "OnCreateGroup", new String(jsonByteArray));
    }

    @Override
    public void onDeleteRole(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnDeleteRole", extra);
        sendChunked("UnityCallbackDelegate", "OnDeleteRole", new String(jsonByteArray));
    }

    @Override
    public void onEditGroup(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnEditGroup", extra);
        sendChunked("UnityCallbackDelegate", "OnEditGroup", new String(jsonByteArray));
    }

    @Override
    public void onJoinGroup(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnJoinGroup", extra);
        sendChunked("UnityCallbackDelegate", "OnJoinGroup", new String(jsonByteArray));
    }

    @Override
    public void onRejectApplication(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnRejectApplication", extra);
        sendChunked("UnityCallbackDelegate", "OnRejectApplication", new String(jsonByteArray));
    }

    @Override
    public void onKickPlayer(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnKickPlayer", extra);
        sendChunked("UnityCallbackDelegate", "OnKickPlayer", new String(jsonByteArray));
    }

    @Override
    public void onLeaveGroup(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnLeaveGroup", extra);
        sendChunked("UnityCallbackDelegate", "OnLeaveGroup", new String(jsonByteArray));
    }

    @Override
    public void onSearchGroups(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnSearchGroups", extra);
        sendChunked("UnityCallbackDelegate", "OnSearchGroups", new String(jsonByteArray));
    }

    @Override
    public void onGetEventStatus(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnGetEventStatus", extra);
        sendChunked("UnityCallbackDelegate", "OnGetEventStatus", new String(jsonByteArray));
    }

    @Override
    public void onRecommendGroups(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnRecommendGroups", extra);
        sendChunked("UnityCallbackDelegate", "OnRecommendGroups", new String(jsonByteArray));
    }

    @Override
    public void onGetRankData(boolean success, int eventID, byte[] jsonByteArray) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnGetRankData", extra);
        sendChunked("UnityCallbackDelegate", "OnGetRankData", new String(jsonByteArray));
    }

    @Override
    public void onGetUserData(boolean success, int eventID) {
        // Like the post and delete user data callbacks after it, only success and eventID reach
        // Unity; no data body is forwarded.
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnGetUserData", extra);
    }

    @Override
    public void onPostUserData(boolean success, int eventID) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnPostUserData", extra);
    }

    @Override
    public void onDeleteUserData(boolean success, int eventID) {
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnDeleteUserData", extra);
    }

    @Override
    public void onQueryProductDetailsSuccess(){
        unityCallback("UnityCallbackDelegate", "OnQueryProductDetailsSuccess");
    }

    @Override
    public void onQueryProductDetailsFailed(int responseCode){
        // The numeric response code is sent as its decimal string, e.g. 7 becomes "7".
        unityCallback("UnityCallbackDelegate", "OnQueryProductDetailsFailed", String.valueOf(responseCode));
    }

    @Override
    public void onHandlePurchaseSuccess(String productId, String orderId, String token) {
        // Three fields joined as productId|orderId|token; a null argument is concatenated as the
        // text "null".
        String extra = productId + "|" + orderId + "|" + token;
        unityCallback("UnityCallbackDelegate", "OnHandlePurchaseSuccess", extra);
    }

    @Override
    public void onHandlePurchaseFailed(String productId, int responseCode) {
        // Two fields, productId|responseCode, e.g. "gem_pack|1".
        String extra = productId + "|" + responseCode;
        unityCallback("UnityCallbackDelegate", "OnHandlePurchaseFailed", extra);
    }

    @Override
    public void onHandleConsumePurchaseFailed(String productId, int responseCode) {
        String extra = productId + "|" + responseCode;
        unityCallback("UnityCallbackDelegate", "OnHandleConsumePurchaseFailed", extra);
    }

    @Override
    public void onHandleConsumePurchaseSuccess(String productId){
        // productId is the whole argument, with no separator or status.
        unityCallback("UnityCallbackDelegate", "OnHandleConsumePurchaseSuccess", productId);
    }

    @Override
    public void onHandleRestoreSuccess(String productId, String orderId, String token){
        // Same productId|orderId|token layout as a successful purchase, but delivered to
        // OnHandleRestoreSuccess.
        String extra = productId + "|" + orderId + "|" + token;
        unityCallback("UnityCallbackDelegate", "OnHandleRestoreSuccess", extra);
    }

    @Override
    public void onHandleRestoreFailed(String productId, int responseCode){
        String extra = productId + "|" + responseCode;
        unityCallback("UnityCallbackDelegate", "OnHandleRestoreFailed", extra);
    }

    @Override
    public void onAssetStatusUpdated(String assetId, int oldStatus, int newStatus, long downloadedBytes, long totalBytes, int reason) {
        // Six fields in order assetId|oldStatus|newStatus|downloadedBytes|totalBytes|reason, e.g.
        // "a1|1|2|512|2048|0"; the byte counts are longs printed in full.
        String extra = assetId + "|" + oldStatus + "|" + newStatus + "|" + downloadedBytes + "|" + totalBytes + "|" + reason;
        unityCallback("UnityCallbackDelegate", "OnAssetStatusUpdated", extra);
    }

    @Override
    public void onGetAssetPathSuccess(String assetId, String assetPath) {
        String extra = assetId + "|" + assetPath;
        unityCallback("UnityCallbackDelegate", "OnGetAssetPathSuccess", extra);
    }

    @Override
    public void onGetAssetPathFailed(String assetId) {
        // Only the asset id is sent, so Unity cannot tell failure causes apart from this message.
        unityCallback("UnityCallbackDelegate", "OnGetAssetPathFailed", assetId);
    }

    @Override
    public void onGetAssetStatusFailed(String assetId) {
        unityCallback("UnityCallbackDelegate", "OnGetAssetStatusFailed", assetId);
    }


    @Override
    public void onGDPRShowed(boolean success, int errorCode) {
        String extra = String.valueOf(success) + "|" + errorCode;
        // Delivered to the Unity method OnCMPFinished rather than a name derived from this
        // callback, as text such as "false|3".
        unityCallback("UnityCallbackDelegate", "OnCMPFinished", extra);
    }

    @Override
    public void onRemoteConfigLoaded(boolean isRequestServerEnabled) {
        // The flag arrives as "true" or "false".
        unityCallback("UnityCallbackDelegate", "OnRemoteConfigLoaded", String.valueOf(isRequestServerEnabled));
    }

    @Override
    public void onPaidEvent(String placementName, String adIdentifier, String networkName,
                            String adUnitId, String adFormat, double value, String currencyCode) {
        // 格式：placementName|adIdentifier|networkName|adUnitId|adFormat|value|currencyCode
        String extra = placementName + "|" + adIdentifier + "|" + networkName + "|"
                + adUnitId + "|" + adFormat + "|"
                + String.format(Locale.US, "%.6f", value) + "|"
                + currencyCode;
        // Locale.US fixes the decimal separator to '.', and %.6f always prints six decimals, so
        // 0.25 becomes "0.250000" whatever the device locale; the Unity method is OnAdPaid, not a
        // name derived from this callback.
        unityCallback("UnityCallbackDelegate", "OnAdPaid", extra);
    }

    @Override
    public void onRewardAdLoaded() {
        unityCallback("UnityCallbackDelegate", "OnRewardAdLoaded");
    }

    @Override
    public void onRewardAdLoadFailed(int adId) {
        // The int parameter is forwarded as its decimal string.
        unityCallback("UnityCallbackDelegate", "OnRewardAdLoadFailed", String.valueOf(adId));
    }

    @Override
    public void onRewardAdViewed() {
        unityCallback("UnityCallbackDelegate", "OnRewardAdViewed");
    }

    @Override
    public void onRewardAdCanceled() {
        unityCallback("UnityCallbackDelegate", "OnRewardAdCanceled");
    }

    @Override
    public void onRewardAdClicked(String placementName) {
        // placementName is passed unchanged as the sole argument.
        unityCallback("UnityCallbackDelegate", "OnRewardAdClicked", placementName);
    }

    @Override
    public void onRewardAdImpression(String placementName) {
        unityCallback("UnityCallbackDelegate", "OnRewardAdImpression", placementName);
    }

    @Override
    public void onOpenAdLoaded() {
        unityCallback("UnityCallbackDelegate", "OnOpenAdLoaded");
    }

    @Override
    public void onOpenAdLoadFailed(int errorCode) {
        unityCallback("UnityCallbackDelegate", "OnOpenAdLoadFailed", String.valueOf(errorCode));
    }

    @Override
    public void onOpenAdClosed() {
        // Sends an empty argument, unlike onFullAdClosed, which forwards an int code.
        unityCallback("UnityCallbackDelegate", "OnOpenAdClosed");
    }

    @Override
    public void onBannerAdLoaded() {
        unityCallback("UnityCallbackDelegate", "OnBannerAdLoaded");
    }

    @Override
    public void onBannerAdLoadFailed(int errorCode) {
        unityCallback("UnityCallbackDelegate", "OnBannerAdLoadFailed", String.valueOf(errorCode));
    }

    @Override
    public void onBannerAdShown() {
        unityCallback("UnityCallbackDelegate", "OnBannerAdShown");
    }

    @Override
    public void onBannerAdImpression(String placementName) {
        unityCallback("UnityCallbackDelegate", "OnBannerAdImpression", placementName);
    }

    @Override
    public void onBannerAdClicked(String placementName) {
        unityCallback("UnityCallbackDelegate", "OnBannerAdClicked", placementName);
    }

    @Override
    public void onFullAdLoaded() {
        unityCallback("UnityCallbackDelegate", "OnFullAdLoaded");
    }

    @Override
    public void onFullAdLoadFailed(int errorCode) {
        unityCallback("UnityCallbackDelegate", "OnFullAdLoadFailed", String.valueOf(errorCode));
    }

    @Override
    public void onFullAdClosed(int errorCode) {
        // The close event carries an int code as a decimal string.
        unityCallback("UnityCallbackDelegate", "OnFullAdClosed", String.valueOf(errorCode));
    }

    @Override
    public void onFullAdImpression(String placementName) {
        unityCallback("UnityCallbackDelegate", "OnFullAdImpression", placementName);
    }

    @Override
    public void onFullAdClicked(String placementName) {
        unityCallback("UnityCallbackDelegate", "OnFullAdClicked", placementName);
    }

    @Override
    public void onGetUGPPropertyClaims(boolean success, int eventID, byte[] jsonByteArray){
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnGetUGPPropertyClaims", extra);
        // Same header-then-chunks sequence as the other property results.
        sendChunked("UnityCallbackDelegate", "OnGetUGPPropertyClaims", new String(jsonByteArray));
    }

    @Override
    public void onLinkUserWithOpenId(boolean success, int eventID){
        String extra = success + "|" + eventID;
        // Link and unlink results send only the success and eventID pair, with no body.
        unityCallback("UnityCallbackDelegate", "OnLinkUserWithOpenId", extra);
    }
    @Override
    public void onUnlinkUserWithOpenId(boolean success, int eventID){
        String extra = success + "|" + eventID;
        unityCallback("UnityCallbackDelegate", "OnUnlinkUserWithOpenId", extra);
    }

}
