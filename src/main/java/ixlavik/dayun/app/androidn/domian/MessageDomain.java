/*
 * Holds one message as plain fields; the numeric code in messageType sits beside its display text
 * in messageTypeName, and nothing keeps the two in agreement.
 */
package ixlavik.dayun.app.androidn.domian;

import java.io.Serializable;

/**
 * 消息：id、类型、标题、内容、创建时间（毫秒）、类型名、已读标记（message/{uid}/getMsgList）
 */
public class MessageDomain implements Serializable {
    private String id;
    private int messageType;
    private String messageTittle;
    private String content;
    /**
     * Milliseconds kept as a string; convert with Long.parseLong before formatting, which throws
     * on null or non-numeric text.
     */
    private String createTime;
    private String messageTypeName;
    /**
     * An int flag that defaults to 0 when absent; setIsRead changes only this object's copy.
     */
    private int isRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getMessageTittle() {
        return messageTittle;
    }

    public void setMessageTittle(String messageTittle) {
        this.messageTittle = messageTittle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMessageTypeName() {
        return messageTypeName;
    }

    public void setMessageTypeName(String messageTypeName) {
        this.messageTypeName = messageTypeName;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
