package com.veldelin.simpleness.entity;

/**
 * 礼物 of the live room: the list entry from JsonParse.getGifts, and the gift sent or received
 * (id and num set, the rest copied from the list by GiftUtil.handlerGiftMsg).
 */
public class Gift {

	public long id;
	public long num;//礼物个数
	public String title;
	public String price;
	public String type;
	public String url;
	public String gifUrl;
}
