package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * Gson shape of the first-level (custom) category list: {"result":{"list":[Category...]}}.
 */
public class FirstFloor {

	public Result result;

	public static class Result {
		public ArrayList<Category> list;
	}
}
