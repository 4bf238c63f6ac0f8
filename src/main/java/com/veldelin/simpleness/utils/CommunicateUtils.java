/*
 * Shared codes for the kinds of conversation entry, plus a fixed id string for the message-notice
 * entry.
 */
package com.veldelin.simpleness.utils;

/**
 * 沟通简单数据
 * 
 */
public class CommunicateUtils {

  public static final int TYPE_GROUP = 300;// group

  public static final int TYPE_CUSTOMSERVICE = 301;// 在线客服

  public static final int TYPE_NOTICE = 302;// 消息通知

  public static final String NOTICE_ID = "9223372036854775807";// 消息通知id
}
