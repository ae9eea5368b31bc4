/*
 * Exposes a set of static entry points that hand remote user-data, ranking, event, group,
 * group-chat, UGP-property, role and typed-value requests to one IRemoteDataManager, and a
 * matching set of on* methods that pass results to CallbackManager unchanged. Every request method
 * first calls getRemoteDataManager, which fills the shared static remoteDataManager field from
 * RemoteDataManagerFactory on first use. If no manager is available, the method logs an error and
 * stops. Most request methods then report failure through their own on* method with status -1 and,
 * where that callback carries data, an empty byte array. The value getters instead return a
 * default, and a few fire-and-forget calls return with no callback at all.
 */
package com.tellerio.gamesdk.core.data.remote;

import android.app.Activity;
import android.util.Log;

import com.tellerio.gamesdk.core.base.CallbackManager;

import java.util.TreeMap;

public class RemoteDataSdk {
    /**
     * Shared zero-length array that most failure callbacks pass as their data, so listeners get an
     * empty array rather than null. The rank and event-status fallbacks build a new empty array on
     * every call instead of reusing this one.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
    /**
     * Shared cache of the manager, written only by getRemoteDataManager in this class. Because it
     * is public and mutable, anything that assigns it before the first request decides which
     * manager every method here uses. Once it holds a non-null value, the factory is never
     * consulted again.
     */
    public static IRemoteDataManager remoteDataManager;


    /**
     * Lazy lookup. It returns the cached manager when one exists, otherwise it asks the factory
     * and stores whatever comes back. A null result is stored as null, so the next call repeats
     * the factory lookup; a manager that becomes available later is still picked up. Every public
     * method here calls this first and must handle the null return itself.
     */
    public static IRemoteDataManager getRemoteDataManager() {
        if (remoteDataManager == null) {
            remoteDataManager = RemoteDataManagerFactory.getRemoteDataManager();
        }
        return remoteDataManager;
    }


