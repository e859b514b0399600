/*
 * Drives UpdateStatusHelper through audit, unaudit, delete and save of bills linked to a problem
 * notice, and checks the problem status each leaves on the notice's rows. Before each test, notice
 * 100 is saved with two bare rows, an inspection bill pushed from it is linked to row 1001, and a
 * score bill pushed from it names row 1002. Row 0 follows the inspection through progress and
 * report close date; row 1 follows the score through topic status and topic close date.
 */
package kd.qmc.qcqi.business.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcqi.common.enums.ProblemStatusEnum;
import kd.qmc.qcqi.common.enums.ProgressStatusEnum;
import kd.qmc.qcqi.common.enums.TopicStatusEnum;

class UpdateStatusHelperTest {

    private final UpdateStatusHelper helper = new UpdateStatusHelper();

    private final Date closeDate = date("2026-12-10");

    // an inspection bill linked to row 1001 of notice 100, and a score bill and its topic bill linked to row 1002
    private DynamicObject inspection;

    private DynamicObject score;

    /**
     * Shared with the other helper tests; the id is what the save keys records on and what load
     * filters match.
     */
    static DynamicObject record(String entityName, long id) {
        DynamicObject record = new DynamicObject(new DynamicObjectType(entityName));
        record.set("id", id);
        return record;
    }

