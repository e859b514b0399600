/*
 * Keeps the status fields of problem notice entries in step with the bills pushed from them.
 * getDynamicObject traces a bill back to its qcqi_problemnotice source bills and loads them; the
 * setValueBy methods then change progress or topic fields on the entries whose ids match the
 * bill's srcbillentryid values, gathered by getEntryId or getSrcEntryIdSet, and call
 * setProblemStatus to derive problemstatus and infactclosedate from those fields. Only
 * setValueByDelete saves; the save, audit and unaudit variants return the changed notices, or null
 * when none are traced, for the caller to save.
 */
package kd.qmc.qcqi.business.helper;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcqi.common.enums.ProblemStatusEnum;
import kd.qmc.qcqi.common.enums.ProgressStatusEnum;
import kd.qmc.qcqi.common.enums.TopicStatusEnum;

public class UpdateStatusHelper {

    /**
     * On delete, matching entries lose progress and rptclosedate when entryEntityName is
     * "badinfoentry", otherwise topicstatus and infactclosedate, and then every entry of each
     * notice gets its status recomputed.
     */
    public void setValueByDelete(DynamicObject dynamicObject, String entryEntityName) {

        // 获取对应的问题通知单
        DynamicObject[] problemNotice = getDynamicObject(dynamicObject);
        if (problemNotice == null || problemNotice.length == 0) {
            return;
        }

        // 获取问题通知单对应的单据的分录id
        Set<Long> entryIdSet = getEntryId(dynamicObject, entryEntityName);

        for (DynamicObject dyn : problemNotice) {
            DynamicObjectCollection entryEntity = dyn.getDynamicObjectCollection("entryentity");
            //如果对应的是来检检信息，则更新问题通知单中下列两个字段
            if ("badinfoentry".equals(entryEntityName)) {
                for (DynamicObject dynObj : entryEntity) {
                    Long entryId = dynObj.getLong("id");
                    if (entryIdSet.contains(entryId)) {
                        dynObj.set("progress", null);
                        dynObj.set("rptclosedate", null);
                    }
                    setProblemStatus(dynObj);
                }
            } else {
                for (DynamicObject dynObject : entryEntity) {
                    Long entryId = dynObject.getLong("id");
                    if (entryIdSet.contains(entryId)) {
                        dynObject.set("topicstatus", null);
                        dynObject.set("infactclosedate", null);
                    }
                    setProblemStatus(dynObject);
                }
            }
        }
        // All traced notices are written back in one call.
        SaveServiceHelper.save(problemNotice);
    }

    /**
     * Recomputes problemstatus for every entry without changing progress or topic values; the
     * result is not saved here.
     */
    public DynamicObject[] setValueBySave(DynamicObject dynamicObject, String entryEntityName) {
        // 获取对应的问题通知单
        DynamicObject[] problemNotice = getDynamicObject(dynamicObject);
        if (problemNotice == null || problemNotice.length == 0) {
            // Returns null rather than an empty array when no notice is traced, so callers must
            // check before saving.
            return null;
        }
        for (DynamicObject dyn : problemNotice) {
            DynamicObjectCollection entryEntity = dyn.getDynamicObjectCollection("entryentity");
            for (DynamicObject dynObj : entryEntity) {
                setProblemStatus(dynObj);
            }
        }
        return problemNotice;
    }

    public DynamicObject[] getDynamicObject(DynamicObject dataEntity) {
        String billType = dataEntity.getDynamicObjectType().getName();
        Long id = dataEntity.getLong("id");
        // Returns source bill ids grouped by entity name; only the qcqi_problemnotice group is
        // used.
        Map<String, HashSet<Long>> sourceBills = BFTrackerServiceHelper.findSourceBills(billType, new Long[]{id});
        if (sourceBills == null || sourceBills.isEmpty()) {
            return null;
        }
        HashSet<Long> billIdSet = sourceBills.get("qcqi_problemnotice");
        if (billIdSet == null) {
            return null;
        }
        // Loads only the listed fields, which cover what the status methods here read and write.
        DynamicObject[] problemNotice = BusinessDataServiceHelper.load("qcqi_problemnotice",
                "billno,creator,entryentity.problemstatus,entryentity.progress,entryentity.topicstatus,"
                        + "entryentity.infactclosedate,entryentity.rptclosedate,entryentity.topicclosedate,"
                        + "entryentity.handler",
                new QFilter[]{new QFilter("id", "in", billIdSet)});
        if (problemNotice == null || problemNotice.length == 0) {
            return null;
        }
        return problemNotice;
    }

