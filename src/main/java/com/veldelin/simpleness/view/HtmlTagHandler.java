/*
 * Adds list and strike-through support to Html.fromHtml. An opening tag places an empty marker
 * span at the current end of the output. The closing tag finds the last marker of the same kind
 * and replaces it with the real span over the text in between. A stack of one-element counters
 * tracks nested lists, so each li knows whether to number or bullet itself and how far to indent.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Html.fromHtml不支持的标签：ul/ol/li列表（圆点或序号）和 s/strike/del 删除线
 */
public class HtmlTagHandler implements Html.TagHandler {

	/** 当前所在的列表，元素为已编号数（ul为-1） */
	private Deque<int[]> lists = new ArrayDeque<>();
	/**
	 * Ten density-independent pixels per nesting level.
	 */
	private int indent;

	public HtmlTagHandler(Context context) {
		indent = (int) (context.getResources().getDisplayMetrics().density * 10);
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		switch (tag.toLowerCase()) {
			case "ul":
			case "ol":
				if (opening) {
					// An int[] lets the counter be incremented in place while it sits on the
					// stack; -1 marks an unordered list.
					lists.push(new int[]{tag.equalsIgnoreCase("ol") ? 0 : -1});
				} else if (!lists.isEmpty()) {
					lists.pop();
				}
				newLine(output);
				break;
			case "li":
				if (opening) {
					newLine(output);
					int[] list = lists.peek();
					// Ordered items get their number as text, e.g. the second li of an ol appends
					// "2. "; items in an unordered list get no text here.
					if (list != null && list[0] >= 0) {
						list[0]++;
						output.append(String.valueOf(list[0])).append(". ");
					}
					start(output, new Li());
				} else {
					newLine(output);
					int[] list = lists.peek();
					// Indent grows with depth: at density 2 (indent 20) an item nested two lists
					// deep gets 40 px, and an li outside any list still gets one level.
					int margin = indent * Math.max(lists.size(), 1);
					// Ordered items use a plain margin because the number is already text;
					// unordered items get a bullet with this gap width.
					end(output, Li.class, list != null && list[0] >= 0
							? new LeadingMarginSpan.Standard(margin) : new BulletSpan(margin));
				}
				break;
			case "s":
			case "strike":
			case "del":
				if (opening) {
					start(output, new Strike());
				} else {
					end(output, Strike.class, new StrikethroughSpan());
				}
				break;
		}
	}

	private static void newLine(Editable output) {
		// Adds a break only when the text doesn't already end with one, so back-to-back tags
		// produce no empty lines.
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append('\n');
		}
	}

	private static void start(Editable output, Object mark) {
		// SPAN_MARK_MARK keeps a zero-length span at this point while text is appended after it.
		output.setSpan(mark, output.length(), output.length(), Spannable.SPAN_MARK_MARK);
	}

	private static void end(Editable output, Class<?> kind, Object span) {
		Object[] marks = output.getSpans(0, output.length(), kind);
		if (marks.length == 0) {
			return;
		}
		// The last span returned is taken as the most recently opened tag of that kind.
		Object mark = marks[marks.length - 1];
		int start = output.getSpanStart(mark);
		output.removeSpan(mark);
		// An empty element leaves no span, because an exclusive span of zero length would cover
		// nothing.
		if (start != output.length()) {
			output.setSpan(span, start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * These empty classes serve only as marker types for end to find by class.
	 */
	private static class Li {
	}

	private static class Strike {
	}
}
