/*
 * Shows a read-only answer sheet for a paper that has already been submitted. It reuses the
 * answer-card layout, hides the submit bar and shows a score line under each category heading.
 * onCreate loads the three category lists ("1", "2", "3"). For each list it counts the entries
 * whose record is "true" and sums their perScore values, then fills the headings and score lines
 * and hides empty sections. Grid circles are coloured by each entry's record. Tapping a number,
 * pressing back or using the return button opens old_AnswersActivity and finishes this screen.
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
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.entity.newExercisesContent;

import java.util.LinkedList;

public class old_AnswerCard_AnswersActivity extends BaseActivity implements View.OnClickListener {

	private MyGridView gridview;
	private MyGridView gridview2;
	private MyGridView gridview3;

	private TextView textView_danxuan;
	private TextView textView_duoxuan;
	private TextView textView_panduan;

	private LinearLayout layout_submit;
	private TextView score_danxuan;
	private TextView score_duoxuan;
	private TextView score_panduan;

	/**
	 * One list per category, loaded once in onCreate; each list backs a grid and is summed by the
	 * scoring loops.
	 */
	private LinkedList<newExercisesContent> danxuan;
	private LinkedList<newExercisesContent> duoxuan;
	private LinkedList<newExercisesContent> panduan;

	private newExercisesContent newContent;
	private ExercisesName newPaper;

	private String PaperId;
	private String PaperName;
	private int typeNum;// 题型（单选、多选……）
	private int exerciseNum;// 习题号

	private DatabaseUtil mDatabaseUtil;

	/**
	 * Set while the headings are filled so that later sections know how many earlier sections are
	 * visible, which decides their ordinal.
	 */
	private boolean danxuanTh;
	private boolean duoxuanTh;

	/**
	 * Running totals for each category, filled by the three loops in onCreate and shown in that
	 * category's score line.
	 */
	private float score1 = 0;
	private float score2 = 0;
	private float score3 = 0;

	private int correctCount1 = 0;
	private int correctCount2 = 0;
	private int correctCount3 = 0;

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
		// newPaper.getPaperid() is read on the next line, so PaperId has to match a stored paper
		// before any view is set up.
		newPaper = mDatabaseUtil.selectPaperId(PaperId);
		newContent = mDatabaseUtil.selectOne("" + exerciseNum, newPaper.getPaperid(), typeNum);

		danxuan = mDatabaseUtil.selectListContent(PaperId, "1");
		duoxuan = mDatabaseUtil.selectListContent(PaperId, "2");
		panduan = mDatabaseUtil.selectListContent(PaperId, "3");

		textView_danxuan = (TextView) findViewById(R.id.textView_danxuan);
		textView_duoxuan = (TextView) findViewById(R.id.textView_duoxuan);
		textView_panduan = (TextView) findViewById(R.id.textView_panduan);

		score_danxuan = (TextView) findViewById(R.id.score_danxuan);
		score_duoxuan = (TextView) findViewById(R.id.score_duoxuan);
		score_panduan = (TextView) findViewById(R.id.score_panduan);

		layout_submit = (LinearLayout) findViewById(R.id.layout_submit);
		// INVISIBLE rather than GONE keeps the submit bar's space in the shared layout while
		// hiding it.
		layout_submit.setVisibility(View.INVISIBLE);

		// The score lines are shown here and hidden again below for any category with no
		// questions.
		score_danxuan.setVisibility(View.VISIBLE);
		score_duoxuan.setVisibility(View.VISIBLE);
		score_panduan.setVisibility(View.VISIBLE);

		gridview = (MyGridView) findViewById(R.id.gridView1);
		gridview2 = (MyGridView) findViewById(R.id.gridView2);
		gridview3 = (MyGridView) findViewById(R.id.gridView3);

		gridview.setAdapter(new MyAdapter(danxuan, 1));
		gridview2.setAdapter(new MyAdapter(duoxuan, 2));
		gridview3.setAdapter(new MyAdapter(panduan, 3));

		// 返回按钮
		findViewById(R.id.all_return).setOnClickListener(this);

		// perScore is parsed for every entry, including wrong ones, but only an exact "true"
		// record counts. For example, three entries with perScore "2" and records "true", null and
		// "true" give correctCount1 = 2 and score1 = 4.0.
		for (int i = 0; i < danxuan.size(); i++) {

			float fraction = Float.parseFloat(danxuan.get(i).getPerScore());

			String trueOrfelse = danxuan.get(i).getRecord();
			if (trueOrfelse != null && trueOrfelse.equals("true")) {

				correctCount1++;
				score1 = score1 + fraction;

			}
		}
		for (int i = 0; i < duoxuan.size(); i++) {
			// 循环刷选...获取多选题得分
			float fraction = Float.parseFloat(duoxuan.get(i).getPerScore());
			String trueOrfelse = duoxuan.get(i).getRecord();
			if (trueOrfelse != null && trueOrfelse.equals("true")) {
				correctCount2++;
				score2 = score2 + fraction;

			}
		}
		for (int i = 0; i < panduan.size(); i++) {

			// 循环刷选...获取判断题得分
			float fraction = Float.parseFloat(panduan.get(i).getPerScore());

			String trueOrfelse = panduan.get(i).getRecord();
			if (trueOrfelse != null && trueOrfelse.equals("true")) {

				correctCount3++;
				score3 = score3 + fraction;
			}
		}


		if (danxuan.size() > 0) {
			textView_danxuan.setText("一、单选题（" + danxuan.size() + "题）");
			// score1 is a float, so string concatenation prints it with a decimal part, e.g. "4.0"
			// rather than "4".
			score_danxuan.setText("(您共答对" + correctCount1 + "题，得分" + score1 + "分)");
			danxuanTh = true;
		} else {
			textView_danxuan.setVisibility(View.GONE);
			score_danxuan.setVisibility(View.GONE);
			gridview.setVisibility(View.GONE);
			danxuanTh = false;
		}

		if (duoxuan.size() > 0) {
			String text;
			if (danxuanTh) {
				text = "二";
			} else {
				text = "一";
			}
			textView_duoxuan.setText(text + "、多选题（" + duoxuan.size() + "题）");
			score_duoxuan.setText("(您共答对" + correctCount2 + "题，得分" + score2 + "分)");
			duoxuanTh = true;
		} else {
			textView_duoxuan.setVisibility(View.GONE);
			score_duoxuan.setVisibility(View.GONE);
			gridview2.setVisibility(View.GONE);
			duoxuanTh = false;
		}
		if (panduan.size() > 0) {
			String textPanduan;
			// As in the answer card, the ordinal counts visible earlier sections: both shown gives
			// "三", neither gives "一", exactly one gives "二".
			if (danxuanTh && duoxuanTh) {
				textPanduan = "三";
			} else if (!danxuanTh && !duoxuanTh) {
				textPanduan = "一";
			} else {
				textPanduan = "二";
			}
			textView_panduan.setText(textPanduan + "、判断题（" + panduan.size() + "题）");
			score_panduan.setText("(您共答对" + correctCount3 + "题，得分" + score3 + "分)");
		} else {
			textView_panduan.setVisibility(View.GONE);
			score_panduan.setVisibility(View.GONE);
			gridview3.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back returns to old_AnswersActivity with the question and paper loaded in onCreate,
			// finishes, then still passes the event to the base handler.
			Intent i0 = new Intent(old_AnswerCard_AnswersActivity.this, old_AnswersActivity.class);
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
			Intent intent = new Intent(old_AnswerCard_AnswersActivity.this,
					old_AnswersActivity.class);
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
	 * Adapter for one category grid on the results screen. getItem and getItemId return the
	 * position, not the entry.
	 */
	class MyAdapter extends BaseAdapter {

		private final LayoutInflater inflater = LayoutInflater
				.from(old_AnswerCard_AnswersActivity.this.getApplicationContext());

		private final LinkedList<newExercisesContent> newExercisesContents;
		private final int type;
		/**
		 * A separate field from the activity's newPaper; each tap fills it with a fresh lookup by
		 * PaperId.
		 */
		private ExercisesName newPaper;

		public MyAdapter(LinkedList<newExercisesContent> newExercisesContents, int type) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps its TextView in the tag, so inflation and findViewById happen
			// only for new cells.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_gridview_answercardactivity, parent,
						false);
				holder = new ViewHolder();
				holder.textView_number = (TextView) convertView.findViewById(R.id.textView_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textView_number.setText(position + 1 + "");
			// The listener is rebound on every getView call, so a recycled cell always opens the
			// question at its current position.
			holder.textView_number.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					newPaper = mDatabaseUtil.selectPaperId(PaperId);

					Intent intent = new Intent(old_AnswerCard_AnswersActivity.this,
							old_AnswersActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("exercisesContent", newExercisesContents.get(position));
					b.putSerializable("exercises", newPaper);
					// exerciseNum is 1-based, matching the number shown on the circle.
					b.putInt("exerciseNum", position + 1);
					intent.putExtras(b);
					startActivity(intent);
					finish();
				}
			});

			// Colouring by record: "true" uses circle2, "false" uses circle3, and null or empty
			// uses circle0. Any other non-empty value leaves the background as it was.
			String result = newExercisesContents.get(position).getRecord();

			if (result != null && result.equals("true")) {
				holder.textView_number.setBackgroundResource(R.drawable.circle2);
			} else if (result != null && result.length() > 0) {
				if (result != null && result.equals("false")) {
					holder.textView_number.setBackgroundResource(R.drawable.circle3);
				}
			} else {
				holder.textView_number.setBackgroundResource(R.drawable.circle0);
			}
			return convertView;
		}

		class ViewHolder {
			TextView textView_number;
		}

	}

	/**
	 * The lifecycle overrides only delegate to the base class.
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
