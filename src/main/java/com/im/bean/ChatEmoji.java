/*
 * Holds one emoji's drawable resource id, its text code and its image file name; after
 * construction only id can be changed, through setId.
 */
package com.im.bean;

/**
 * 表情：图片资源id、文字代码（如"[微笑]"）和图片文件名
 */
public class ChatEmoji {
	private int id;
	private String character;
	private String faceName;

	public ChatEmoji() {
	}

	public ChatEmoji(int id, String character, String faceName) {
		this.id = id;
		this.character = character;
		this.faceName = faceName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public String getFaceName() {
		return faceName;
	}
}
