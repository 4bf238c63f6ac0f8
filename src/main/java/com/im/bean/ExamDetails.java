/*
 * Models exam paper details: the top level carries a success flag, an id, a status and a
 * ResultBean with the paper's settings. ResultBean keeps a score and a count for each question
 * type (choice, multiple choice, blank, true/false, question-answer, cloze and complex), plus
 * timing, price and flags. CreateTimeBean wraps a single long creation time. Several ResultBean
 * fields are typed Object and keep whatever value they are given. Every accessor stores or returns
 * its field as is, with no checks or conversions beyond Java widening.
 */
package com.im.bean;

/***
 * 答题详情 实体*/
public class ExamDetails {

    /**
     * success, id and status sit at the top level beside result; nothing in this class links the
     * status text to the success flag.
     */
    private boolean success;
    private int id;

    /**
     * Prints success, id and result. ResultBean does not override toString, so result appears as
     * its class name and hash code, or as null when unset.
     */
    @Override
    public String toString() {
        return "ExamDetails{" +
                "success=" + success +
                ", id=" + id +

                ", result=" + result +
                '}';
    }

    /**
     * Null until setResult is called; getResult returns it without a null check.
     */
    private ResultBean result;

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }
    /**
     * Static nested, so a ResultBean can be built on its own without an enclosing ExamDetails.
     */
    public static class ResultBean {


        /**
         * Fields that are never set keep Java defaults: 0 for ints, 0.0 for doubles, false for
         * booleans and null for objects.
         */
        private int id;//非必须
        private String name;//非必须
        private int examLength;// 非必须
        private boolean randomSort;// 是否随机乱序 非必须
        private double totalScore;// 总分
        private String description;// 描述 非必须
        private double price;// 价格
        /**
         * tagList, isAgency, category, topicQuestions and agencyPaperId are typed Object, so any
         * value passes through and a caller must test the runtime type before casting.
         */
        private Object tagList;
        private Object isAgency;// 是否是机构 非必须
        /**
         * Each question type has a score field here and a count field further down. This class
         * never multiplies or sums them, so totalScore and questionCount are set on their own and
         * need not match the parts.
         */
        private double choiceScore;//非必须 分数
        private double multichoiceScore; //非必须 分数
        private double blankScore;//非必须 分数
        private double truefalseScore; //非必须 分数
        private double questionanswerScore;//非必须 分数
        private double complexScore;
        /**
         * examTime and examLength are separate ints; nothing here derives one from the other.
         */
        private int examTime;// 考试时间 非必须
        private int choiceCount;//非必须 数量
        private int multichoiceCount; //非必须 数量
        private double clozeScore;//完形填空 分数
        private int blankCount;//非必须 数量
        private int truefalseCount; //非必须 数量
        private int questionanswerCount;//非必须 数量
        private int clozeCount;//完形填空 数量
        private int complexCount;
        private int questionCount; // 总题数
        private Object category;//非必须
        private Object topicQuestions;//非必须
        private Object agencyPaperId;//非必须
        private boolean autoSubmit; //非必须
        private int type;//非必须
        private String orgName; //非必须
        /**
         * Null when no creation time was set, so getCreateTime().getTime() needs a null check
         * first.
         */
        private CreateTimeBean createTime; //非必须
        /**
         * The accessors for this flag are isIsSold and setIsSold, built from the field name
         * isSold.
         */
        private boolean isSold; //非必须
        private boolean enabled; //非必须

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getChoiceScore() {
            return choiceScore;
        }

        public void setChoiceScore(double choiceScore) {
            this.choiceScore = choiceScore;
        }

        public double getMultichoiceScore() {
            return multichoiceScore;
        }

        public void setMultichoiceScore(double multichoiceScore) {
            this.multichoiceScore = multichoiceScore;
        }

        public double getTruefalseScore() {
            return truefalseScore;
        }

        public void setTruefalseScore(double truefalseScore) {
            this.truefalseScore = truefalseScore;
        }

        public double getBlankScore() {
            return blankScore;
        }

        public void setBlankScore(double blankScore) {
            this.blankScore = blankScore;
        }

        public double getQuestionanswerScore() {
            return questionanswerScore;
        }

        public void setQuestionanswerScore(double questionanswerScore) {
            this.questionanswerScore = questionanswerScore;
        }

        public double getClozeScore() {
            return clozeScore;
        }

        public void setClozeScore(double clozeScore) {
            this.clozeScore = clozeScore;
        }

        public double getComplexScore() {
            return complexScore;
        }

        public void setComplexScore(double complexScore) {
            this.complexScore = complexScore;
        }

        public CreateTimeBean getCreateTime() {
            return createTime;
        }

        public void setCreateTime(CreateTimeBean createTime) {
            this.createTime = createTime;
        }

        public double getTotalScore() {
            return totalScore;
        }

        /**
         * Takes an int that widens into the double field, so setTotalScore(95) stores 95.0, and
         * getTotalScore returns that double.
         */
        public void setTotalScore(int totalScore) {
            this.totalScore = totalScore;
        }

        public int getExamLength() {
            return examLength;
        }

        public void setExamLength(int examLength) {
            this.examLength = examLength;
        }

        public Object getAgencyPaperId() {
            return agencyPaperId;
        }

        public void setAgencyPaperId(Object agencyPaperId) {
            this.agencyPaperId = agencyPaperId;
        }

        public boolean isIsSold() {
            return isSold;
        }

        public void setIsSold(boolean sold) {
            isSold = sold;
        }

        public int getExamTime() {
            return examTime;
        }

        public void setExamTime(int examTime) {
            this.examTime = examTime;
        }
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
        public int getQuestionanswerCount() {
            return questionanswerCount;
        }

        public void setQuestionanswerCount(int questionanswerCount) {
            this.questionanswerCount = questionanswerCount;
        }

        public int getBlankCount() {
            return blankCount;
        }

        public void setBlankCount(int blankCount) {
            this.blankCount = blankCount;
        }
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
        public boolean isAutoSubmit() {
            return autoSubmit;
        }

        public void setAutoSubmit(boolean autoSubmit) {
            this.autoSubmit = autoSubmit;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
        public Object getTopicQuestions() {
            return topicQuestions;
        }

        public void setTopicQuestions(Object topicQuestions) {
            this.topicQuestions = topicQuestions;
        }
        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
        public Object getIsAgency() {
            return isAgency;
        }

        public void setIsAgency(Object isAgency) {
            this.isAgency = isAgency;
        }
        public boolean isRandomSort() {
            return randomSort;
        }

        public void setRandomSort(boolean randomSort) {
            this.randomSort = randomSort;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }
        public Object getCategory() {
            return category;
        }

        public void setCategory(Object category) {
            this.category = category;
        }

        public int getChoiceCount() {
            return choiceCount;
        }

        public void setChoiceCount(int choiceCount) {
            this.choiceCount = choiceCount;
        }

        public double getPrice() {
            return price;
        }

        /**
         * Likewise takes an int, so setPrice(30) leaves getPrice returning 30.0.
         */
        public void setPrice(int price) {
            this.price = price;
        }
        public int getComplexCount() {
            return complexCount;
        }

        public void setComplexCount(int complexCount) {
            this.complexCount = complexCount;
        }
        public int getQuestionCount() {
            return questionCount;
        }

        public void setQuestionCount(int questionCount) {
            this.questionCount = questionCount;
        }
        public Object getTagList() {
            return tagList;
        }

        public void setTagList(Object tagList) {
            this.tagList = tagList;
        }
        public int getTruefalseCount() {
            return truefalseCount;
        }

        public void setTruefalseCount(int truefalseCount) {
            this.truefalseCount = truefalseCount;
        }
        public int getMultichoiceCount() {
            return multichoiceCount;
        }

        public void setMultichoiceCount(int multichoiceCount) {
            this.multichoiceCount = multichoiceCount;
        }
        public int getClozeCount() {
            return clozeCount;
        }

        public void setClozeCount(int clozeCount) {
            this.clozeCount = clozeCount;
        }
        /**
         * Holds one long time value; this code attaches no unit to it and returns it as stored.
         */
        public static class CreateTimeBean {

            private long time;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }
        }
    }




}
