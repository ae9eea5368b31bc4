/*
 * The remote-data manager RemoteDataManagerFactory finds: it joins the player, ranking and cache
 * client (RemoteDataManager), the group and role client (GroupChatSecretStore), the UGP property
 * client (UGPPropertyManager) and group chat (GroupChatManager) behind IRemoteDataManager.
 * Arguments are handed on in the order RemoteDataSdk gives them.
 */
package app.remotedata;

import android.app.Activity;

import com.tellerio.gamesdk.core.data.remote.IRemoteDataManager;

import java.util.TreeMap;

/**
 * Every method delegates to a static client at once and returns nothing of its own, apart from the
 * value getters. No state is kept here. The group and UGP clients read the server URL, app code
 * and secret that init copies into GroupChatSecretStore, so init must run before any of their
 * calls.
 */
public class RemoteDataManagerImpl implements IRemoteDataManager {
    /**
     * The instance is created eagerly when the class loads, so getInstance never returns null and
     * needs no locking.
     */
    private static final RemoteDataManagerImpl INSTANCE = new RemoteDataManagerImpl();

    public static RemoteDataManagerImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The interface hands appId before apiDomain, but RemoteDataManager.init takes the domain
     * first. The two are swapped on purpose and must stay in that order.
     */
    @Override
    public void init(Activity activity, String appId, String apiDomain) {
        RemoteDataManager.init(activity, apiDomain, appId);
        // The copied URL is what UGPPropertyManager.propertyUrl parses. If it is not a valid URL,
        // each property request reports (false, -1, empty bytes) and sends nothing.
        GroupChatSecretStore.remoteDataUrl = apiDomain;
        GroupChatSecretStore.appCode = appId;
        // This runs after RemoteDataManager.init so it copies whatever secret init left in
        // RemoteDataManager.appSecret. Moving it above init would copy the value from before init.
        GroupChatSecretStore.appSecret = RemoteDataManager.appSecret;
    }

    @Override
    public void setRemoteAppSecret(String secret) {
        RemoteDataManager.setRemoteAppSecret(secret);
    }

    @Override
    public void postUserData(String uid, String openidWx, String openidQq, String openidDouyin, String metaInfo, TreeMap<String, String> kvList) {
        RemoteDataManager.postUserData(uid, openidWx, openidQq, openidDouyin, metaInfo, kvList);
    }

    @Override
    public void getUserDataByUid(String uid) {
        RemoteDataManager.getUserDataByUid(uid);
    }

    @Override
    public void getUserDataByOpenId(int platformType, String openId) {
        RemoteDataManager.getUserDataByOpenId(platformType, openId);
    }

    @Override
    public void linkUserWithOpenId(String uid, int platformType, String openId) {
        RemoteDataManager.linkUserWithOpenId(uid, platformType, openId);
    }

    @Override
    public void unlinkUserWithOpenId(String uid, int platformType) {
        RemoteDataManager.unlinkUserWithOpenId(uid, platformType);
    }

    @Override
    public void deleteUserData(String uid) {
        RemoteDataManager.deleteUserData(uid);
    }

    /**
     * Fills in a null uid, then falls through to the four-argument overload.
     */
    @Override
    public void getRankData(int rankType, int sort, boolean descOrder) {
        getRankData(rankType, sort, null, descOrder);
    }

    /**
     * Adds limit 0 and next false. For example, getRankData(2, 1, true) becomes getRankData(2, 1,
     * null, true) and then RemoteDataManager.getRankData(2, 1, null, true, 0, false).
     */
    @Override
    public void getRankData(int rankType, int sort, String uid, boolean descOrder) {
        getRankData(rankType, sort, uid, descOrder, 0, false);
    }

    @Override
    public void getRankData(int rankType, int sort, String uid, boolean descOrder, int limit, boolean next) {
        RemoteDataManager.getRankData(rankType, sort, uid, descOrder, limit, next);
    }

    @Override
    public void getEventStatus() {
        RemoteDataManager.getEventStatus();
    }

    /**
     * From here to deleteRole, group and role calls go to GroupChatSecretStore. Its replies come
     * back through PostResponseCallback and handleResponse, not through return values.
     */
    @Override
    public void getApplyList(String groupId, String userId, int page, int pageSize) {
        GroupChatSecretStore.getApplyList(groupId, userId, page, pageSize);
    }

    @Override
    public void joinGroup(String groupId, String userId) {
        GroupChatSecretStore.joinGroup(groupId, userId);
    }

    @Override
    public void kickPlayer(String groupId, String operatorId, String targetUserId) {
        GroupChatSecretStore.kickPlayer(groupId, operatorId, targetUserId);
    }

    @Override
    public void leaveGroup(String groupId, String userId) {
        GroupChatSecretStore.leaveGroup(groupId, userId);
    }

    @Override
    public void createGroup(String name, String description, String type, String locationData, int score, String userId) {
        GroupChatSecretStore.createGroup(name, description, type, locationData, score, userId);
    }

