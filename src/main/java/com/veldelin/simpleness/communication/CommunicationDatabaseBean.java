/*
 * Holds one row of a per-account communication table as plain fields with getters and setters. The
 * class does no database work itself, so the code that reads or writes the table fills these
 * values and reads them back.
 */
package com.veldelin.simpleness.communication;

/**
 * communication<accountId> 表的一行：条目的置顶、免打扰、删除状态
 */
public class CommunicationDatabaseBean {
	/**
	 * Stored as a long, so a caller that copies it into an int would truncate large ids.
	 */
	private long itemId;
	private int type;
	/**
	 * The three state flags are ints, not booleans, so the encoding of on and off is set by
	 * whoever fills the row and is not checked here.
	 */
	private int isTop;
	private int isDisturb;
	private int isDelete;

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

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

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}
}
