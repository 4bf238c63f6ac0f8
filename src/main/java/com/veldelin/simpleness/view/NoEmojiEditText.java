/*
 * EditText whose input filter removes code points that count as emoji, while keeping filters set
 * in the layout.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不能输入表情符号的EditText：输入内容中的emoji被过滤掉
 */
public class NoEmojiEditText extends EditText {

	public NoEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 保留布局中设置的过滤器（如maxLength），再加上表情过滤
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder kept = null;
				// Walks by code point, so a surrogate pair is tested and dropped as one unit.
				for (int i = start; i < end; ) {
					int cp = Character.codePointAt(source, i);
					int len = Character.charCount(cp);
					if (isEmoji(cp)) {
						if (kept == null) {
							// The builder is made only at the first emoji, seeded with the text
							// before it, so input without emoji is never copied; e.g. typing a, an
							// emoji, then b gives "ab".
							kept = new StringBuilder(source.subSequence(start, i));
						}
					} else if (kept != null) {
						kept.appendCodePoint(cp);
					}
					i += len;
				}
				// null表示保留原输入
				return kept;
			}
		};
		setFilters(filters);
	}

	/**
	 * Tests a code point against fixed ranges and three single values; every match is removed by
	 * the filter.
	 */
	private static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF)
				|| (cp >= 0x2600 && cp <= 0x27BF)
				|| (cp >= 0x2B00 && cp <= 0x2BFF)
				|| cp == 0xFE0F || cp == 0x200D || cp == 0x20E3;
	}
}
