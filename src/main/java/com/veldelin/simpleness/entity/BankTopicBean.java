/*
 * Serializable container for a list of topic entries, each pairing a name, a choose count held as
 * a string and an int type code.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class BankTopicBean implements Serializable{
    /**
     * key : topicList
     * value : [{"topicName":"单选题","chooseCount":"15","type":1},{"topicName":"多选题","chooseCount":"15","type":2},{"topicName":"判断题","chooseCount":"15","type":3},{"topicName":"填空题","chooseCount":"15","type":8},{"topicName":"简答题","chooseCount":"15","type":9},{"topicName":"论述题","chooseCount":"15","type":10},{"topicName":"分析题","chooseCount":"15","type":11}]
     */
    private ArrayList<TopicListEntity> topicList;

    /**
     * Stores the list reference as given, so later changes to the caller's list show through here.
     */
    public void setTopicList(ArrayList<TopicListEntity> topicList) {
        this.topicList = topicList;
    }

    /**
     * Static nested class, so entries exist without an outer instance. It must stay Serializable,
     * or serializing a non-empty list fails.
     */
    public static class TopicListEntity implements Serializable {
        /**
         * topicName : 单选题
         * chooseCount : 15
         * type : 1
         */
        private String chooseCount;
        private String topicName;
        private int type;

        public void setType(int type) {
            this.type = type;
        }

        public void setTopicName(String topicName) {
            this.topicName = topicName;
        }

        public void setChooseCount(String chooseCount) {
            this.chooseCount = chooseCount;
        }
    }
}
