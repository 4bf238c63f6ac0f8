package com.im.bean;

import java.io.Serializable;

public class GroupItem implements Serializable {
    /**
     * Fixed version id. Changing it breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String icon;
    public String iconUrl;
    public String description;
    public int status;
    public CreaterTime createrTime;
    /**
     * classId and time are boxed Longs and can be null. Unboxing a null one throws
     * NullPointerException.
     */
    public Long classId;
    public String creatorName;//群主昵称
    public int role;//角色（群主1，管理员2，普通成员3）
    public int msgState;//信息状态（发送中1，发送成功2，发送失败3）
    public String msgContent;//最新内容
    public String creator;//创建者
    public ModifyTime modifyTime;//修改时间
    public String groupMemberName;// 群成员名称
    public int groupMemberStatus;// 群成员status
    public int msgCount;//未读消息数量
    public int type;//分组类型 1聊天组默认组 2培训组 3答疑组 4临时组 5自建组 6群聊离线组（离线群聊消息组）
    public Long time;//时间
    public String local;//群成员头像 /r/n 分隔
    public String statusName;//用户状态
    public int setDisturb;//设置消息免打扰 0 否/1 是
    public int setTop;//设置置顶 0 否/1 是 默认 0（有置顶群时候的状态，逻辑客户端控制）
    public int accountUpperLimit;//账号上限 默认 0
    public String label;

    /**
     * Inner class, so serializing a CreaterTime also serializes its enclosing GroupItem.
     */
    public class CreaterTime implements Serializable {

        private static final long serialVersionUID = 2L;
        public String time;
    }
}
