/*
 * Wraps a success flag and MyGroups, whose list holds GroupItem entries.
 */
package com.im.bean;

import java.util.ArrayList;

public class GroupListBean {
    public boolean success;
    public MyGroups myGroups;

    public class MyGroups {
        public ArrayList<GroupItem> list;
    }
}
