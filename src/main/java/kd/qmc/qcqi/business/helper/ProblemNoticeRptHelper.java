/*
 * Turns report filter values into an ORM filter, guards a toolbar click that needs one selected
 * row, and builds the open parameters for the qcqi_repeatproblemrpt report. The methods are static
 * and share no state: buildQfilter uses getIds to turn each multi-select filter collection into an
 * id list, showtiPs cancels the click unless one row is selected, and showRepeatRpt copies values
 * from one header and one entry row into the report's custom parameters.
 */
package kd.qmc.qcqi.business.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.service.KDDateUtils;

public class ProblemNoticeRptHelper {

    public static QFilter buildQfilter(ReportQueryParam param, String countRule){
        // The org and billtype collections go straight into getIds, so the filter panel must
        // supply both; all conditions are joined with AND.
        FilterInfo filterInfo = param.getFilter();
        // 组织
        QFilter qFilter = new QFilter("org", "in", getIds(filterInfo.getDynamicObjectCollection("org")));
        // 单据类型
        qFilter.and("billtype", "in", getIds(filterInfo.getDynamicObjectCollection("billtype")));
        // 创建时间
        qFilter.and("createtime", ">=", filterInfo.getDate("startdate"));
        // Adding one day and subtracting one millisecond makes the end bound inclusive: an end
        // date at midnight becomes 23:59:59.999 of that same day.
        qFilter.and("createtime", "<=", new Date(KDDateUtils.addDays(filterInfo.getDate("enddate"), 1).getTime() - 1));
        if (StringUtils.isNotBlank(countRule)) {
            // The first and last characters of countRule are dropped and the rest is split on
            // commas without trimming, so "[lotnumber,materialid]" yields two field names;
            // countRule needs at least two characters.
            String[] countRuleArr = countRule.substring(1, countRule.length() - 1).split(",");
            for (String ruleField : countRuleArr) {
                // lotnumber is a plain text filter matched by equality and skipped when blank;
                // every other field is read as a base-data selection and matched by id.
                if (StringUtils.equals("lotnumber", ruleField)) {
                    String lotNumber = filterInfo.getString(ruleField);
                    if (StringUtils.isNotBlank(lotNumber)) {
                        qFilter.and("entryentity." + ruleField, "=", lotNumber);
                    }
                } else {
                    DynamicObjectCollection ruleDyos = filterInfo.getDynamicObjectCollection(ruleField);
                    // A missing collection adds no condition, while an empty one still adds an
                    // in-condition with an empty id list.
                    if (Objects.nonNull(ruleDyos)) {
                        qFilter.and("entryentity." + ruleField, "in", getIds(ruleDyos));
                    }
                }
            }
        }
        return qFilter;
    }

    public static List<Long> getIds(DynamicObjectCollection dyoCollection) {
        // Keeps the collection's order and any duplicate ids.
        return dyoCollection.stream().map(o -> o.getLong("id")).collect(Collectors.toList());
    }

    public static void showtiPs(BeforeItemClickEvent evt, IFormView formView, int selectRow) {
        // selectRow is the count of selected rows: zero or more than one shows a tip and cancels
        // the event, while one lets it continue.
        if (selectRow == 0) {
            String tips = ResManager.loadKDString("请先选择一条分录行，再进行查询。", "ProblemNoticeRptHelper_0", "qmc-qcqi-business",
                    new Object[0]);
            formView.showTipNotification(tips);
            evt.setCancel(true);
        } else if (selectRow > 1) {
            String tips = ResManager.loadKDString("只能选择一条分录行进行查询，不能多选。",
                    "ProblemNoticeRptHelper_1", "qmc-qcqi-business", new Object[0]);
            formView.showTipNotification(tips);
            evt.setCancel(true);
        }
    }

    public static ReportShowParameter showRepeatRpt(DynamicObject dynamicObject,
        DynamicObject entryRowEntity) {
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setFormId("qcqi_repeatproblemrpt");
        Map<String, Object> valueMap = new HashMap<>(16);
        valueMap.put("isInitQuery", "true");
        valueMap.put("org", dynamicObject.getLong("org.id"));
        valueMap.put("materialid", entryRowEntity.getLong("materialid.id"));
        valueMap.put("unquaproblem", entryRowEntity.getLong("unquaproblem.id"));
        long supplierId = entryRowEntity.getLong("supplierid.id");
        // Zero means the reference is empty, so the key is left out; the material, problem and lot
        // number keys are put even when empty.
        if (supplierId != 0) {
            valueMap.put("supplierid", supplierId);
        }
        long customerId = entryRowEntity.getLong("customerid.id");
        if (customerId != 0) {
            valueMap.put("customerid", customerId);
        }
        long oprWorkShopId = entryRowEntity.getLong("oprworkshop.id");
        if (oprWorkShopId != 0) {
            valueMap.put("oprworkshop", oprWorkShopId);
        }
        long pdWorkShopId = entryRowEntity.getLong("productionworkshop.id");
        if (pdWorkShopId != 0) {
            valueMap.put("productionworkshop", pdWorkShopId);
        }
        valueMap.put("lotnumber", entryRowEntity.getString("lotnumber"));
        reportShowParameter.setCustomParams(valueMap);
        // The parameter is only built here; the caller must show it, which opens the report in a
        // new main tab.
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return reportShowParameter;
    }
}
