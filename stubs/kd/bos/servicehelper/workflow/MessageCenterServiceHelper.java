// Stand-in for the Kingdee Cosmic platform's class of this name: the message centre, which keeps each message sent.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    private static final List<MessageInfo> SENT = new ArrayList<>();

    public static void sendMessage(MessageInfo messageInfo) {
        // Only kept here; the platform delivers it.
        SENT.add(messageInfo);
    }

    public static List<MessageInfo> getSentMessages() {
        return SENT;
    }
}
