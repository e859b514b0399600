/*
 * Notifies problem notice creators through the message center once matching entries are closed.
 * sendMessage walks each notice's entries, collects the creator id when an entry is both listed in
 * entryIdSet and has the closed status, and sends one message per notice that has a receiver,
 * linking back to that notice.
 */
package kd.qmc.qcqi.business.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.qmc.qcqi.common.enums.ProblemStatusEnum;

public class SendMsgHelper {


    public void sendMessage(DynamicObject[] problemNotice, Set<Long> entryIdSet) {
        // 获取当前账户id
        String accountId = RequestContext.get().getAccountId();
        for(DynamicObject dynObj:problemNotice){
            Long pk = dynObj.getLong("id");
            DynamicObjectCollection entryObj = dynObj.getDynamicObjectCollection("entryentity");
            // A set, so several matching entries of one notice still yield a single receiver.
            Set<Long> receiverSet = new HashSet<>();
            for (DynamicObject dyn: entryObj) {
                String problemStatus = dyn.getString("problemstatus");
                Long entryId = dyn.getLong("id");
                // 相关分录的问题状态为已关闭时，通知问题通知单的创建人
                if(ProblemStatusEnum.CLOSED.getValue().equals(problemStatus)&&entryIdSet.contains(entryId)){
                    // 获取创建人的id
                    DynamicObject creator = dynObj.getDynamicObject("creator");
                    receiverSet.add(creator.getLong("id"));
                }
            }
            ArrayList<Long> receivers = new ArrayList<>(receiverSet);
            // 没有收件人时不发送
            if(receivers.isEmpty()){
                // Notices with no closed entry from entryIdSet are skipped without sending.
                continue;
            }

            // 设置相关参数
            MessageInfo message = new MessageInfo();
            //设置收件人
            message.setUserIds(receivers);
            //设置发送者
            message.setSenderId(RequestContext.get().getCurrUserId());
            //设置发送时间
            message.setSendTime(KDDateUtils.now());
            //设置消息类型
            message.setType("message");
            //设置数据来源实体
            message.setEntityNumber("qcqi_problemnotice");
            //设置单据主键
            message.setBizDataId(pk);
            //设置模板
            message.setTplScene("qcqi_problemnotice_close");
            //设置内容连接地址
            String clientUrl = UrlService.getDomainContextUrl();
            // The link carries the PC and mobile form ids, the notice id and the current account
            // id so the message opens this notice.
            String currUrl = clientUrl + "/index.html?formId=qcqi_problemnotice&" + "mb_formId=qcqi_problemnotice_mob&" +
                    "pkId="+pk+"&accountId=" + accountId;
            message.setContentUrl(currUrl);
            // Each notice is sent in its own call.
            MessageCenterServiceHelper.sendMessage(message);
        }
    }
}
