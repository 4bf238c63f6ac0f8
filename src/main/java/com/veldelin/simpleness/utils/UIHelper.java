/*
 * Builds a styled line made of a sender name, a space and a message, colouring only the name
 * #00aaff.
 */
package com.veldelin.simpleness.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.veldelin.simpleness.entity.Constants;

public class UIHelper implements Constants {


    /** 
     * @describe :直播互动样式
     * @param from  来自于
     * @param msg   消息内容
     */
    public static SpannableString parseActiveReply(String from, String msg) {
        String content = from + " " + msg;
        SpannableString ss = new SpannableString(content);

        ForegroundColorSpan nameSpan = new ForegroundColorSpan(
                Color.parseColor("#00aaff")); // 蓝色

        // The span covers just the name: for from "ab" and msg "hi", indices 0 to 2 of "ab hi"
        // turn blue.
        ss.setSpan(nameSpan, 0, from.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }
}
