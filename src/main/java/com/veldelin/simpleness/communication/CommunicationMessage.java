/*
 * Carries one entry for display in the communication list. It can hold a NoticeEntity, a GroupItem
 * or a Conversation, next to an int type and int pin and do-not-disturb flags. It only stores and
 * returns values and does not enforce which of the three objects is filled.
 */
package com.veldelin.simpleness.communication;

import com.veldelin.simpleness.customerservice.Conversation;
import com.im.bean.GroupItem;

/**
 * 教务通信展示数据
 * 
 *
 */
public class CommunicationMessage {

	private NoticeEntity noticeEntity;
	private GroupItem groupItem;
	private Conversation conversation;
	private int type;
	/**
	 * Kept as ints, like the isTop and isDisturb columns that CommunicationDAO stores.
	 */
	private int isTop;
	private int isDisturb;

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public int getIsDisturb() {
		return isDisturb;
	}

	public void setIsDisturb(int isDisturb) {
		this.isDisturb = isDisturb;
	}

	public NoticeEntity getNoticeEntity() {
		return noticeEntity;
	}

	public void setNoticeEntity(NoticeEntity noticeEntity) {
		this.noticeEntity = noticeEntity;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public GroupItem getGroupItem() {
		return groupItem;
	}

	public void setGroupItem(GroupItem groupItem) {
		this.groupItem = groupItem;
	}

	public Conversation getConversation() {
		return conversation;
	}

	public void setConversation(Conversation conversation) {
		this.conversation = conversation;
	}
}