    /**
     * timeName names the date field on the audited bill holding its actual close date, and
     * closeTimeName picks the branch: "rptclosedate" updates progress on entries in entryIdSet,
     * "topicclosedate" updates the topic on entries in srcEntryIdSet, both only when billstatus is
     * "C"; any other case just recomputes the status.
     */
    public DynamicObject[] setValueByAudit(DynamicObject dynamicObject, String timeName,
        String closeTimeName, String entryEntityName) {
        // 获取对应的问题通知单
        DynamicObject[] problemNotice = getDynamicObject(dynamicObject);
        if (problemNotice == null || problemNotice.length == 0) {
            return null;
        }
        String name = dynamicObject.getDataEntityType().getName();
        Set<Long> srcEntryIdSet = new HashSet<>(16);
        // srcEntryIdSet stays empty unless the bill is qcqi_qcountscore, so for other bills the
        // topic branch matches no entry.
        if ("qcqi_qcountscore".equals(name)) {
            srcEntryIdSet = getSrcEntryIdSet(dynamicObject);
        }
        // 获取问题通知单对应的单据的分录id
        Set<Long> entryIdSet = getEntryId(dynamicObject, entryEntityName);
        for (DynamicObject dyn : problemNotice) {
            // 获取单据的实际整改、处理时间
            Date infactCloseTime = dynamicObject.getDate(timeName);
            // 单据状态
            String billStatus = dynamicObject.getString("billstatus");
            DynamicObjectCollection entryEntity = dyn.getDynamicObjectCollection("entryentity");
            for (DynamicObject dynObj : entryEntity) {
                Long entryId = dynObj.getLong("id");
                if ("C".equals(billStatus) && "rptclosedate".equals(closeTimeName)) {
                    //问题通知的进度需要随服务反馈单和报检单状态更新，具体规则为：当对应的服务反馈单和报检单状态为审核时，对应的问题通知行项目的进度状态变更为按期完成，进度状态的关闭日期更新为对应的实际关闭日期。
                    if (entryIdSet.contains(entryId)) {
                        dynObj.set("progress", ProgressStatusEnum.FINISH_ON_TIME.getValue());
                        dynObj.set("rptclosedate", infactCloseTime);
                    }
                } else if ("C".equals(billStatus) && "topicclosedate".equals(closeTimeName)) {
                    //问题通知的议题的进度需要随质量工作议题单状态更新，具体规则为：当对应的质量工作议题单状态为已关闭时，对应的问题通知行项目的议题状态变更为已关闭，议题状态的关闭日期更新为对应的实际关闭日期。
                    if (srcEntryIdSet.contains(entryId)) {
                        dynObj.set("topicstatus", TopicStatusEnum.CLOSED.getValue());
                        dynObj.set("topicclosedate", infactCloseTime);
                    }
                }
                // Runs for every entry, matched or not, so the derived status is refreshed across
                // the whole notice.
                setProblemStatus(dynObj);
            }
        }
        return problemNotice;
    }

