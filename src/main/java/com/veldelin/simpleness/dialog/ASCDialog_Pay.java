/*
 * Works the same way as the general frame dialog, but inflates the payment frame layout. The
 * constructor inflates the frame and the caller's content layout, appends the content into the
 * frame's bottom LinearLayout and sets the frame as the dialog's content. show(String) sets the
 * title text and then shows the dialog.
 */
package com.veldelin.simpleness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;

/**
 * 
 * 专门用于支付
 * 
 */
public class ASCDialog_Pay extends Dialog
{
	static ASCDialog_Pay m_Dialog = null;

	// 给这个dialog的frame起的一个名字
	TextView m_text;

	LinearLayout m_dialog_bottom_viewgroup;//该dialog的消息体view

	View m_view;      //包含dialog_title的frame layout
	View m_content_view; //该dialog消息体layout

	Context m_context;

	public ASCDialog_Pay(Context context, int theme, int res_content)
	{
		super(context, theme);
		init(context,res_content);
	}

	private void init(Context context, int res_content)
	{
		m_context = context;
		initUI(res_content);
	}

	private void initUI(int res_content)
	{
		/*
		 * 用于装配的inflater
		 */
		// 1.准备一个inflater
		LayoutInflater inflater = LayoutInflater.from(m_context);

		// 加载此dialog的frame的layout
		m_view = inflater.inflate(R.layout.asc_dialog_frame_pay, null);

		// Inflated without a parent, so the content root's layout attributes are dropped when it
		// is added below.
		m_content_view = inflater.inflate(res_content, null);

		m_text = (TextView) m_view.findViewById(R.id.dialog_frame_title);

		// 获取dialog message的跟布局viewgroup
		m_dialog_bottom_viewgroup = (LinearLayout) m_view
				.findViewById(R.id.dialog_bottom_viewgroup);
		// 将内容意图添加到这个viewgroup中
		m_dialog_bottom_viewgroup.addView(m_content_view);

		// 将frame view设置为对话框的内容
		setContentView(m_view);
	}

	/**
	 * The title view only exists after initUI has run, so call this on a constructed dialog.
	 */
	public void show(String title)
	{
		m_text.setText(title);
		show();
	}

}
