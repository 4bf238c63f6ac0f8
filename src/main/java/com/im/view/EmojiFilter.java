package com.im.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入过滤：去掉emoji表情字符
 */
public class EmojiFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!isEmoji(c)) {
                sb.append(c);
            }
        }
        // null keeps the input unchanged.
        return sb.length() == end - start ? null : sb;
    }

    /**
     * Surrogate halves (emoji outside the BMP), the misc-symbol/dingbat block, variation selector
     * and zero-width joiner.
     */
    private static boolean isEmoji(char c) {
        return Character.isHighSurrogate(c) || Character.isLowSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D;
    }
}
