/*
 * Runs one close-out flow end to end: a problem notice with two rows is saved, an inspection bill
 * is linked to its first row and recorded as pushed from it, and the bill is then audited.
 * UpdateStatusHelper finds the notice through that push link and returns it with the linked row
 * closed. That result is saved before SendMsgHelper tells the notice's creator, and printing the
 * rows and the sent messages shows the outcome.
 */
package kd.qmc.qcqi.example;

import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.qmc.qcqi.business.helper.SendMsgHelper;
import kd.qmc.qcqi.business.helper.UpdateStatusHelper;

/**
 * Does the platform's part for one flow: an inspection bill pushed from a problem notice is audited, the notice's
 * linked row closes and the notice's creator is told.
 */
public class ProblemNoticeExample {

    public static void main(String[] args) throws Exception {
        // The sender and account of the message come from this context, as the message helper's
        // test expects.
        RequestContext.set(new RequestContext("1001", 20L));

        DynamicObject creator = record("bos_user", 10L);
        DynamicObject notice = record("qcqi_problemnotice", 100L);
        notice.set("billno", "PN-0001");
        notice.set("creator", creator);
        notice.getDynamicObjectCollection("entryentity").add(record("entryentity", 1001L));
        notice.getDynamicObjectCollection("entryentity").add(record("entryentity", 1002L));
        SaveServiceHelper.save(new DynamicObject[]{notice});

        DynamicObject inspection = record("qcqi_inspectbill", 200L);
        DynamicObject badInfo = record("badinfoentry", 2001L);
        // Points this bad-info row at notice row 1001, so only that row is closed.
        badInfo.set("srcbillentryid", 1001L);
        inspection.getDynamicObjectCollection("badinfoentry").add(badInfo);
        BFTrackerServiceHelper.recordPush("qcqi_problemnotice", 100L, "qcqi_inspectbill", 200L);

        // C counts as audited; with A the helper's test expects the rows left open.
        inspection.set("billstatus", "C");
        inspection.set("closedate", DateUtils.parseDate("2026-12-10", "yyyy-MM-dd"));
        UpdateStatusHelper helper = new UpdateStatusHelper();
        DynamicObject[] notices = helper.setValueByAudit(inspection, "closedate", "rptclosedate", "badinfoentry");
        SaveServiceHelper.save(notices);
        Set<Long> entryIds = helper.getEntryId(inspection, "badinfoentry");
        new SendMsgHelper().sendMessage(notices, entryIds);

        // Expected: row 1001 shows progress C, problem status C and the bill's close date, and row
        // 1002 shows problem status A and no date.
        for (DynamicObject row : notices[0].getDynamicObjectCollection("entryentity")) {
            System.out.println("row " + row.getLong("id") + ": progress " + row.getString("progress")
                    + ", problem status " + row.getString("problemstatus")
                    + ", actual close date " + row.getDate("infactclosedate"));
        }
        System.out.println(MessageCenterServiceHelper.getSentMessages());
    }

    private static DynamicObject record(String entityName, long id) {
        DynamicObject record = new DynamicObject(new DynamicObjectType(entityName));
        record.set("id", id);
        return record;
    }
}
