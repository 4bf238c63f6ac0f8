/*
 * Pairs a SpannableString, in which emoticon images are set into the text, with a flag saying
 * whether any emoticon was found. The class only stores these two values.
 */
package com.veldelin.simpleness.customerservice;

import android.text.SpannableString;

/**
 * 文字转表情的结果：带表情图片的文字，以及是否含有表情
 */
public class StringToEmoticonResult {
    private SpannableString spannableString;
    private boolean hasEmoticon;

    public void setSpannableString(SpannableString spannableString) {
        this.spannableString = spannableString;
    }

    public void setHasEmoticon(boolean hasEmoticon) {
        this.hasEmoticon = hasEmoticon;
    }
}
