/*
 * A dialog with two text buttons, reply and delete, whose click handlers the caller supplies
 * through the two setters.
 */
package com.veldelin.simpleness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;

public class ReplyAndDeleteDialog extends Dialog {

	private TextView reply;
	private TextView delete;
	private View m_view;
	private Context context;

	/**
	 * Does not run initUI, so no content is set and the setters have no views to attach to.
	 */
	public ReplyAndDeleteDialog(Context context) {
		super(context);
        this.context = context;

	}

	/**
	 * Use this constructor before calling either setter, because only it inflates the layout and
	 * finds the two views.
	 */
	public ReplyAndDeleteDialog(Context context, int theme) {
		super(context, theme);
        this.context = context;
        initUI();

	}
	private void initUI() {
		m_view = LayoutInflater.from(this.context).inflate(	R.layout.dialog_replyanddelete, null);

        reply = (TextView)m_view.findViewById(R.id.reply);
        delete = (TextView)m_view.findViewById(R.id.delete);


		setContentView(m_view);

	}

	public void setReplyClickListener(View.OnClickListener onReplyClickListener) {
		reply.setOnClickListener(onReplyClickListener);
	}

	public void setDeleteClickListener(View.OnClickListener onDeleteClickListener) {
		delete.setOnClickListener(onDeleteClickListener);
	}



}
