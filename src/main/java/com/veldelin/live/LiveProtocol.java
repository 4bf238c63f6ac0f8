/*
 * Gathers the integer codes of the live-room protocol into nested groups of static constants, and
 * offers static checks that sort a role code into student, teacher, assistant, back admin or
 * presenter. The groups are separate namespaces, so one value can mean different things: -1 is
 * both Error.MAKE_FILE and JOIN_ROOM_ERROR.NETWORK_ERROR, and -2 is both Error.CON_SERVER and
 * Teaching.ERROR_VERSION. A caller has to know which group a code belongs to before comparing it.
 * Because every constant is static, they are read as LiveProtocol.Group.NAME without any instance.
 */
package com.veldelin.live;

/**
 * LiveProtocol 有关tencent live定义的操作协议.
 *
 */
public class LiveProtocol {

    /**
     * 判断是否是学生
     */
    public static boolean isStudent(int role) {
        // Eight role codes count as students, BACK_ADMIN among them, so both isStudent and
        // isBackAdmin return true for 250. INVALID, HOST, PRESENTER, HOST_PRESENTER and ASSISTANT
        // are not students.
        return (role == RoleType.AUDIENCE
                || role == RoleType.PARTICIPANT
                || role == RoleType.BACK_ADMIN
                || role == RoleType.APPLY_MIC
                || role == RoleType.WAIT_MIC_RESPONSE
                || role == RoleType.PARTICIPANT_VIDEO
                || role == RoleType.PARTICIPANT_SHARE_STREAM
                || role == RoleType.HOST_AUDIENCE);
    }

    /**
     * 是否是老师
     */
    public static boolean isTeacher(int role) {
        // True only for PRESENTER (3) and HOST_PRESENTER (128). ASSISTANT does not count as a
        // teacher here.
        return (role == RoleType.PRESENTER || role == RoleType.HOST_PRESENTER);
    }

    /**
     *是否是助教
     */
    public static boolean isAssistant(int role) {
        // True only for 5, a value RoomState also uses for its own, unrelated ASSISTANT.
        return role == RoleType.ASSISTANT;
    }

    /**
     *是否是后台管理员
     */
    public static boolean isBackAdmin(int role) {
        // Checks 250 alone. A role that passes here also passes isStudent.
        return role == RoleType.BACK_ADMIN;
    }

    /**
     * 是否是主讲人
     */
    public static boolean isPresenter(int role) {
        // Wider than isTeacher, since ASSISTANT (5) also counts as a presenter. HOST (4) passes
        // none of these role checks.
        return (role == RoleType.PRESENTER || role == RoleType.HOST_PRESENTER || role == RoleType.ASSISTANT);
    }

    /**
     * 定义错误码
     */
    public class Error {
        /**
         * All seven codes are negative and run consecutively from -1 down to -7.
         */
        public static final int MAKE_FILE = -1;
        public static final int CON_SERVER = -2;
        public static final int WRITE_FILE = -3;
        public static final int BAD_RESPONSE_CODE = -4;
        public static final int UNZIP_ASL_FAIL = -5;
        public static final int DO_RECEIVE_FAIL = -6;
        public static final int DO_REQUEST_FAIL = -7;
    }


    /***
     * render type
     */
    public class VideoType {
        public static final int CAMERA = 0;      //  摄像头
        public static final int MEDIA = 1;    //  媒体
        public static final int SCREEN_SHARE = 2;      //  屏幕分享
    }

    /***
     * 角色类型：主播、连麦、观众
     */
    public class RoleType {
        /**
         * Base roles run from 0 to 5, a second block runs from 128 to 133, and BACK_ADMIN sits
         * alone at 250. The predicates above compare against these exact values.
         */
        public static final int INVALID = 0;    //  无效
        public static final int AUDIENCE = 1;    //  观众
        public static final int PARTICIPANT = 2; //  普通参与者
        public static final int PRESENTER = 3;   //  演示者
        public static final int HOST = 4;        //  主播
        public static final int ASSISTANT = 5;   //  助教
        public static final int BACK_ADMIN = 250;     //  后台管理员
        public static final int HOST_PRESENTER = 128;//  老师
        public static final int HOST_AUDIENCE = 129;//观众
        public static final int APPLY_MIC = 130;   //  申请中
        public static final int WAIT_MIC_RESPONSE = 131;   // 等待回应
        public static final int PARTICIPANT_VIDEO = 132;   //  视频参与者
        public static final int PARTICIPANT_SHARE_STREAM = 133;   //  视频分享者
    }


    /***
     * 直播间状态定义
     */
    public class RoomState {
        /**
         * ASSISTANT here has the same value as RoleType.ASSISTANT but belongs to the room-state
         * group.
         */
        public static final int INVALID = 0;    //  无效
        public static final int WAIT = 1;    //  等待
        public static final int RUN = 2; //  正常运行
        public static final int PAUSE = 3;   //  暂停
        public static final int FINISH = 4;   //  结束
        public static final int ASSISTANT = 5;
    }

