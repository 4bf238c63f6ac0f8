/*
 * Shows the answer sheet for one paper. Questions are loaded from the database as three category
 * lists ("1", "2", "3"), and each list feeds a grid of numbered circles; a circle is filled when
 * the user has stored an option for that question. Tapping a number reopens
 * old_MultiplechoiceActivity at that question. The back key and the return button reopen it at the
 * question chosen by the launching intent's typeNum and exerciseNum. The submit bar asks for
 * confirmation, then stamps the paper with a read count and a submit time, opens
 * old_AnswersActivity and broadcasts ExerciseActivity.updateExerciseStatus. Every navigation path
 * calls finish(), so this screen does not stay behind the one it opens.
 */
package com.veldelin.simpleness.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.activity.ExerciseActivity;
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.entity.newExercisesContent;
import com.veldelin.simpleness.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class old_AnswerCardActivity extends BaseActivity implements View.OnClickListener {
	private MyGridView gridview;
	private MyGridView gridview2;
	private MyGridView gridview3;

	private TextView textView_danxuan;
	private TextView textView_duoxuan;
	private TextView textView_panduan;

	private LinearLayout layout_submit;
	private TextView submit;

	/**
	 * One list per category, filled once in onCreate; each list backs one grid adapter, and its
	 * size drives the section heading.
	 */
	private LinkedList<newExercisesContent> danxuan;
	private LinkedList<newExercisesContent> duoxuan;
	private LinkedList<newExercisesContent> panduan;

	private newExercisesContent newContent;
	/**
	 * The paper that the back and return paths send back to the question screen; showSubmitDialog
	 * also uses its id and name.
	 */
	private ExercisesName newPaper;

	private String PaperId;
	private String PaperName;
	private int typeNum;// 题型（单选、多选……）
	private int exerciseNum;// 习题号

	private DatabaseUtil mDatabaseUtil;

	/**
	 * Set in onCreate so that later section headings can count how many earlier sections are
	 * visible.
	 */
	private boolean danxuanTh;
	private boolean duoxuanTh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_answercard);
		mDatabaseUtil = DatabaseUtil.getInstance(this);

		Intent intent = getIntent();
		typeNum = intent.getIntExtra("typeNum", 1);
		exerciseNum = intent.getIntExtra("exerciseNum", 1);
		PaperId = intent.getStringExtra("PaperId");
		PaperName = intent.getStringExtra("PaperName");
		// newPaper.getPaperid() is read on the next line, so PaperId must match a stored paper or
		// onCreate fails before any view is set up.
		newPaper = mDatabaseUtil.selectPaperId(PaperId);
		newContent = mDatabaseUtil.selectOne("" + exerciseNum,
				newPaper.getPaperid(), typeNum);

		// The category codes passed here match the type numbers (1, 2, 3) given to the grid
		// adapters below.
		danxuan = mDatabaseUtil.selectListContent(PaperId, "1");
		duoxuan = mDatabaseUtil.selectListContent(PaperId, "2");
		panduan = mDatabaseUtil.selectListContent(PaperId, "3");

		submit = (TextView) findViewById(R.id.submit);
		layout_submit = (LinearLayout) findViewById(R.id.layout_submit);

		textView_danxuan = (TextView) findViewById(R.id.textView_danxuan);
		textView_duoxuan = (TextView) findViewById(R.id.textView_duoxuan);
		textView_panduan = (TextView) findViewById(R.id.textView_panduan);

		gridview = (MyGridView) findViewById(R.id.gridView1);
		gridview2 = (MyGridView) findViewById(R.id.gridView2);
		gridview3 = (MyGridView) findViewById(R.id.gridView3);

		gridview.setAdapter(new MyAdapter(danxuan, 1));
		gridview2.setAdapter(new MyAdapter(duoxuan, 2));
		gridview3.setAdapter(new MyAdapter(panduan, 3));

		// 返回按钮
		((LinearLayout) findViewById(R.id.all_return)).setOnClickListener(this);
		// An empty category hides both its heading and its grid rather than showing a section with
		// no questions.
		if (danxuan.size() > 0) {
			textView_danxuan.setText("一、单选题（" + danxuan.size() + "题）");
			danxuanTh = true;
		} else {
			textView_danxuan.setVisibility(View.GONE);
			gridview.setVisibility(View.GONE);
			danxuanTh = false;
		}
		if (duoxuan.size() > 0) {
			String text;
			// The ordinal depends only on whether the first section is shown: "二" if it is, "一" if
			// it was hidden.
			if (danxuanTh) {
				text = "二";
			} else {
				text = "一";
			}
			textView_duoxuan.setText(text + "、多选题（" + duoxuan.size() + "题）");
			duoxuanTh = true;
		} else {
			textView_duoxuan.setVisibility(View.GONE);
			gridview2.setVisibility(View.GONE);
			duoxuanTh = false;
		}

		// The ordinal counts the visible sections before this one. For example, with an empty
		// first list and a non-empty second list, only one earlier section is visible, so the
		// heading starts with "二".
		if (panduan.size() > 0) {
			String textPanduan;
			if (danxuanTh && duoxuanTh) {
				textPanduan = "三";
			} else if (!danxuanTh && !duoxuanTh) {
				textPanduan = "一";
			} else {
				textPanduan = "二";
			}
			textView_panduan.setText(textPanduan + "、判断题（" + panduan.size() + "题）");
		} else {
			textView_panduan.setVisibility(View.GONE);
			gridview3.setVisibility(View.GONE);
		}
		layout_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSubmitDialog();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns to the question screen with the question and paper loaded in onCreate,
		// finishes this activity, and then still passes the event on to the base handler.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent i0 = new Intent(old_AnswerCardActivity.this,
					old_MultiplechoiceActivity.class);
			Bundle b0 = new Bundle();
			b0.putSerializable("exercisesContent", newContent);
			b0.putSerializable("exercises", newPaper);
			i0.putExtras(b0);
			startActivity(i0);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_return:
			Intent intent = new Intent(old_AnswerCardActivity.this,
					old_MultiplechoiceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("exercisesContent", newContent);
			bundle.putSerializable("exercises", newPaper);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter for one category grid. getItem and getItemId both return the position itself, not
	 * the list entry.
	 */
	class MyAdapter extends BaseAdapter {

		private final LayoutInflater inflater = LayoutInflater
				.from(old_AnswerCardActivity.this.getApplicationContext());

		private final LinkedList<newExercisesContent> newExercisesContents;
		private final int type;
		/**
		 * Separate from the activity's newPaper field; each tap fills it with a fresh database
		 * lookup.
		 */
		private  ExercisesName newPaper;

		public MyAdapter(LinkedList<newExercisesContent> newExercisesContents,
				int type) {
			this.newExercisesContents = newExercisesContents;
			this.type = type;

		}

		@Override
		public int getCount() {
			return newExercisesContents.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// View-holder reuse: a recycled cell keeps its TextView in the tag, so findViewById
			// runs only when a cell is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_gridview_answercardactivity, parent,
						false);
				holder = new ViewHolder();
				holder.textView_number = (TextView) convertView
						.findViewById(R.id.textView_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Labels are 1-based, so position 0 shows "1".
			holder.textView_number.setText(position + 1 + "");
			// The listener is set again on every bind, so a recycled cell opens the question at
			// its current position, not the one it showed before.
			holder.textView_number.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					newPaper = mDatabaseUtil.selectPaperId(PaperId);

					Intent intent = new Intent(old_AnswerCardActivity.this,
							old_MultiplechoiceActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("exercisesContent",
							newExercisesContents.get(position));
					b.putSerializable("exercises", newPaper);
					intent.putExtras(b);
					startActivity(intent);
					finish();
				}
			});

			String useroption = newExercisesContents.get(position)
					.getUserOption();
			// Both branches set a background, so a recycled cell never keeps the answered or
			// unanswered look of its previous position.
			if (useroption != null && useroption.length() > 0) {
				holder.textView_number
						.setBackgroundResource(R.drawable.circle1);
			} else {
				holder.textView_number
						.setBackgroundResource(R.drawable.circle0);
			}
			return convertView;
		}

		class ViewHolder {
			TextView textView_number;
		}

	}

	/**
	 * Builds a confirm/cancel dialog; Cancel only dismisses it, and OK commits the submission and
	 * leaves the screen.
	 */
	public void showSubmitDialog() {
		final DialogUtils dialogUtils = new DialogUtils(
				old_AnswerCardActivity.this, R.style.dialog_user);
		dialogUtils.setDialog_ok("确定");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setDialog_text("交卷后会对试卷判分,是否提交试卷?");
		dialogUtils.setOnCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});
		dialogUtils.setOnOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the read count and submit time are set on this new entity; it is passed to
				// updateExercisesTime with the id of the paper loaded in onCreate.
				ExercisesName ename = new ExercisesName();// 构建一个实体
				ename.setReadcount("1");

				// The submit time is formatted as year-month-day and 24-hour time to the second,
				// using the device clock and default time zone.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = new Date(System.currentTimeMillis());
				String str = formatter.format(date);
				ename.setLastsubmittime(str);
				// 修改
				mDatabaseUtil.updateExercisesTime(ename, newPaper.getPaperid());
				// old_AnswersActivity is given the paper's name and id from the database record,
				// not the PaperName and PaperId extras.
				Intent intent = new Intent(old_AnswerCardActivity.this,
						old_AnswersActivity.class);
				intent.putExtra("PaperName", newPaper.getPapername());// 习题名
				intent.putExtra("PaperId", newPaper.getPaperid()); // 习题Id
				startActivity(intent);
				// The broadcast goes out after the results screen is started, so ExerciseActivity
				// receivers can refresh the paper's status.
				sendBroadcast(new Intent(ExerciseActivity.updateExerciseStatus));
				dialogUtils.dismiss();
				finish();
			}
		});
		dialogUtils.show();
	}

	/**
	 * onResume and onPause add nothing beyond the base class.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