    @Override
    public void editGroup(String groupId, String name, String description, String type, String locationData, int score, String userId) {
        GroupChatSecretStore.editGroup(groupId, name, description, type, locationData, score, userId);
    }

    @Override
    public void approveApplication(String groupId, String operatorId, String applicationId, long page) {
        GroupChatSecretStore.approveApplication(groupId, operatorId, applicationId, page);
    }

    @Override
    public void rejectApplication(String groupId, String operatorId, String applicationId, long page) {
        GroupChatSecretStore.rejectApplication(groupId, operatorId, applicationId, page);
    }

    @Override
    public void getGroupConfig() {
        GroupChatSecretStore.getGroupConfig();
    }

    @Override
    public void recommendGroups(String description) {
        GroupChatSecretStore.recommendGroups(description);
    }

    @Override
    public void searchGroups(String keyword, String targetGroupId) {
        GroupChatSecretStore.searchGroups(keyword, targetGroupId);
    }

    @Override
    public void getGroupByUserId(String userId) {
        GroupChatSecretStore.getGroupByUserId(userId);
    }

    @Override
    public void getGroupMembers(String groupId) {
        GroupChatSecretStore.getGroupMembers(groupId);
    }

    @Override
    public void assignRole(String targetUid, String targetGroupId, String role, String roleDesc) {
        GroupChatSecretStore.assignRole(targetUid, targetGroupId, role, roleDesc);
    }

    @Override
    public void transferRole(String targetUid, String oldGroupId, String newGroupId, String role) {
        GroupChatSecretStore.transferRole(targetUid, oldGroupId, newGroupId, role);
    }

    @Override
    public void deleteRole(String targetUid, String targetGroupId, String role) {
        GroupChatSecretStore.deleteRole(targetUid, targetGroupId, role);
    }

    /**
     * Property calls go to UGPPropertyManager. A null or empty property id, group id or user id
     * makes it report (false, -1, empty bytes) to the matching RemoteDataSdk callback without
     * sending a request.
     */
    @Override
    public void checkIfUGPPropertyClaimed(String userId, String propertyId) {
        UGPPropertyManager.checkIfUGPPropertyClaimed(userId, propertyId);
    }

    /**
     * The three int filters are sent unchanged as the startDate, endDate and isPublished query
     * parameters.
     */
    @Override
    public void getUGPPropertiesByGroup(String groupId, int startDate, int endDate, int isPublished) {
        UGPPropertyManager.getUGPPropertiesByGroup(groupId, startDate, endDate, isPublished);
    }

    @Override
    public void getUGPPropertyClaims(String propertyId, int startDate, int endDate) {
        UGPPropertyManager.getUGPPropertyClaims(propertyId, startDate, endDate);
    }

    @Override
    public void getUGPPropertyDetailsById(String propertyId) {
        UGPPropertyManager.getUGPPropertyDetailsById(propertyId);
    }

    @Override
    public void claimUGPProperty(String userId, String propertyId) {
        UGPPropertyManager.claimUGPProperty(userId, propertyId);
    }

    @Override
    public void createUGPProperty(String groupId) {
        UGPPropertyManager.createUGPProperty(groupId);
    }

    /**
     * These typed getters answer synchronously from RemoteDataManager, unlike the request methods
     * above.
     */
    @Override
    public boolean getBooleanValue(String key) {
        return RemoteDataManager.getBooleanValue(key);
    }

    @Override
    public String getStringValue(String key) {
        return RemoteDataManager.getStringValue(key);
    }

    @Override
    public double getDoubleValue(String key) {
        return RemoteDataManager.getDoubleValue(key);
    }

    @Override
    public long getLongValue(String key) {
        return RemoteDataManager.getLongValue(key);
    }

    @Override
    public int getIntValue(String key) {
        return RemoteDataManager.getIntValue(key);
    }

    @Override
    public String getOpenId(int platformType) {
        return RemoteDataManager.getOpenIdFromCache(platformType);
    }

    /**
     * Metadata and properties differ only in the section name passed and in the third flag, false
     * here and true for getProperty.
     */
    @Override
    public String getMetaData(String key) {
        return RemoteDataManager.extractStringFromSection(key, "metadata", false);
    }

    @Override
    public String getProperty(String key) {
        return RemoteDataManager.extractStringFromSection(key, "properties", true);
    }

    /**
     * Group chat calls go straight to GroupChatManager; connect's force flag is passed on
     * unchanged.
     */
    @Override
    public void clearGroupChatCredentials() {
        GroupChatManager.clearCredentials();
    }

    @Override
    public void connectToGroupChat(String userId, String groupId, boolean force) {
        GroupChatManager.connect(userId, groupId, force);
    }

    @Override
    public void disconnectFromGroupChat() {
        GroupChatManager.disconnect();
    }

    @Override
    public void sendGroupChatMessage(String message) {
        GroupChatManager.send(message);
    }

    @Override
    public void getGroupChatMessagesByType(int messageType, int limit) {
        GroupChatManager.getMessagesByType(messageType, limit);
    }
}
