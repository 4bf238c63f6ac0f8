/*
 * Holds one permission name string as a constant for other code to reference.
 */
package com.veldelin.cus.xyketang;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.veldelin.cus.xyketang.permission.JPUSH_MESSAGE";
	}
}
