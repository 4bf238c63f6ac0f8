/*
 * Maps an online course list as public fields: a success flag, a total, and Data holding a list of
 * Item entries with id, title, type, photo, prices, discount, currency and two category ids.
 */
package com.im.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 线上课程列表（名师招生等）
 */
public class CourseListBean implements Serializable {

    public boolean success;
    public Data data;
    public int total;

    /**
     * Data and Item are inner, not static, classes, so each instance needs an enclosing object to
     * be created.
     */
    public class Data implements Serializable {
        public ArrayList<Item> list;

        public class Item implements Serializable {

            // 课程id
            public String id;
            // 课程标题
            public String title;
            // 课程类型
            public String courseType;
            // 课程照片
            public String coursePhotoUrl;

            // 原价
            public String totalPrice;
            // 实际收费
            public String price;
            // 打几折
            public int discount;
            // 币种
            public String currency;

            // 总章节数
            public String contentCount;
            // 二级id
            public String serviceId;
            // 一级id
            public String orgInteriorCategoryId;
        }
    }
}
