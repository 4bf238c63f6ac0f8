package com.veldelin.simpleness.customerservice;

import android.text.TextUtils;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.communication.CommunicationMessage;
import com.veldelin.simpleness.utils.CommunicateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomerServiceJsonUtils {
	public static long parseReceivedMsgContent(AppContext appContext, String str) throws Exception{
		if(!CustomerService.getInstance().isSuccess()){
			return 0;
		}

		JSONObject msgObj = new JSONObject(str);
		Message msg;
		long senderId = msgObj.optLong("sid", 0);
		long id = msgObj.optLong("ts", 0);//时间戳用来区分消息
		int msgType = msgObj.optInt("tp", 1);
		msg = new Message();
		msg.setId(id);
		msg.setSendTime(System.currentTimeMillis());
		switch(msgType){
			case 1:msg.setType(1500);
				msg.setContent(msgObj.optString("ct", ""));
				break;
			case 2:msg.setType(1502);
				msg.setPictureUrl(msgObj.optString("ct", ""));
				break;
			case 3:msg.setType(1601);
				structureCourseOrExam(msgObj, msg);
				break;
			case 4:msg.setType(1603);
				structureCourseOrExam(msgObj, msg);
				break;
			case 0:msg.setType(701);
				String conent = msgObj.optString("ct","");
				String tutorname = CustomerService.getConversationById(senderId).getName();
				if (TextUtils.isEmpty(conent)) {
					conent = tutorname + "网校客服当前不在线，请留言给他吧~";
				} else {
					conent = "您好，" + tutorname + "网校客服很高兴为您服务!";
				}
				msg.setContent(conent);
				break;
		    default:break;
		}
		
		int position=-1;
		for (int i=0;i<CustomerService.getInstance().getConversations().size();i++) {
			if(CustomerService.getInstance().getConversations().get(i).getId()==senderId){
				position=i;
				break;
			}
		}
		List<CommunicationMessage> mCommunicationMessages = Communication.getInstance().getCommunicationMessage();
		int messagePosition=-1;
		for(int i=0; i <mCommunicationMessages.size(); i++){
			if(mCommunicationMessages.get(i).getType() == CommunicateUtils.TYPE_CUSTOMSERVICE && mCommunicationMessages.get(i).getConversation().getId() == senderId){
				messagePosition = i;
				break;
			}
		}
		CommunicationMessage communicationMessage;
		Conversation conver = null;
		if(position>=0 && messagePosition<0){
			// 已从消息列表删除的会话又来了消息: 放回列表(下面再移到前面), 本地标记为未删除
			communicationMessage = new CommunicationMessage();
			communicationMessage.setType(CommunicateUtils.TYPE_CUSTOMSERVICE);
			communicationMessage.setConversation(CustomerService.getInstance().getConversations().get(position).cloneNew());
			mCommunicationMessages.add(communicationMessage);
			messagePosition = mCommunicationMessages.size() - 1;
			CommunicationDAO.getInstance(appContext, "communication" + appContext.userInfo.accountId).updateIsDelete(senderId, 0,CommunicateUtils.TYPE_CUSTOMSERVICE);
		}
		if(position>=0){
			CustomerService.getInstance().getConversations().get(position).setOfflineMessageNum(CustomerService.getInstance().getConversations().get(position).getOfflineMessageNum()+ 1);
			CustomerService.getInstance().getConversations().get(position).getMessages().add(msg);
			mCommunicationMessages.get(messagePosition).getConversation().setOfflineMessageNum(mCommunicationMessages.get(messagePosition).getConversation().getOfflineMessageNum() + 1);
			mCommunicationMessages.get(messagePosition).getConversation().getMessages().add(msg);
			if(messagePosition>0){
				conver=CustomerService.getInstance().getConversations().remove(position);
				communicationMessage = Communication.getInstance().getCommunicationMessage().remove(messagePosition);
			}else{
				communicationMessage = null;
			}
		}else{
			conver = new Conversation();
			conver.setChattingHistoryTime(System.currentTimeMillis());
			conver.setId(senderId);
			conver.setOnline(true);
			conver.setOfflineMessageNum(1);
			conver.setName(senderId+"");
			conver.setPhotoUrl("");
			conver.setRole(CustomerService.getInstance().getOrgId() > 0 ? 1 : 2);
			List<Message> newArrayList = new ArrayList<Message>();
			newArrayList.add(msg);
			conver.setMessages(newArrayList);
			conver.setCanLoadMore(false);

			communicationMessage = new CommunicationMessage();
			communicationMessage.setType(CommunicateUtils.TYPE_CUSTOMSERVICE);
			communicationMessage.setIsTop(0);
			communicationMessage.setIsDisturb(0);
			communicationMessage.setConversation(conver.cloneNew());

			///////// 本地将该客服会话标记为未删除
			CommunicationDAO.getInstance(appContext, "communication" + appContext.userInfo.accountId).updateIsDelete(senderId, 0,CommunicateUtils.TYPE_CUSTOMSERVICE);
		}
		if(conver != null){
			CustomerService.getInstance().getConversations().add(0, conver);
			Communication.insertNewCommunicationMessage(communicationMessage);
		}
		// 新会话加入列表后再取对方的名字和头像
		if (position < 0) {
			if (CustomerService.getInstance().getOrgId() > 0) {
				CustomerServiceMsgUtils.getInstance().loadSomeOneInfo(appContext,senderId);
			} else {
				CustomerServiceMsgUtils.getInstance().loadCustomServiceInfo(appContext,senderId);
			}
		}
		return senderId;
	}

	private static void structureCourseOrExam(JSONObject msgObj ,Message msg){
		JSONObject detailObj = msgObj.optJSONObject("cr");
		msg.setCourseId(detailObj.optString("id", ""));
		msg.setCoursePhotoUrl(detailObj.optString("url", ""));
		msg.setCourseTitle(detailObj.optString("tt", ""));
		msg.setCoursePrice(detailObj.optString("pr",""));
	}
}