    /**
     * Passes the activity, app id and API domain straight to the manager. With no manager it logs
     * and returns without any callback, so callers get no failure signal from this path except the
     * log line.
     */
    public static void init(Activity activity, String appId, String apiDomain){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            return;
        }
        dataManager.init(activity, appId, apiDomain);
    }

    /**
     * Relays the post-user-data result to CallbackManager unchanged. postUserData's fallback also
     * calls it with (false, -1). Because it is public, a result can be delivered from outside this
     * class through the same route.
     */
    public static void onPostUserData(boolean isSuccess, int statusCode){
        CallbackManager.onPostUserData(isSuccess, statusCode);
    }

    /**
     * Single result channel shared by getUserDataByUid and getUserDataByOpenId. A listener cannot
     * tell from the arguments which of the two lookups produced a given result.
     */
    public static void onGetUserData(boolean isSuccess, int statusCode){
        CallbackManager.onGetUserData(isSuccess, statusCode);
    }

    /**
     * Relays the delete result. Unlike the rank and group callbacks, it carries no data payload,
     * only success and status code.
     */
    public static void onDeleteUserData(boolean isSuccess, int statusCode){
        CallbackManager.onDeleteUserData(isSuccess, statusCode);
    }

    /**
     * Result channel for all three getRankData overloads. On the no-manager path, data is an empty
     * array rather than null.
     */
    public static void onGetRankData(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onGetRankData(isSuccess, statusCode, data);
    }

    /**
     * The kvList is a TreeMap, so its entries iterate in key order. The map is handed to the
     * manager as the same object, not copied here. For example, with no manager,
     * postUserData("u1", ...) logs and ends in CallbackManager.onPostUserData(false, -1) before
     * any field is used.
     */
    public static void postUserData(String uid, String openidWx, String openidQq, String openidDouyin, String metaInfo, TreeMap<String, String> kvList){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            onPostUserData(false, -1);
            return;
        }
        dataManager.postUserData(uid, openidWx, openidQq, openidDouyin, metaInfo, kvList);
    }

    /**
     * Lookup keyed by the SDK's own user id. Its failure is reported through the same
     * onGetUserData channel as the open-id lookup.
     */
    public static void getUserDataByUid(String uid){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            onGetUserData(false, -1);
            return;
        }
        dataManager.getUserDataByUid(uid);
    }

    /**
     * Lookup keyed by a platform type and that platform's open id. Both values are passed through
     * unchecked, so their meaning is left entirely to the manager.
     */
    public static void getUserDataByOpenId(int platformType, String openId){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            onGetUserData(false, -1);
            return;
        }
        dataManager.getUserDataByOpenId(platformType, openId);
    }

    /**
     * Links the given uid to an open id on one platform. Without a manager, it reports
     * onLinkUserWithOpenId(false, -1).
     */
    public static void linkUserWithOpenId(String uid, int platformType, String openId){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onLinkUserWithOpenId(false, -1);
            return;
        }
        dataManager.linkUserWithOpenId(uid, platformType, openId);
    }

    /**
     * Relays the link result, and is also used by linkUserWithOpenId's fallback.
     */
    public static void onLinkUserWithOpenId(boolean isSuccess, int statusCode){
        CallbackManager.onLinkUserWithOpenId(isSuccess, statusCode);
    }

    /**
     * Relays the unlink result, and is also used by unlinkUserWithOpenId's fallback.
     */
    public static void onUnlinkUserWithOpenId(boolean isSuccess, int statusCode){
        CallbackManager.onUnlinkUserWithOpenId(isSuccess, statusCode);
    }

    /**
     * Unlinking needs only the uid and platform type, not the open id. Without a manager, it
     * reports onUnlinkUserWithOpenId(false, -1).
     */
    public static void unlinkUserWithOpenId(String uid, int platformType){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onUnlinkUserWithOpenId(false, -1);
            return;
        }
        dataManager.unlinkUserWithOpenId(uid, platformType);
    }

    /**
     * Passes the secret to the manager and stores nothing here. With no manager, the secret is
     * dropped after the log line and no callback fires.
     */
    public static void setRemoteAppSecret(String secret) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            return;
        }
        dataManager.setRemoteAppSecret(secret);
    }

    /**
     * Deletes remote data for uid. The no-manager case is reported through onDeleteUserData(false,
     * -1).
     */
    public static void deleteUserData(String uid){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            onDeleteUserData(false, -1);
            return;
        }
        dataManager.deleteUserData(uid);
    }

    /**
     * Shortest rank query, forwarding only rankType, sort and descOrder. Each overload calls the
     * manager overload with exactly the same parameter list, so what an omitted uid or limit means
     * is up to the manager.
     */
    public static void getRankData(int rankType, int sort, boolean descOrder){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            onGetRankData(false, -1, "".getBytes());
            return;
        }
        dataManager.getRankData(rankType, sort, descOrder);
    }

    /**
     * Adds a uid to the rank query. The fallback is identical to the other overloads: (false, -1,
     * empty array).
     */
    public static void getRankData(int rankType, int sort, String uid, boolean descOrder){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            onGetRankData(false, -1, "".getBytes());
            return;
        }
        dataManager.getRankData(rankType, sort, uid, descOrder);
    }

    /**
     * Fullest rank query, adding limit and next. Both are forwarded as given, with no range check
     * here, so a zero or negative limit reaches the manager unchanged.
     */
    public static void getRankData(int rankType, int sort, String uid, boolean descOrder, int limit, boolean next){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            onGetRankData(false, -1, "".getBytes());
            return;
        }
        dataManager.getRankData(rankType, sort, uid, descOrder, limit, next);
    }

    /**
     * Requests event status without parameters. Without a manager, it reports
     * onGetEventStatus(false, -1) with a freshly built empty array.
     */
    public static void getEventStatus(){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onGetEventStatus(false, -1, "".getBytes());
            return;
        }
        dataManager.getEventStatus();
    }

    /**
     * Relays the event status result, and is also used by getEventStatus's fallback.
     */
    public static void onGetEventStatus(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onGetEventStatus(isSuccess, statusCode, data);
    }

    /**
     * Connection state callback. connectToGroupChat's fallback reports isConnected false with
     * status -1 here.
     */
    public static void onGroupChatConnectStatus(boolean isConnected, int statusCode) {
        CallbackManager.onGroupChatConnectStatus(isConnected, statusCode);
    }

    /**
     * Delivers one incoming chat message as raw bytes. No request method in this class calls it,
     * so only a caller outside this class can trigger it.
     */
    public static void onGroupChatMessageReceived(byte[] message) {
        CallbackManager.onGroupChatMessageReceived(message);
    }

    /**
     * Send result without data. sendGroupChatMessage's fallback reports (false, -1) here.
     */
    public static void onGroupChatMessageSent(boolean isSuccess, int statusCode) {
        CallbackManager.onGroupChatMessageSent(isSuccess, statusCode);
    }

    /**
     * For example, joinGroup("g1", "u1") with a factory that returns null leaves the field null,
     * logs, and arrives here as (false, -1, EMPTY_BYTES).
     */
    public static void onJoinGroup(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onJoinGroup(isSuccess, statusCode, data);
    }

    public static void onGetGroupMembers(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onGetGroupMembers(isSuccess, statusCode, data);
    }

    public static void onLeaveGroup(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onLeaveGroup(isSuccess, statusCode, data);
    }

    public static void onCreateGroup(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onCreateGroup(isSuccess, statusCode, data);
    }

    public static void onGetGroupByUserId(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onGetGroupByUserId(isSuccess, statusCode, data);
    }

    public static void onGetApplyList(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onGetApplyList(isSuccess, statusCode, data);
    }

    /**
     * Page and pageSize are forwarded as plain ints, with no validation. The paging rules belong
     * to the manager.
     */
    public static void getApplyList(String groupId, String userId, int page, int pageSize){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onGetApplyList(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.getApplyList(groupId, userId, page, pageSize);
    }

    /**
     * Joins userId to groupId. Without a manager, it reports onJoinGroup(false, -1, EMPTY_BYTES).
     */
    public static void joinGroup(String groupId, String userId){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onJoinGroup(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.joinGroup(groupId, userId);
    }

    /**
     * Carries both the acting user and the target user so the manager can act on the pair. The
     * fallback reports onKickPlayer(false, -1, EMPTY_BYTES).
     */
    public static void kickPlayer(String groupId, String operatorId, String targetUserId){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onKickPlayer(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.kickPlayer(groupId, operatorId, targetUserId);
    }

    /**
     * Relays the kick result, and is also used by kickPlayer's fallback.
     */
    public static void onKickPlayer(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onKickPlayer(isSuccess, statusCode, data);
    }

    /**
     * Removes userId from groupId. Failure without a manager goes through onLeaveGroup with an
     * empty array.
     */
    public static void leaveGroup(String groupId, String userId){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onLeaveGroup(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.leaveGroup(groupId, userId);
    }

    /**
     * Takes the same descriptive fields as editGroup minus the groupId. Score is an int forwarded
     * as given.
     */
    public static void createGroup(String name, String description, String type, String locationData, int score, String userId){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onCreateGroup(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.createGroup(name, description, type, locationData, score, userId);
    }

    /**
     * Relays the edit result, and is also used by editGroup's fallback.
     */
    public static void onEditGroup(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onEditGroup(isSuccess, statusCode, data);
    }

    /**
     * Same parameter layout as createGroup with groupId prepended. A change to one signature
     * usually needs the other kept in step.
     */
    public static void editGroup(String groupId, String name, String description, String type, String locationData, int score, String userId){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onEditGroup(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.editGroup(groupId, name, description, type, locationData, score, userId);
    }

    /**
     * The page argument here is a long, while getApplyList uses int paging. Callers widening from
     * int need no cast.
     */
    public static void approveApplication(String groupId, String operatorId, String applicationId, long page){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onApproveApplication(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.approveApplication(groupId, operatorId, applicationId, page);
    }

    public static void onApproveApplication(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onApproveApplication(isSuccess, statusCode, data);
    }

    /**
     * Mirrors approveApplication with the same four arguments. It reports through its own
     * onRejectApplication channel.
     */
    public static void rejectApplication(String groupId, String operatorId, String applicationId, long page){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onRejectApplication(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.rejectApplication(groupId, operatorId, applicationId, page);
    }

    public static void onRejectApplication(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onRejectApplication(isSuccess, statusCode, data);
    }

    /**
     * Requests group configuration with no arguments. Without a manager, it reports
     * onGetGroupConfig(false, -1, EMPTY_BYTES).
     */
    public static void getGroupConfig(){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onGetGroupConfig(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.getGroupConfig();
    }

    public static void onGetGroupConfig(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onGetGroupConfig(isSuccess, statusCode, data);
    }

    /**
     * Asks whether userId has claimed propertyId. The result arrives as bytes through
     * onCheckIfUGPPropertyClaimed, not as a return value.
     */
    public static void checkIfUGPPropertyClaimed(String userId, String propertyId) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onCheckIfUGPPropertyClaimed(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.checkIfUGPPropertyClaimed(userId, propertyId);
    }

    /**
     * The startDate, endDate and isPublished arguments are plain ints forwarded unchanged. This
     * class applies no format or ordering rule to them.
     */
    public static void getUGPPropertiesByGroup(String groupId, int startDate, int endDate, int isPublished) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onGetUGPPropertiesByGroup(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.getUGPPropertiesByGroup(groupId, startDate, endDate, isPublished);
    }

    /**
     * Queries claims of one property within an int date range. The range is passed through as
     * given.
     */
    public static void getUGPPropertyClaims(String propertyId, int startDate, int endDate) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onGetUGPPropertyClaims(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.getUGPPropertyClaims(propertyId, startDate, endDate);
    }

    /**
     * The request is named ...DetailsById, but its fallback reports through onGetUGPPropertyById.
     * A listener must watch that callback for both outcomes.
     */
    public static void getUGPPropertyDetailsById(String propertyId) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onGetUGPPropertyById(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.getUGPPropertyDetailsById(propertyId);
    }

    /**
     * Claims propertyId for userId. Without a manager, it reports onClaimUGPProperty(false, -1,
     * EMPTY_BYTES).
     */
    public static void claimUGPProperty(String userId, String propertyId) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onClaimUGPProperty(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.claimUGPProperty(userId, propertyId);
    }

    /**
     * Creates a property for groupId. Without a manager, it reports onCreateUGPProperty(false, -1,
     * EMPTY_BYTES).
     */
    public static void createUGPProperty(String groupId) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onCreateUGPProperty(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.createUGPProperty(groupId);
    }

    /**
     * The UGP callbacks from here on each relay one result kind to CallbackManager unchanged. The
     * request methods above also use them as their no-manager fallbacks.
     */
    public static void onCheckIfUGPPropertyClaimed(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onCheckIfUGPPropertyClaimed(isSuccess, statusCode, data);
    }

    public static void onGetUGPPropertiesByGroup(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onGetUGPPropertiesByGroup(isSuccess, statusCode, data);
    }

    public static void onGetUGPPropertyClaims(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onGetUGPPropertyClaims(isSuccess, statusCode, data);
    }

    public static void onGetUGPPropertyById(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onGetUGPPropertyById(isSuccess, statusCode, data);
    }

    public static void onClaimUGPProperty(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onClaimUGPProperty(isSuccess, statusCode, data);
    }

    public static void onCreateUGPProperty(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onCreateUGPProperty(isSuccess, statusCode, data);
    }

    /**
     * Result channel for recommendGroups. The group search, role and chat-history callbacks below
     * follow the same relay pattern.
     */
    public static void onRecommendGroups(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onRecommendGroups(isSuccess, statusCode, data);
    }

    public static void onSearchGroups(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onSearchGroups(isSuccess, statusCode, data);
    }

    public static void onAssignRole(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onAssignRole(isSuccess, statusCode, data);
    }

    public static void onTransferRole(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onTransferRole(isSuccess, statusCode, data);
    }

    public static void onDeleteRole(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onDeleteRole(isSuccess, statusCode, data);
    }

    /**
     * The free-text description is forwarded as is. The result arrives through onRecommendGroups.
     */
    public static void recommendGroups(String description) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onRecommendGroups(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.recommendGroups(description);
    }

    /**
     * Searches by keyword together with a target group id. Without a manager, it reports
     * onSearchGroups(false, -1, EMPTY_BYTES).
     */
    public static void searchGroups(String keyword, String targetGroupId) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onSearchGroups(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.searchGroups(keyword, targetGroupId);
    }

    /**
     * Assigns role (with roleDesc) to targetUid within targetGroupId. Without a manager, it
     * reports onAssignRole(false, -1, EMPTY_BYTES).
     */
    public static void assignRole(String targetUid, String targetGroupId, String role, String roleDesc) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onAssignRole(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.assignRole(targetUid, targetGroupId, role, roleDesc);
    }

    /**
     * Passes both the old and the new group ids along with the role. Without a manager, it reports
     * onTransferRole(false, -1, EMPTY_BYTES).
     */
    public static void transferRole(String targetUid, String oldGroupId, String newGroupId, String role) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onTransferRole(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.transferRole(targetUid, oldGroupId, newGroupId, role);
    }

    /**
     * Removes role from targetUid in targetGroupId. Without a manager, it reports
     * onDeleteRole(false, -1, EMPTY_BYTES).
     */
    public static void deleteRole(String targetUid, String targetGroupId, String role) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onDeleteRole(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.deleteRole(targetUid, targetGroupId, role);
    }

    /**
     * Synchronous read. With no manager, it returns false, which a caller cannot tell apart from a
     * stored false.
     */
    public static boolean getBooleanValue(String key){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            return false;
        }
        return dataManager.getBooleanValue(key);
    }

    /**
     * Returns an empty string when no manager exists, so an empty result may mean either a missing
     * manager or a missing value.
     */
    public static String getStringValue(String key){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            return "";
        }
        return dataManager.getStringValue(key);
    }

    /**
     * Falls back to 0.0 without a manager, the same default style as the other typed getters.
     */
    public static double getDoubleValue(String key){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            return 0.0d;
        }
        return dataManager.getDoubleValue(key);
    }

    /**
     * Falls back to 0L without a manager.
     */
    public static long getLongValue(String key){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            return 0L;
        }
        return dataManager.getLongValue(key);
    }

    /**
     * Falls back to 0 without a manager.
     */
    public static int getIntValue(String key){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            return 0;

        }
        return dataManager.getIntValue(key);
    }

    /**
     * Reads the stored open id for one platform type. It returns an empty string when no manager
     * exists.
     */
    public static String getOpenId(int platformType) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            return "";
        }
        return dataManager.getOpenId(platformType);
    }

    /**
     * Has no manager method of its own: it reads the string value stored under the key "userId".
     * Changing that key in the manager's storage would change what this returns.
     */
    public static String getUid() {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if (dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            return "";
        }
        return dataManager.getStringValue("userId");
    }

    /**
     * Looks up the group for userId. Without a manager, it reports onGetGroupByUserId(false, -1,
     * EMPTY_BYTES).
     */
    public static void getGroupByUserId(String userId){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onGetGroupByUserId(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.getGroupByUserId(userId);
    }

    /**
     * Lists the members of groupId. Without a manager, it reports onGetGroupMembers(false, -1,
     * EMPTY_BYTES).
     */
    public static void getGroupMembers(String groupId){
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onGetGroupMembers(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.getGroupMembers(groupId);
    }

    /**
     * Synchronous lookup by key that returns an empty string without a manager. Separate from
     * getProperty and the typed getters, each of which maps to its own manager method.
     */
    public static String getMetaData(String key) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            return "";
        }
        return dataManager.getMetaData(key);
    }

    /**
     * Synchronous lookup by key. It returns an empty string when no manager exists.
     */
    public static String getProperty(String key) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager  not found. Please check your implementations.");
            return "";
        }
        return dataManager.getProperty(key);
    }

    /**
     * Fire-and-forget call. There is no callback on either path, so the caller gets no
     * confirmation here.
     */
    public static void clearGroupChatCredentials() {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            return;
        }
        dataManager.clearGroupChatCredentials();
    }

    /**
     * The force flag is forwarded unchanged. Without a manager, the failure arrives as
     * onGroupChatConnectStatus(false, -1), so listeners watching connection state also see this
     * case.
     */
    public static void connectToGroupChat(String userId, String groupId, boolean force) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onGroupChatConnectStatus(false, -1);
            return;
        }
        dataManager.connectToGroupChat(userId, groupId, force);
    }

    /**
     * Like clearGroupChatCredentials, it returns silently after logging when no manager exists.
     */
    public static void disconnectFromGroupChat() {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            return;
        }
        dataManager.disconnectFromGroupChat();
    }

    /**
     * Sends the message as a String, while incoming messages arrive as bytes through
     * onGroupChatMessageReceived. Without a manager, it reports onGroupChatMessageSent(false, -1).
     */
    public static void sendGroupChatMessage(String message) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onGroupChatMessageSent(false, -1);
            return;
        }
        dataManager.sendGroupChatMessage(message);
    }

    /**
     * Both messageType and limit are forwarded unchanged. The result comes back as bytes through
     * onGetGroupChatMessagesByType.
     */
    public static void getGroupChatMessagesByType(int messageType, int limit) {
        IRemoteDataManager dataManager = getRemoteDataManager();
        if(dataManager == null) {
            Log.e("RemoteDataSdk", "RemoteDataManager not found. Please check your implementations.");
            onGetGroupChatMessagesByType(false, -1, EMPTY_BYTES);
            return;
        }
        dataManager.getGroupChatMessagesByType(messageType, limit);
    }

    /**
     * Relays the chat-history result, and is also used by getGroupChatMessagesByType's fallback
     * with an empty array.
     */
    public static void onGetGroupChatMessagesByType(boolean isSuccess, int statusCode, byte[] data){
        CallbackManager.onGetGroupChatMessagesByType(isSuccess, statusCode, data);
    }
}
