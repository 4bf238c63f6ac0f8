/*
 * Models an exercise list as public fields: a success flag, an id, a total count held as text, and
 * a Result whose list carries GroupExerciseItem entries. Nearly every item field is a String,
 * numbers and yes/no values included, so callers must parse them. type is the only int and
 * isExercise the only boolean.
 */
package com.im.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupExerciseBean {

    public Result result;
    public boolean success;
    public String id;
    /**
     * Text like the item numbers; parse it before doing any arithmetic.
     */
    public String totalCount;

    public class Result {
        public ArrayList<GroupExerciseItem> list;
        public class GroupExerciseItem implements Serializable{

            public String hasExamCard;//是否需要考试证 非必须
            public String name;// 标题名称 非必须
            public String description;// 描述 非必须
            public String id;// ID
            public String price;// 开销费用
            public String category;
            public String orgName;// 机构名
            public int type;// 试卷类型
            public String tagList;// 标签
            /**
             * Kept as the text "0" or "1", so compare it with equals("1") rather than treating it
             * as a number or boolean.
             */
            public String hasSelected;// 0-没报名  1-已报名
            public String examLength;// 考试时长
            public String randomSort;// 是否随机 非必须
            public String totalScore;// 试卷总分
            public String autoSubmit;// 是否自动交卷
            public String submitRecords; // 做题次数
            public String unscoreRecords;//分数未出记录数
            public String photourl;
            public String examTime; //考试时间
            public String endTime; //截止--考试时间

            public String randomCreate; //是否随机创建
            public String isSold;//是否售卖
            public String agencyType;//试卷类型

            /**
             * Defaults to false, and it is the one field that toString leaves out.
             */
            public boolean isExercise;

            /**
             * Quotes the strings and prints type bare, so an unset item shows name='null' and
             * type=0.
             */
            @Override
            public String toString() {
                return "GroupExerciseItem{" +
                        "totalScore='" + totalScore + '\'' +
                        ", examLength='" + examLength + '\'' +
                        ", photourl='" + photourl + '\'' +
                        ", unscoreRecords='" + unscoreRecords + '\'' +
                        ", randomSort='" + randomSort + '\'' +
                        ", isSold='" + isSold + '\'' +
                        ", randomCreate='" + randomCreate + '\'' +
                        ", examTime='" + examTime + '\'' +
                        ", type=" + type +
                        ", endTime='" + endTime + '\'' +
                        ", hasSelected='" + hasSelected + '\'' +
                        ", orgName='" + orgName + '\'' +
                        ", agencyType='" + agencyType + '\'' +
                        ", id='" + id + '\'' +
                        ", category='" + category + '\'' +
                        ", autoSubmit='" + autoSubmit + '\'' +
                        ", price='" + price + '\'' +
                        ", description='" + description + '\'' +
                        ", name='" + name + '\'' +
                        ", hasExamCard='" + hasExamCard + '\'' +
                        ", submitRecords='" + submitRecords + '\'' +
                        ", tagList='" + tagList + '\'' +
                        '}';
            }
        }


    }
}