    private static Date date(String day) {
        try {
            // Empty CSV cells arrive as null and stay null; the parse failure is wrapped unchecked
            // so the call can sit in a field initializer.
            return day == null ? null : DateUtils.parseDate(day, "yyyy-MM-dd");
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @BeforeEach
    void saveNoticeAndPushBills() {
        DynamicObject notice = record("qcqi_problemnotice", 100L);
        notice.getDynamicObjectCollection("entryentity").add(record("entryentity", 1001L));
        notice.getDynamicObjectCollection("entryentity").add(record("entryentity", 1002L));
        // Saving under the same id replaces the earlier copy, so each test starts from rows with
        // no statuses.
        SaveServiceHelper.save(new DynamicObject[]{notice});

        inspection = record("qcqi_inspectbill", 200L);
        DynamicObject badInfo = record("badinfoentry", 2001L);
        badInfo.set("srcbillentryid", 1001L);
        inspection.getDynamicObjectCollection("badinfoentry").add(badInfo);
        // Recording the same push again adds nothing, since sources are kept as a set.
        BFTrackerServiceHelper.recordPush("qcqi_problemnotice", 100L, "qcqi_inspectbill", 200L);

        score = record("qcqi_qcountscore", 300L);
        score.set("billno", "QS-1");
        // The score bill names its notice row on its header; it has no entry rows.
        score.set("srcbillentryid", 1002L);
        BFTrackerServiceHelper.recordPush("qcqi_problemnotice", 100L, "qcqi_qcountscore", 300L);
        DynamicObject topic = record("qcqi_qctopicmanage", 400L);
        // Not pushed from the notice; it shares the score bill's number.
        topic.set("billno", "QS-1");
        DynamicObject teamRow = record("qcteamentry", 4001L);
        teamRow.set("srcbillentryid", 1002L);
        topic.getDynamicObjectCollection("qcteamentry").add(teamRow);
        SaveServiceHelper.save(new DynamicObject[]{topic});
    }

    private static DynamicObject row(DynamicObject[] notices, int index) {
        // The helpers' results are expected to hold notice 100 first.
        return notices[0].getDynamicObjectCollection("entryentity").get(index);
    }

    // saves notice 100 with its rows' progress and topic status
    private void saveRows(ProgressStatusEnum progress, TopicStatusEnum topicStatus) {
        // The load hands back copies, so the changes below take effect only once saved.
        DynamicObject[] notices = BusinessDataServiceHelper.load("qcqi_problemnotice", "",
                new QFilter[]{new QFilter("id", "=", 100L)});
        row(notices, 0).set("progress", progress.getValue());
        row(notices, 0).set("rptclosedate", closeDate);
        row(notices, 1).set("topicstatus", topicStatus.getValue());
        row(notices, 1).set("topicclosedate", closeDate);
        SaveServiceHelper.save(notices);
    }

    private static void assertRow(DynamicObject row, ProgressStatusEnum progress, TopicStatusEnum topicStatus,
            ProblemStatusEnum problemStatus, Date closeDate) {
        // A null enum means the field is expected unset.
        assertEquals(progress == null ? null : progress.getValue(), row.getString("progress"));
        assertEquals(topicStatus == null ? null : topicStatus.getValue(), row.getString("topicstatus"));
        assertEquals(problemStatus.getValue(), row.getString("problemstatus"));
        assertEquals(closeDate, row.getDate("infactclosedate"));
    }

    @Test
    void linkedNoticesAndRowsAreFound() {
        assertEquals(100L, helper.getDynamicObject(inspection)[0].getLong("id"));
        assertEquals(Collections.singleton(1001L), helper.getEntryId(inspection, "badinfoentry"));
        assertEquals(Collections.singleton(1002L), helper.getEntryId(score, "entryentity"));
        assertEquals(Collections.singleton(1002L), helper.getSrcEntryIdSet(score));
        // An unlinked bill gives null, not an empty array.
        assertNull(helper.getDynamicObject(record("qcqi_inspectbill", 201L)));
    }

    @Test
    void auditedBillsCloseTheirRows() {
        inspection.set("closedate", closeDate);
        inspection.set("billstatus", "A");
        // With status A nothing closes: the row stays unprocessed with no actual close date.
        assertRow(row(helper.setValueByAudit(inspection, "closedate", "rptclosedate", "badinfoentry"), 0),
                null, null, ProblemStatusEnum.NOT_PROCESSED, null);

        inspection.set("billstatus", "C");
        DynamicObject[] notices = helper.setValueByAudit(inspection, "closedate", "rptclosedate", "badinfoentry");
        assertRow(row(notices, 0), ProgressStatusEnum.FINISH_ON_TIME, null, ProblemStatusEnum.CLOSED, closeDate);
        // Row 1002 is not linked to the inspection and stays as saved.
        assertRow(row(notices, 1), null, null, ProblemStatusEnum.NOT_PROCESSED, null);

        score.set("closedate", closeDate);
        score.set("billstatus", "C");
        // Nothing was saved in between, so row 0 is back to its saved, bare state while row 1
        // closes on the topic side.
        notices = helper.setValueByAudit(score, "closedate", "topicclosedate", "entryentity");
        assertRow(row(notices, 0), null, null, ProblemStatusEnum.NOT_PROCESSED, null);
        assertRow(row(notices, 1), null, TopicStatusEnum.CLOSED, ProblemStatusEnum.CLOSED, closeDate);
    }

    @Test
    void unauditedBillsReopenTheirRows() {
        saveRows(ProgressStatusEnum.FINISH_ON_TIME, TopicStatusEnum.CLOSED);

        DynamicObject[] notices = helper.setValuesByUnAudit(inspection, "badinfoentry");
        // Progress PROCESSING is code A while problem status PROCESSING is code B; the report
        // close date is cleared too.
        assertRow(row(notices, 0), ProgressStatusEnum.PROCESSING, null, ProblemStatusEnum.PROCESSING, null);
        assertNull(row(notices, 0).getDate("rptclosedate"));

        notices = helper.setValuesByUnAudit(score, "entryentity");
        assertRow(row(notices, 1), null, TopicStatusEnum.PUBLISHING, ProblemStatusEnum.PROCESSING, null);
        assertNull(row(notices, 1).getDate("topicclosedate"));
    }

    @Test
    void deletedBillsClearTheirRowsAndSave() {
        saveRows(ProgressStatusEnum.FINISH_ON_TIME, TopicStatusEnum.CLOSED);

        // No save follows, so the test expects these calls to save the notice themselves; the
        // second call keeps the first one's clearing of row 0.
        helper.setValueByDelete(inspection, "badinfoentry");
        helper.setValueByDelete(score, "entryentity");

        DynamicObject[] saved = BusinessDataServiceHelper.load("qcqi_problemnotice", "",
                new QFilter[]{new QFilter("id", "=", 100L)});
        assertRow(row(saved, 0), null, null, ProblemStatusEnum.NOT_PROCESSED, null);
        assertNull(row(saved, 0).getDate("rptclosedate"));
        assertRow(row(saved, 1), null, null, ProblemStatusEnum.NOT_PROCESSED, null);
    }

    @Test
    void savedBillsRecomputeTheirNotices() {
        saveRows(ProgressStatusEnum.DELAYING, TopicStatusEnum.PUBLISHING);

        // Saving recomputes the status from the stored progress and topic: delaying and publishing
        // both leave their rows processing.
        DynamicObject[] notices = helper.setValueBySave(inspection, "badinfoentry");
        assertRow(row(notices, 0), ProgressStatusEnum.DELAYING, null, ProblemStatusEnum.PROCESSING, null);
        assertRow(row(notices, 1), null, TopicStatusEnum.PUBLISHING, ProblemStatusEnum.PROCESSING, null);
        // A bill with no push link gives null.
        assertNull(helper.setValueBySave(record("qcqi_inspectbill", 201L), "badinfoentry"));
    }

    /**
     * Columns are progress, topic status, report close date, topic close date, expected problem
     * status and expected actual close date; an empty cell is null.
     */
    @ParameterizedTest
    @CsvSource({
            ",,,,NOT_PROCESSED,",
            "FINISH_ON_TIME,CLOSED,2026-12-05,2026-12-03,CLOSED,2026-12-05",
            "FINISH_ON_TIME,CLOSED,2026-12-03,2026-12-05,CLOSED,2026-12-05",
            "PROCESSING,CLOSED,,2026-12-03,PROCESSING,",
            "DELAYING,PUBLISHING,,,PROCESSING,",
            "FINISH_ON_TIME,PUBLISHING,2026-12-03,,PROCESSING,",
            ",CLOSED,,2026-12-03,CLOSED,2026-12-03",
            ",PUBLISHING,,,PROCESSING,",
            "FINISH_ON_TIME,,2026-12-05,,CLOSED,2026-12-05",
            "DELAYING,,,,PROCESSING,"
    })
    void setProblemStatusFollowsProgressAndTopic(ProgressStatusEnum progress, TopicStatusEnum topicStatus,
            String rptCloseDate, String topicCloseDate, ProblemStatusEnum expected, String expectedCloseDate) {
        DynamicObject row = record("entryentity", 1001L);
        row.set("progress", progress == null ? null : progress.getValue());
        row.set("topicstatus", topicStatus == null ? null : topicStatus.getValue());
        row.set("rptclosedate", date(rptCloseDate));
        row.set("topicclosedate", date(topicCloseDate));
        // The row starts with an actual close date, so every empty expected date means
        // setProblemStatus cleared it.
        row.set("infactclosedate", closeDate);

        // From the table: nothing set gives unprocessed, and any side that is not finished gives
        // processing. When every present side is finished the row closes on the later close date,
        // so the second and third rows both take the later date whichever side holds it.
        helper.setProblemStatus(row);

        // Progress and topic status must come back unchanged; only problem status and actual close
        // date are set.
        assertRow(row, progress, topicStatus, expected, date(expectedCloseDate));
    }
}
