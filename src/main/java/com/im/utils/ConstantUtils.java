/*
 * Holds shared constants: request and result codes, string keys, submit-state codes, Handler
 * message codes and broadcast action strings.
 */
package com.im.utils;

public class ConstantUtils {
    public static final int REQUEST = 100;
    public static final int RESULT = 200;
    public static final String MSG_UPDATE_FAIL = "msg.update.fail";

    public static final String USER_AGENT = "";
    public static final String ACCOUNTID = "accountId";
    public static final String CHATUSERINFO = "chatuserinfo";


    /**
     * The submit-state codes run from 0 to 3 and are plain static ints rather than final, so any
     * code can reassign them.
     */
    public static int unSubmit = 0;
    public static int submission = 1;
    public static int submitSuccess = 2;
    public static int submitFial = 3;


    public static String examItemPosition = "examItemPosition";
    public static String examPaperType = "examPaperType";
    public static String isCorrect = "isCorrect";
    public static String isfromAnswerResult = "isfromAnswerResult";

    /**
     * Handler message codes: login failure uses -1, while every other code counts up from 1 to 5.
     */
    public static class HandlerConstance {
        public static final int LOGIN_SUCCESS = 1;
        public static final int LOGIN_FAIL = -1;
        public static final int GET_USERINFO_SUCCESS = 2;
        public static final int GET_USERINFO_FAIL = 3;
        public static final int LOAD_NETSCHOOL_LIST_SUCCESS = 4;
        public static final int LOAD_NETSCHOOL_LIST_FAIL = 5;
    }

    public static final String SUBMIT_STATE_ACTION = "com.veldelin.netSchool.submitstate";
    public static final String PICTURE_SUBMIT_STATE_ACTION = "com.veldelin.netSchool.picture_submitstate";

}
