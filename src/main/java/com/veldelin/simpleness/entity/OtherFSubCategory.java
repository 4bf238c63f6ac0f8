package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * Gson shape of the lower-level categories of one category:
 * {"success":true,"dtos":{"list":[ThirdF...]}}.
 */
public class OtherFSubCategory {

	public boolean success;
	public Dtos dtos;

	public static class Dtos {
		public ArrayList<ThirdF> list;
	}
}
