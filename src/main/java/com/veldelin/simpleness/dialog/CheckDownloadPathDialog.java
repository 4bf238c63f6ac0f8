/*
 * Lets the user choose where downloads go, between the first and second storage entries returned
 * by SDPathUtil. initUI fills a phone row and an SD row with each volume's name, a usage bar and
 * capacity text, and highlights the choice saved in SpUtils. A click on a row saves that entry's
 * name and path under "downloadPathName" and "downloadPath", then dismisses.
 */
package com.veldelin.simpleness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.SDPath;
import com.veldelin.simpleness.utils.SDPathUtil;
import com.veldelin.simpleness.view.myProgressBar;
import com.im.utils.SpUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.LinkedList;

public class CheckDownloadPathDialog extends Dialog implements View.OnClickListener {

	// 给这个dialog的frame起的一个名字
	TextView m_text;
	LinearLayout m_dialog_bottom_viewgroup;// 该dialog的消息体view
	View m_view;
	private TextView tv_phone;
	private TextView tv_sd;
	private ImageView iv_phone;
	private ImageView iv_sd;
	private Context context;
	/**
	 * Index 0 feeds the phone row and index 1 the SD row.
	 */
	private LinkedList<SDPath> sdList;
	private File[] files;

	public CheckDownloadPathDialog(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	public CheckDownloadPathDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initUI();
	}

	private void initUI() {
		m_view = LayoutInflater.from(this.context).inflate(
				R.layout.setting_downloadpath, null);
		myProgressBar pb_phone = (myProgressBar) m_view
				.findViewById(R.id.pb_phone);
		myProgressBar pb_sd = (myProgressBar) m_view.findViewById(R.id.pb_sd);
		tv_phone = (TextView) m_view.findViewById(R.id.tv_phone);
		tv_sd = (TextView) m_view.findViewById(R.id.tv_sd);
		LinearLayout ll_phone = (LinearLayout) m_view.findViewById(R.id.ll_phone);
		LinearLayout ll_sd = (LinearLayout) m_view.findViewById(R.id.ll_sd);
		iv_phone = (ImageView) m_view.findViewById(R.id.iv_phone);
		iv_sd = (ImageView) m_view.findViewById(R.id.iv_sd);
		ll_sd.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		try {
			sdList = SDPathUtil.getInstance(context).getSDPaths();
			// With a single entry there is nothing to choose between, so the SD row is removed and
			// phone storage is shown as selected.
			if (sdList.size() == 1) {
				ll_sd.setVisibility(View.GONE);
				tv_phone.setTextColor(context.getResources().getColor(R.color.theme_blue));
			}else{
				String s = SpUtils.getInstance(context).get("downloadPathName", "");
				// Any saved name other than the first entry's type marks the SD row as current.
				if(s.equals(sdList.get(0).getPathType())){//当前是手机储存
					tv_phone.setTextColor(context.getResources().getColor(R.color.theme_blue));
					iv_sd.setVisibility(View.INVISIBLE);
					iv_phone.setVisibility(View.VISIBLE);
				}else{//当前是SD卡
					tv_sd.setTextColor(context.getResources().getColor(R.color.theme_blue));
					iv_sd.setVisibility(View.VISIBLE);
					iv_phone.setVisibility(View.INVISIBLE);
				}
			}

			// Index 0 fills the phone row; every later index writes to the same SD row, so with
			// more than two entries the last one is shown.
			for (int i = 0; i < sdList.size(); i++) {
				if (i == 0) {
					tv_phone.setText(sdList.get(i).getPathType());
					// Used space in thousandths of the volume: volume 8000 and available 2000 give
					// (6000 / 8000.0) * 1000 = 750, against the bar maximum of 1000.
					double d =((sdList.get(i).getVolume()-sdList.get(i).getAvailableCapacity())/((double)sdList.get(i).getVolume()))*1000;
					int progress=(int)d;
					String total_volume=FormetFileSize(sdList.get(i).getVolume());
					String available_volume=FormetFileSize(sdList.get(i).getAvailableCapacity());
					System.out.println(sdList.get(i).getAvailableCapacity()+"_________"+sdList.get(i).getVolume());
					pb_phone.setText("总容量" + total_volume
							+ ", 可用空间" + available_volume);
					System.out.println("_________"+progress);
					pb_phone.setProgress(progress);
					pb_phone.setMax(1000);
				} else {
					tv_sd.setText(sdList.get(i).getPathType());
					double d =((sdList.get(i).getVolume()-sdList.get(i).getAvailableCapacity())/((double)sdList.get(i).getVolume()))*1000;
					pb_sd.setText("总容量" + FormetFileSize(sdList.get(i).getVolume())
							+ ", 可用空间" + FormetFileSize(sdList.get(i).getAvailableCapacity()));
					pb_sd.setProgress((int) d);
					pb_sd.setMax(1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			tv_phone.setText("默认存储空间");
			ll_sd.setVisibility(View.INVISIBLE);
			SpUtils.getInstance(context).put("downloadPathName", "默认存储空间");
			SpUtils.getInstance(context).put("downloadPath", "/mnt/sdcard");
		}

		setContentView(m_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Highlights the phone row, greys the other, saves entry 0 and closes the dialog.
		case R.id.ll_phone:
			iv_sd.setVisibility(View.INVISIBLE);
			iv_phone.setVisibility(View.VISIBLE);

			tv_phone.setTextColor(context.getResources().getColor(R.color.theme_blue));
			tv_sd.setTextColor(Color.parseColor("#000000"));
			try {
				SpUtils.getInstance(context).put("downloadPathName", sdList.get(0).getPathType());
				SpUtils.getInstance(context).put("downloadPath", sdList.get(0).getPath());
			} catch (Exception e) {
				e.printStackTrace();
				SpUtils.getInstance(context).put("downloadPathName", "默认存储空间");
				SpUtils.getInstance(context).put("downloadPath", "/mnt/sdcard");
			}

			dismiss();
			break;
		// Highlights the SD row, saves entry 1 and closes the dialog.
		case R.id.ll_sd:
			iv_sd.setVisibility(View.VISIBLE);
			iv_phone.setVisibility(View.INVISIBLE);

			tv_sd.setTextColor(context.getResources().getColor(R.color.theme_blue));
			tv_phone.setTextColor(Color.parseColor("#000000"));
			try {
				SpUtils.getInstance(context).put("downloadPathName", sdList.get(1).getPathType());
				SpUtils.getInstance(context).put("downloadPath", sdList.get(1).getPath());
			} catch (Exception e) {
				e.printStackTrace();
				SpUtils.getInstance(context).put("downloadPathName", sdList.get(1).getPathType());
				SpUtils.getInstance(context).put("downloadPath", sdList.get(1).getPath());
			}

			dismiss();
			break;
		}
	}

	/**
	 * 转换文件大小
	 */
	public String FormetFileSize(long fileS) {
		// Sizes under 1048576 are divided by 1024 and suffixed "M", larger ones divided by 1048576
		// and suffixed "G": 512000 gives "500.00M" and 2097152 gives "2.00G". The "#.00" pattern
		// keeps two decimals and drops a leading zero, so 512 gives ".50M".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "M";
		} else {//1024*1024
			fileSizeString = df.format((double) fileS / 1048576) + "G";
		}
		return fileSizeString;
	}
}
