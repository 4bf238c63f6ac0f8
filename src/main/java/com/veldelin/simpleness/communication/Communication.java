package com.veldelin.simpleness.communication;

import com.veldelin.simpleness.customerservice.Conversation;
import com.veldelin.simpleness.customerservice.Message;
import com.veldelin.simpleness.utils.CommunicateUtils;

import java.util.ArrayList;
import java.util.List;

public class Communication {
    private static Communication communication;
    public static void clear(){
        communication=null;
    }

    public static Communication getInstance(){
        if(communication==null){
            communication=new Communication();
        }
        return communication;
    }
    private int unReadMessageCount;
    private int unReadSystemCount;
    private boolean isInitNoticeList;
    private boolean isRefactComplet;
    private boolean isGropDataComplet;
    private boolean isCustomServiceComplet;


    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    public int getUnReadSystemCount() {
        return unReadSystemCount;
    }

    public void setUnReadSystemCount(int unReadSystemCount) {
        this.unReadSystemCount = unReadSystemCount;
    }

    public boolean isInitNoticeList() {
        return isInitNoticeList;
    }

    public void setInitNoticeList(boolean isInitNoticeList) {
        this.isInitNoticeList = isInitNoticeList;
    }

    public boolean isRefactComplet() {
        return isRefactComplet;
    }

    public void setRefactComplet(boolean refactComplet) {
        isRefactComplet = refactComplet;
    }

    public boolean isGropDataComplet() {
        return isGropDataComplet;
    }

    public void setGropDataComplet(boolean gropDataComplet) {
        isGropDataComplet = gropDataComplet;
    }

    public boolean isCustomServiceComplet() {
        return isCustomServiceComplet;
    }

    public void setCustomServiceComplet(boolean customServiceComplet) {
        isCustomServiceComplet = customServiceComplet;
    }

    private List<CommunicationMessage> communicationMessages;

    public List<CommunicationMessage> getCommunicationMessage(){
       if(communicationMessages==null){
           communicationMessages=new ArrayList<CommunicationMessage>();
       }
        return communicationMessages;
    }
    /**
     * 将某个聊天从消息列表中移到靠近但不改变置顶列表的第一位
     * @param accountId
     */
    public static void moveCommunicationMessageToFirst(long accountId){
        int from=getPositionById(accountId);
        int to=getPositionExceptTop();
        if(to==-1){
            return;
        }
        if(from>=0){
            Communication.getInstance().getCommunicationMessage().get(from).getConversation().setOfflineMessageNum(0);
            Communication.getInstance().getCommunicationMessage().add(to,Communication.getInstance().getCommunicationMessage().remove(from));
        }
    }

    /**
     * 根据自聊和客服id得到历史消息
     * @param accountId
     * @return
     */
    public static List<Message> getCustomServiceMsgById(long accountId){
        int i=getPositionById(accountId);
        if(i>=0){
           return Communication.getInstance().getCommunicationMessage().get(i).getConversation().getMessages();
        }
        return new ArrayList<Message>();
    }

    public static Conversation getCoversationById(long accountId){
        int i=getPositionById(accountId);
        if(i>=0){
            return Communication.getInstance().getCommunicationMessage().get(i).getConversation().cloneNew();
        }
        return null;
    }


    public static int getPositionById(long accountId){
        for(int i=0;i<Communication.getInstance().getCommunicationMessage().size();i++){
            if(Communication.getInstance().getCommunicationMessage().get(i).getType()==CommunicateUtils.TYPE_CUSTOMSERVICE){
                if(Communication.getInstance().getCommunicationMessage().get(i).getConversation().getId()==accountId){
                    return i;
                }
            }else if(Communication.getInstance().getCommunicationMessage().get(i).getType()==CommunicateUtils.TYPE_GROUP){
                if(Long.parseLong(Communication.getInstance().getCommunicationMessage().get(i).getGroupItem().id)==accountId){
                    return i;
                }
            }
        }
        return -1;
    }

    private static int getPositionExceptTop(){
        for(int i=0;i<Communication.getInstance().getCommunicationMessage().size();i++){
            if(Communication.getInstance().getCommunicationMessage().get(i).getIsTop()==0){
                return i;
            }
        }
        return -1;
    }

    public static void insertNewCommunicationMessage(CommunicationMessage newCommunicationMessage) {
        for(int j=0;j<=Communication.getInstance().getCommunicationMessage().size();j++){
            if(j==Communication.getInstance().getCommunicationMessage().size()||Communication.getInstance().getCommunicationMessage().get(j).getIsTop()==0){
                Communication.getInstance().getCommunicationMessage().add(j,newCommunicationMessage);
                break;
            }
        }
    }
}