    /**
     * Derives problemstatus and infactclosedate from progress and topicstatus, treating null and
     * empty alike. For example, progress FINISH_ON_TIME with topic CLOSED gives CLOSED; topic
     * CLOSED with no progress gives CLOSED dated topicclosedate; FINISH_ON_TIME with no topic
     * gives CLOSED dated rptclosedate; both empty gives NOT_PROCESSED with no date.
     */
    public DynamicObject setProblemStatus(DynamicObject dynObj) {
        //进度状态
        String problemProgress = dynObj.getString("progress");
        //议题状态
        String problemTopicStatus = dynObj.getString("topicstatus");
        // 当进度状态、议题状态都为空时，问题状态为未处理，实际关闭日期为空
        boolean isNotProcessed =
                (problemTopicStatus == null || problemTopicStatus.isEmpty()) && (problemProgress == null
                        || problemProgress.isEmpty());
        if (isNotProcessed) {
            dynObj.set("problemstatus", ProblemStatusEnum.NOT_PROCESSED.getValue());
            dynObj.set("infactclosedate", null);
        } else if (problemTopicStatus != null && !problemTopicStatus.isEmpty()) {
            if (problemProgress != null && !problemProgress.isEmpty()) {
                //两个状态不为空时，两个状态都为按期完成和已关闭时，问题状态为已关闭，实际关闭日期为这两个时间的最大值（议题状态关闭时间和进度状态关闭时间）
                if (ProgressStatusEnum.FINISH_ON_TIME.getValue().equals(problemProgress)
                        && TopicStatusEnum.CLOSED.getValue().equals(problemTopicStatus)) {
                    //已关闭
                    dynObj.set("problemstatus", ProblemStatusEnum.CLOSED.getValue());
                    Date rptCloseDate = dynObj.getDate("rptclosedate");
                    Date topicCloseDate = dynObj.getDate("topicclosedate");
                    // If either close date is missing, infactclosedate keeps its previous value.
                    if (rptCloseDate != null && topicCloseDate != null) {
                        // Takes the later date; when both are equal topicclosedate is used, which
                        // is the same value.
                        if (rptCloseDate.compareTo(topicCloseDate) > 0) {
                            dynObj.set("infactclosedate", rptCloseDate);
                        } else {
                            dynObj.set("infactclosedate", topicCloseDate);
                        }
                    }
                } else if (isProblemProcessing(problemProgress, problemTopicStatus)) {
                    dynObj.set("problemstatus", ProblemStatusEnum.PROCESSING.getValue());
                    dynObj.set("infactclosedate", null);
                }
            } else if (TopicStatusEnum.CLOSED.getValue().equals(problemTopicStatus)) {
                // 进度状态为空，议题状态为已关闭时，问题状态为已关闭，实际关闭日期为议题关闭日期。
                dynObj.set("problemstatus", ProblemStatusEnum.CLOSED.getValue());
                dynObj.set("infactclosedate", dynObj.getDate("topicclosedate"));
            } else {
                // Progress is empty and the topic holds a value other than CLOSED.
                dynObj.set("problemstatus", ProblemStatusEnum.PROCESSING.getValue());
                dynObj.set("infactclosedate", null);
            }
        } else if (ProgressStatusEnum.FINISH_ON_TIME.getValue().equals(problemProgress)) {
            //进度状态为：按期完成，问题状态为已关闭，实际关闭日期为该进度状态关闭日期
            dynObj.set("problemstatus", ProblemStatusEnum.CLOSED.getValue());
            dynObj.set("infactclosedate", dynObj.getDate("rptclosedate"));
        } else if (ProgressStatusEnum.PROCESSING.getValue().equals(problemProgress)
                || ProgressStatusEnum.DELAYING.getValue().equals(problemProgress)) {
            //进度状态为：待处理|持续推进，问题状态为处理中，实际关闭日期为空
            dynObj.set("problemstatus", ProblemStatusEnum.PROCESSING.getValue());
            dynObj.set("infactclosedate", null);
        } else {
            dynObj.set("problemstatus", ProblemStatusEnum.NOT_PROCESSED.getValue());
            dynObj.set("infactclosedate", null);
        }
        return dynObj;
    }

    // 两个状态都不为空时，满足下列条件之一即为处理中：
    // 进度状态为待处理/持续推进且议题状态为已关闭或发布中；进度状态为按期完成且议题状态为非已关闭
    private boolean isProblemProcessing(String problemProgress, String problemTopicStatus) {
        // Progress PROCESSING or DELAYING counts only with topic CLOSED or PUBLISHING; for example
        // DELAYING with any other topic value is not processing here.
        boolean isProgressProcessing =
                (ProgressStatusEnum.PROCESSING.getValue().equals(problemProgress)
                        || ProgressStatusEnum.DELAYING.getValue().equals(problemProgress))
                        && (TopicStatusEnum.CLOSED.getValue().equals(problemTopicStatus)
                        || TopicStatusEnum.PUBLISHING.getValue().equals(problemTopicStatus));
        // FINISH_ON_TIME with any topic other than CLOSED is processing.
        boolean isTopicProcessing =
                ProgressStatusEnum.FINISH_ON_TIME.getValue().equals(problemProgress)
                        && !TopicStatusEnum.CLOSED.getValue().equals(problemTopicStatus);
        return isProgressProcessing || isTopicProcessing;
    }


