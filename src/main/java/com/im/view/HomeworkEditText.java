package com.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 作业文本输入框，光标移动时回调光标位置
 */
public class HomeworkEditText extends EditText {

    private onCursorIndexListener mCursorIndexListener;

    public HomeworkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCursorIndexListener(onCursorIndexListener listener) {
        this.mCursorIndexListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Also runs from the TextView constructor, before the listener is set. Only the focused
        // box reports, since the index belongs to the box being edited.
        if (mCursorIndexListener != null && isFocused()) {
            mCursorIndexListener.updateCursorIndex(selStart);
        }
    }

    public interface onCursorIndexListener {
        void updateCursorIndex(int index);
    }
}
