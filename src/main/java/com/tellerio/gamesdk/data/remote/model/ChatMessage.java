/*
 * Plain mutable holder for one chat message: sender and receiver ids and display data, a numeric
 * message type, text or media content, a status string, a read flag, an optional reply target and
 * a free-form metadata map. Every field is private and paired with a getter and setter that store
 * or return it as is, with no validation or defaults beyond Java's own. The creation time is kept
 * as a nullable Long of epoch milliseconds, and the Date helpers convert to and from it, mapping
 * null to null in both directions. The metadata setter keeps the caller's map reference rather
 * than a copy.
 */
package com.tellerio.gamesdk.data.remote.model;

import java.util.Date;
import java.util.Map;

/**
 * 聊天消息实体（仅数据模型，不包含任何逻辑）。
 */
public class ChatMessage {
    /** 消息唯一标识 */
    private String id;
    /** 发送者 ID */
    private String senderId;
    /** 接收者 ID */
    private String receiverId;
    /** 消息类型枚举值 */
    private int messageType;
    /** 消息内容 */
    private String content;
    /** 消息附件 URL */
    private String mediaUrl;
    /** 消息发送状态 */
    private String status;
    /** 是否已读 */
    private boolean isRead;
    /** 创建时间戳（毫秒） */
    private Long createdAt;
    /** 回复的消息 ID */
    private String replyToMessageId;
    /** 消息扩展元数据 */
    private Map<String, Object> metadata;
    /** 发送者名称 */
    private String senderName;
    /** 发送者头像 URL */
    private String senderAvatar;

    /** 获取消息内容 */
    public String getContent() { return content; }
    /** 获取创建时间戳（毫秒） */
    public Long getCreatedAt() { return createdAt; }
    /** 获取创建时间（Date 格式） */
    public Date getCreatedAtAsDate() { return createdAt != null ? new Date(createdAt) : null; }
    /** 获取消息唯一标识 */
    public String getId() { return id; }
    /** 获取消息附件 URL */
    public String getMediaUrl() { return mediaUrl; }
    /** 获取消息类型枚举值 */
    public int getMessageType() { return messageType; }
    /** 获取消息扩展元数据 */
    public Map<String, Object> getMetadata() { return metadata; }
    /** 获取接收者 ID */
    public String getReceiverId() { return receiverId; }
    /** 获取回复的消息 ID */
    public String getReplyToMessageId() { return replyToMessageId; }
    /** 获取发送者头像 URL */
    public String getSenderAvatar() { return senderAvatar; }
    /** 获取发送者 ID */
    public String getSenderId() { return senderId; }
    /** 获取发送者名称 */
    public String getSenderName() { return senderName; }
    /** 获取消息发送状态 */
    public String getStatus() { return status; }
    /** 是否已读 */
    public boolean isRead() { return isRead; }
    /** 设置消息内容 */
    public void setContent(String content) { this.content = content; }
    /** 设置创建时间戳（毫秒） */
    public void setCreatedAt(Long createdAt) { this.createdAt = createdAt; }
    /** 设置创建时间（从 Date 转换为时间戳） */
    public void setCreatedAtFromDate(Date date) {
        // The ternary mixes a long with null, so its type is Long and the null branch stores null
        // without unboxing; a Date at 1500 ms stores 1500L, and a null Date clears the timestamp
        // instead of throwing.
        this.createdAt = (date != null) ? date.getTime() : null;
    }
    /** 设置消息唯一标识 */
    public void setId(String id) { this.id = id; }
    /** 设置消息附件 URL */
    public void setMediaUrl(String mediaUrl) { this.mediaUrl = mediaUrl; }
    /** 设置消息类型枚举值 */
    public void setMessageType(int messageType) { this.messageType = messageType; }
    /** 设置消息扩展元数据 */
    public void setMetadata(Map<String, Object> metadata) { this.metadata = metadata; }
    /** 设置是否已读 */
    public void setRead(boolean read) { isRead = read; }
    /** 设置接收者 ID */
    public void setReceiverId(String receiverId) { this.receiverId = receiverId; }
    /** 设置回复的消息 ID */
    public void setReplyToMessageId(String replyToMessageId) { this.replyToMessageId = replyToMessageId; }
    /** 设置发送者头像 URL */
    public void setSenderAvatar(String senderAvatar) { this.senderAvatar = senderAvatar; }
    /** 设置发送者 ID */
    public void setSenderId(String senderId) { this.senderId = senderId; }
    /** 设置发送者名称 */
    public void setSenderName(String senderName) { this.senderName = senderName; }
    /** 设置消息发送状态 */
    public void setStatus(String status) { this.status = status; }
}
