/*
 * Reports whether any array element equals the given object.
 */
package com.veldelin.simpleness.utils;

/**
 * 数组涉及的一些工具
 * 
 */
public class ArrayUtils {
  /**
   * 在o数组中查找object这个对象
   */
  public static boolean contains(Object[] o, Object object) {
    boolean hasDelete = false;
    for (int i = 0; i < o.length; i++) {
      // A null element in o throws NullPointerException.
      if (o[i].equals(object)) {
        hasDelete = true;
      }
    }
    return hasDelete;
  }

}
