/*
 * Plain holder of four String fields, parentId among them, with no logic.
 */
package com.veldelin.simpleness.entity;

public class Address {
    public String id;
    public String name;

    public String parentId;
    public String createTime;
}
