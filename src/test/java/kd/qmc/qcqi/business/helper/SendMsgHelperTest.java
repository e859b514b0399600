/*
 * Checks that SendMsgHelper messages a notice's creator for a closed row among the given ids, and
 * not for a linked row still in progress or for a closed row outside the ids. Notice 100 has its
 * linked row closed and notice 101 has its linked row processing, so exactly one message, for
 * notice 100, is expected.
 */
package kd.qmc.qcqi.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.qmc.qcqi.common.enums.ProblemStatusEnum;

class SendMsgHelperTest {

    @Test
    void sendMessageTellsTheCreatorOfEachClosedLinkedRow() {
        RequestContext.set(new RequestContext("1001", 20L));
        // Cleared first so the count covers this call alone.
        MessageCenterServiceHelper.getSentMessages().clear();
        DynamicObject closed = notice(100L, ProblemStatusEnum.CLOSED);
        DynamicObject processing = notice(101L, ProblemStatusEnum.PROCESSING);

        new SendMsgHelper().sendMessage(new DynamicObject[]{closed, processing},
                new HashSet<>(Arrays.asList(1001L, 1011L)));

        List<MessageInfo> sent = MessageCenterServiceHelper.getSentMessages();
        assertEquals(1, sent.size());
        assertEquals(Collections.singletonList(10L), sent.get(0).getUserIds());
        // The sender is the current user from the request context, and the message points at
        // notice 100.
        assertEquals(20L, sent.get(0).getSenderId());
        assertEquals(100L, sent.get(0).getBizDataId());
        // The content address carries the form, its mobile form, the notice id and the account
        // from the context.
        assertEquals("http://localhost:8080/ierp/index.html?formId=qcqi_problemnotice&mb_formId=qcqi_problemnotice_mob"
                + "&pkId=100&accountId=1001", sent.get(0).getContentUrl());
    }

    // a notice whose row id * 10 + 1 is linked and has the given status, and whose row id * 10 + 2 is closed
    private static DynamicObject notice(long id, ProblemStatusEnum linkedStatus) {
        DynamicObject notice = UpdateStatusHelperTest.record("qcqi_problemnotice", id);
        notice.set("creator", UpdateStatusHelperTest.record("bos_user", 10L));
        notice.getDynamicObjectCollection("entryentity").add(row(id * 10 + 1, linkedStatus));
        notice.getDynamicObjectCollection("entryentity").add(row(id * 10 + 2, ProblemStatusEnum.CLOSED));
        return notice;
    }

    /**
     * A row with an id and a problem status code, nothing else.
     */
    private static DynamicObject row(long id, ProblemStatusEnum status) {
        DynamicObject row = UpdateStatusHelperTest.record("entryentity", id);
        row.set("problemstatus", status.getValue());
        return row;
    }
}