    public class LivePosition {
        public static final int INVALID = 0;    //  无效
        public static final int CENTER = 1;    //  中心主播视频窗口
        public static final int RIGHT = 2;    //  右边主播视频窗口
        public static final int FLOAT = 3;    //  浮动主播视频窗口
    }


    /***
     * 进入房间的错误码
     */
    public class JOIN_ROOM_ERROR {
        public static final int NETWORK_ERROR = -1;
        public static final int UNKNOWN_ERROR = -66601;
        public static final int VERSION_UPDATE_ERROR = -1999;
        public static final int SERVICE_NOT_AVAILABLE = -1998;
    }

    public class Custom {
        /**
         * Custom events start at 10001, so they stay clear of the Teaching, Person and Chat codes.
         * No constant in this group uses 10009 or 10010.
         */
        public static final int SCREEN_STATE_INITIALIZED = 10001; //  增加状态 初始化屏幕 (通知切换到PPT 状态)
        public static final int JOIN_ROOM_FAILED = 10002; //  进入房间失败
        public static final int VIDEO_STATE_CHANGE = 10003; //  视频通道状态发生改变
        public static final int MIC_STATE_CHANGE = 10004; //  音频通道状态发生改变
        public static final int TEXT_STATE_CHANGE = 10005; //  文字通通道状态发生改变

        public static final int DWN_STATE_CHANGE = 10006; //  课件下载状态发生改变
        public static final int DWN_PPT = 10007; //  下载课件
        public static final int DWN_PPT_DELAY = 10008; //  延时下载课件



        public static final int ROOM_STATE_OVER = 10011; //   房间状态结束

        public static final int JOIN_ROOM_TIMEOUT = 10012; //  进入房间等待超时


        public static final int ERROR_TEACHER_SIGN_IN = 10013; //  老师已经在线，不能重复登录

        public static final int AVROOM_CREATE = 11002; //  大课堂 createRoom

        public static final int UPDATE_USER_COUNT = 100010; //  更新用户在线人数

        public static final int UPDATE_LINK_MIC_VOLUME = 11000; //  更新主播音频

        public static final int UPDATE_LINK_MIC_TIME = 11001; //  更新主播音频等待时间

        public static final int MSG_GIFT = 12001; //  消息礼物

    }
    /***
     * 授课消息规则
     * 目前只列消息的通用规则
     */
    public class Teaching {
        /**
         * ERROR_VERSION is negative, while the other Teaching codes lie between 801 and 839.
         * Teaching, Person and Chat share that range without repeating a value, so a new code has
         * to be checked against all three groups.
         */
        public static final int ERROR_VERSION = -2;    //  SDK 版本不匹配
        public static final int SERVER_LIST = 801;  //  获取服务列表
        public static final int JOIN_ROOM = 803;   //  学生加入课堂请求
        public static final int QUERY_ROOM_USERS = 804; //  查询房间人员
        public static final int ROOM_STATE_CHANGE = 811;  //  老师修改直播间状态
        public static final int COUNTDOWN_NOTIFY = 816;  //  直播间结束的倒计时
        public static final int NOTATION_DATA = 818;  //  笔记
        public static final int QUERY_NOTATION_DATA = 819;  //   查询笔记数据
        public static final int APPLY_CONF_DELAY = 831;
        public static final int DEL_PPT = 835;
        public static final int CHANGE_CAMERA = 822;  //   老师修改 摄像头
        public static final int CHANGE_MEDIA_FILE = 839;  //   老师修改 视频地址
        public static final int CHANGE_PPT = 821;  //   老师修改PPT
        public static final int CHANGE_WB = 820;  //   老师修改白板
        public static final int CHANGE_SCREEN_SHARE = 823;  //  老师修改屏幕共享

        public static final int NOTIFY_FILE_DOWNLOAD_READY = 825;  //  老师通知可以下载文件了
        public static final int PRESENT_STATUS = 828;
        public static final int QUERY_FILE_DOWNLOAD_DATA = 826;  //  查询当前需要下载的文件

        public static final int QUERY_TENCENT_TLS = 837;
    }

    public class Person {
        public static final int ROOM_USER_SIGN_IN = 805;
        public static final int ROOM_USER_SIGN_OFF = 806;
        public static final int ROLE_CHANGE = 810;
        public static final int KICKOFF = 824;
        public static final int SAME_NAME_KICKOFF = 817;
    }

    /***
     * 聊天
     */
    public class Chat {
        public static final int ROOM_TXT = 807;   //  文字
        public static final int ROOM_GRP_TXT = 808;   //  文字群聊
        public static final int FORWARD_MSG = 836; // 大型活动打赏

        /**
         * 消息的转发类型
         */
        public class ForwardMsgType {
            /**
             * Nested inside Chat, so these are read as LiveProtocol.Chat.ForwardMsgType constants
             * with values 0 to 2.
             */
            public static final int FORWARD_MSG_NONE = 0;     //  不转发
            public static final int FORWARD_MSG_GIFT = 1;     //  转发
            public static final int FORWARD_MSG_INVALID = 2;  // 不认识的礼物
        }
    }
}
