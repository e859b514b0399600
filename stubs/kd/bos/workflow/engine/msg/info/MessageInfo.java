// Stand-in for the Kingdee Cosmic platform's class of this name: a message of the message centre.
package kd.bos.workflow.engine.msg.info;

import java.util.Date;
import java.util.List;

/**
 * Holds the recipients, sender, send time, type, template scene, entity number, business record id
 * and content URL of one message, and toString joins all of them into a single line of text.
 */
public class MessageInfo {

    private List<Long> userIds;

    private Long senderId;

    private Date sendTime;

    private String type;

    private String entityNumber;

    private Long bizDataId;

    private String tplScene;

    private String contentUrl;

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getBizDataId() {
        return bizDataId;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public void setTplScene(String tplScene) {
        this.tplScene = tplScene;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override
    public String toString() {
        return type + " " + tplScene + " of " + entityNumber + " " + bizDataId + " from user " + senderId + " to "
                + userIds + " at " + sendTime + ": " + contentUrl;
    }
}