    /**
     * Undoes the audit effect: for "badinfoentry" the matched entries return to progress
     * PROCESSING, otherwise the entries in srcEntryIdSet return to topic PUBLISHING, and their
     * close dates are cleared. Unlike the other updates, only the matched entries get their status
     * recomputed, and nothing is saved here.
     */
    public DynamicObject[] setValuesByUnAudit(DynamicObject dynamicObject, String entryEntityName) {
        // 获取对应的问题通知单
        DynamicObject[] problemNotice = getDynamicObject(dynamicObject);
        if (problemNotice == null || problemNotice.length == 0) {
            return null;
        }
        String name = dynamicObject.getDataEntityType().getName();
        Set<Long> srcEntryIdSet = new HashSet<>(16);
        if ("qcqi_qcountscore".equals(name)) {
            srcEntryIdSet = getSrcEntryIdSet(dynamicObject);
        }
        // 获取问题通知单对应的单据的分录id
        Set<Long> entryIdSet = getEntryId(dynamicObject, entryEntityName);
        for (DynamicObject dyn : problemNotice) {
            DynamicObjectCollection entryEntity = dyn.getDynamicObjectCollection("entryentity");
            //反审核时，如果对应的是来检检信息，则更新问题通知单中下列字段
            if ("badinfoentry".equals(entryEntityName)) {
                //反审核时，问题通知单的进度重置为待处理，关闭日期清空。
                for (DynamicObject dynObj : entryEntity) {
                    Long entryId = dynObj.getLong("id");
                    if (entryIdSet.contains(entryId)) {
                        dynObj.set("progress", ProgressStatusEnum.PROCESSING.getValue());
                        dynObj.set("rptclosedate", null);
                        dynObj.set("infactclosedate", null);
                        setProblemStatus(dynObj);
                    }
                }
            }else {
                //反审核时，问题通知单的议题状态重置为发布中，议题关闭日期清空。
                for (DynamicObject dynObj : entryEntity) {
                    Long entryId = dynObj.getLong("id");
                    if (srcEntryIdSet.contains(entryId)) {
                        dynObj.set("topicstatus", TopicStatusEnum.PUBLISHING.getValue());
                        dynObj.set("topicclosedate", null);
                        dynObj.set("infactclosedate", null);
                        setProblemStatus(dynObj);
                    }
                }
            }
        }
        return problemNotice;
    }

    // 获取问题通知单对应的单据的分录id
    public Set<Long> getEntryId(DynamicObject dynamicObject, String entryEntityName) {

        // For qcqi_qcountscore the single srcbillentryid on the header is used; any other bill
        // contributes the srcbillentryid of each row of entryEntityName, which must exist on it.
        Set<Long> entryIdSet = new HashSet<>();
        String billName = dynamicObject.getDynamicObjectType().getName();
        // 如果是 qcqi_qcountscore 单据，则直接获取单头上的来源分录id字段
        if ("qcqi_qcountscore".equals(billName)) {
            entryIdSet.add(dynamicObject.getLong("srcbillentryid"));
        } else {
            DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection(
                    entryEntityName);
            for (DynamicObject dynObject : collection) {
                Long entryId = dynObject.getLong("srcbillentryid");
                entryIdSet.add(entryId);
            }
        }
        return entryIdSet;
    }

    public Set<Long> getSrcEntryIdSet(DynamicObject dynamicObject) {
        // 获取与本单单号相同的质量工作议题单的来源分录id
        String billno = dynamicObject.getString("billno");
        // Finds the qcqi_qctopicmanage bill whose billno equals this bill's billno.
        DynamicObject qcTopicObj = BusinessDataServiceHelper.loadSingle("qcqi_qctopicmanage",
                "billno,qcteamentry.srcordernum,qcteamentry.srcbillentryid,qcteamentry.srcbillentity",
                new QFilter[]{new QFilter("billno", "=", billno)});
        // That bill is not qcqi_qcountscore, so getEntryId reads srcbillentryid from each
        // qcteamentry row.
        return getEntryId(qcTopicObj, "qcteamentry");
    }

}
