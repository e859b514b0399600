/*
 * Checks the three report helpers behind the notice's repeat-problem query: building the query
 * condition from the filter panel, guarding the query button on how many rows are selected, and
 * building the parameters that open the report for one row. The tests need no saved data; they
 * build panel values and records in memory.
 */
package kd.qmc.qcqi.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.report.ReportShowParameter;

class ProblemNoticeRptHelperTest {

    @Test
    void buildQfilterTakesThePanelAndTheCountRule() throws Exception {
        FilterInfo filter = new FilterInfo();
        // Base-data choices become in-lists of ids, in the order given.
        filter.addFilterItem("org", records("bos_org", 1L, 2L));
        filter.addFilterItem("billtype", records("bos_billtype", 3L));
        filter.addFilterItem("startdate", DateUtils.parseDate("2026-12-01", "yyyy-MM-dd"));
        filter.addFilterItem("enddate", DateUtils.parseDate("2026-12-09", "yyyy-MM-dd"));
        filter.addFilterItem("materialid", records("bd_material", 7L));
        filter.addFilterItem("lotnumber", "L1");
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(filter);
        // supplierid is in the count rule but has no panel value, and no supplier clause is
        // expected.
        String countRule = "[materialid,lotnumber,supplierid]";

        // Header fields are compared as they stand, entry fields get the entryentity prefix, and
        // the end date is widened to its last millisecond so that whole day is included.
        assertEquals("org in (1,2) AND billtype in (3) AND createtime >= '2026-12-01 00:00:00.000'"
                        + " AND createtime <= '2026-12-09 23:59:59.999' AND entryentity.materialid in (7)"
                        + " AND entryentity.lotnumber = 'L1'",
                ProblemNoticeRptHelper.buildQfilter(param, countRule).toString());
        // A blank lot number is treated as absent, so the condition ends at the material clause.
        filter.addFilterItem("lotnumber", " ");
        assertTrue(ProblemNoticeRptHelper.buildQfilter(param, countRule).toString()
                .endsWith("entryentity.materialid in (7)"));
    }

    @Test
    void showtiPsCancelsUnlessOneRowIsSelected() {
        List<String> tips = new ArrayList<>();
        // 0 rows cancels with the first tip, 1 row goes through with no tip, and 2 rows cancel
        // with the second tip.
        for (int rows = 0; rows <= 2; rows++) {
            BeforeItemClickEvent evt = new BeforeItemClickEvent();
            ProblemNoticeRptHelper.showtiPs(evt, tips::add, rows);
            assertEquals(rows != 1, evt.isCancel());
        }
        assertEquals(Arrays.asList("请先选择一条分录行，再进行查询。", "只能选择一条分录行进行查询，不能多选。"), tips);
    }

    @Test
    void showRepeatRptOpensTheReportForTheRow() {
        DynamicObject bill = UpdateStatusHelperTest.record("qcqi_problemnotice", 100L);
        bill.set("org", UpdateStatusHelperTest.record("bos_org", 5L));
        DynamicObject row = UpdateStatusHelperTest.record("entryentity", 1001L);
        row.set("materialid", UpdateStatusHelperTest.record("bd_material", 7L));
        row.set("unquaproblem", UpdateStatusHelperTest.record("qcqi_problem", 8L));
        row.set("supplierid", UpdateStatusHelperTest.record("bd_supplier", 9L));
        row.set("lotnumber", "L1");

        // Ids are read through the row's references and the bill's org; the lot number stays a
        // string, and isInitQuery is passed as the text true.
        ReportShowParameter parameter = ProblemNoticeRptHelper.showRepeatRpt(bill, row);

        Map<String, Object> expected = new HashMap<>();
        expected.put("isInitQuery", "true");
        expected.put("org", 5L);
        expected.put("materialid", 7L);
        expected.put("unquaproblem", 8L);
        expected.put("supplierid", 9L);
        expected.put("lotnumber", "L1");
        assertEquals("qcqi_repeatproblemrpt", parameter.getFormId());
        assertEquals(expected, parameter.getCustomParams());
        assertEquals(ShowType.MainNewTabPage, parameter.getOpenStyle().getShowType());
    }

    /**
     * Builds a list of records that carry only an id, as the panel holds for base-data choices.
     */
    private static DynamicObjectCollection records(String entityName, long... ids) {
        DynamicObjectCollection records = new DynamicObjectCollection();
        for (long id : ids) {
            records.add(UpdateStatusHelperTest.record(entityName, id));
        }
        return records;
    }
}
