/*
 * What RemoteDataSdk asks of a remote-data implementation: every request and value read it
 * forwards. Results go back through the RemoteDataSdk.on* methods.
 */
package com.tellerio.gamesdk.core.data.remote;

import android.app.Activity;

import java.util.TreeMap;

/**
 * Splits into requests that return void, covering user data, ranks, groups, roles, group chat and
 * UGP properties, and getters that return a value at once. Implementations are loaded by class
 * name, so nothing at compile time ties a given implementation to this interface beyond the cast
 * in RemoteDataManagerFactory.
 */
public interface IRemoteDataManager {
    void init(Activity activity, String appId, String apiDomain);
    /**
     * kvList is a TreeMap, so its entries iterate in ascending key order.
     */
    void postUserData(String uid, String openidWx, String openidQq, String openidDouyin, String metaInfo, TreeMap<String, String> kvList);
    void getUserDataByUid(String uid);
    /**
     * platformType is an int shared by the open-id methods, which identify an account by platform
     * and open id.
     */
    void getUserDataByOpenId(int platformType, String openId);
    void linkUserWithOpenId(String uid, int platformType, String openId);
    void unlinkUserWithOpenId(String uid, int platformType);
    void setRemoteAppSecret(String secret);
    void deleteUserData(String uid);
    /**
     * The getRankData overloads build on one another: the second adds uid, and the third adds
     * limit and next after descOrder.
     */
    void getRankData(int rankType, int sort, boolean descOrder);
    void getRankData(int rankType, int sort, String uid, boolean descOrder);
    void getRankData(int rankType, int sort, String uid, boolean descOrder, int limit, boolean next);
    void getEventStatus();
    /**
     * Paging here uses an int page and pageSize, while approveApplication and rejectApplication
     * take page as a long.
     */
    void getApplyList(String groupId, String userId, int page, int pageSize);
    void joinGroup(String groupId, String userId);
    void kickPlayer(String groupId, String operatorId, String targetUserId);
    void leaveGroup(String groupId, String userId);
    void createGroup(String name, String description, String type, String locationData, int score, String userId);
    void editGroup(String groupId, String name, String description, String type, String locationData, int score, String userId);
    void approveApplication(String groupId, String operatorId, String applicationId, long page);
    void rejectApplication(String groupId, String operatorId, String applicationId, long page);
    void getGroupConfig();
    void checkIfUGPPropertyClaimed(String userId, String propertyId);
    void getUGPPropertiesByGroup(String groupId, int startDate, int endDate, int isPublished);
    void getUGPPropertyClaims(String propertyId, int startDate, int endDate);
    void getUGPPropertyDetailsById(String propertyId);
    void claimUGPProperty(String userId, String propertyId);
    void createUGPProperty(String groupId);
    void recommendGroups(String description);
    void searchGroups(String keyword, String targetGroupId);
    void assignRole(String targetUid, String targetGroupId, String role, String roleDesc);
    /**
     * transferRole names both the old and the new group id, unlike assignRole and deleteRole,
     * which take one target group.
     */
    void transferRole(String targetUid, String oldGroupId, String newGroupId, String role);
    void deleteRole(String targetUid, String targetGroupId, String role);
    /**
     * Typed reads by key; each returns its value directly rather than through a callback.
     */
    boolean getBooleanValue(String key);
    String getStringValue(String key);
    double getDoubleValue(String key);
    long getLongValue(String key);
    int getIntValue(String key);
    String getOpenId(int platformType);
    void getGroupByUserId(String userId);
    void getGroupMembers(String groupId);
    String getMetaData(String key);
    String getProperty(String key);
    void clearGroupChatCredentials();
    void connectToGroupChat(String userId, String groupId, boolean force);
    void disconnectFromGroupChat();
    void sendGroupChatMessage(String message);
    void getGroupChatMessagesByType(int messageType, int limit);
}
