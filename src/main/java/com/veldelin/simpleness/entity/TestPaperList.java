/*
 * Carries one test paper's name, id, question count, price and photo.
 */
package com.veldelin.simpleness.entity;

public class TestPaperList {
	public String name;
	public int id;
	public int questionCount;
	public double price;
	public String photoUrl;
}
