/*
 * Shows one cloze-test blank as a list of lettered options, with a footer that holds the answer
 * analysis, and stores the learner's single choice in shared application state keyed by the pager
 * position. onCreateView reads the arguments, builds the footer, copies the slot's options,
 * restores any saved choice and analysis state, then binds the adapter and listeners. A choice is
 * kept as the option's list index in string form, and the same index picks a letter from the A–Z
 * array when answers are shown. Once the analysis is open, isEnabled is true and item clicks no
 * longer change the choice. The footer's play button can launch a video player, confirming first
 * when the network state is 1 and no saved preference allows playback.
 */
package com.veldelin.simpleness.exercise.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.IJKPlayerActivity;
import com.veldelin.simpleness.adapter.ClozeTestAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.Option;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.entity.VideoMarqueeAnalysis;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.HtmlTextView;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ClozeTestFragment extends Fragment {
	private ListView list_exercise;
	private LinearLayout lne_analysis;

	private ImageView img_play_analysis;
	private TextView txt_select_answer;
	private TextView txt_analysis;
	private List<Option> data;

	private Context mContext;
	private Subject subject;
	private int pagerPosition;
	private HtmlTextView mathview_answer;
	private String[] letters;
	private AppContext appContext;
	private ClozeTestAdapter clozeTestAdapter;

	/**
	 * Index of the selected option in the list, or -1 when nothing is chosen; mirrored into the
	 * adapter's selectItem for highlighting.
	 */
	private int currentPosition;
	private int examPaperType;
	private AnswerSlot answerSlot;
	/**
	 * Becomes true once the analysis has been shown; while true, item clicks are ignored.
	 */
	private boolean isEnabled = false;

	// 完形填空视频解析相关模块
	private VideoMarqueeAnalysis videoMarqueeAnalysis;

	private HtmlTextView webview_answer_analysis;
	private DialogUtils dialogUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exercise, container, false);
		mContext = getActivity();
		appContext = ((AppContext) mContext.getApplicationContext());
		list_exercise = (ListView) view.findViewById(R.id.list_exercise);
		pagerPosition = getArguments().getInt("position");
		subject = (Subject) getArguments().getSerializable("subject");
		// Maps an option index to its letter, so index 0 gives "A" and index 2 gives "C"; only
		// indexes 0 to 25 have a letter.
		letters = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
				"X", "Y", "Z" };
		examPaperType = getArguments().getInt(ConstantUtils.examPaperType);
		videoMarqueeAnalysis = (VideoMarqueeAnalysis) getArguments().getSerializable("videoMarqueeAnalysis");
		// initFootView needs list_exercise and examPaperType already set; initData must run before
		// initOption because restoring the analysis reads answerSlot and the footer views.
		initFootView();
		initData();
		initOption();

		clozeTestAdapter = new ClozeTestAdapter(mContext, data, letters, answerSlot.getObjectiveAnswer(), pagerPosition);
		// Set after construction so a restored choice is highlighted on first draw.
		clozeTestAdapter.selectItem = currentPosition;
		list_exercise.setAdapter(clozeTestAdapter);
		initListener();
		return view;
	}

	// 添加布局
	@SuppressLint("InflateParams")
	private void initFootView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View footView = inflater.inflate(R.layout.exercise_list_footview_analysis, null);
		lne_analysis = (LinearLayout) footView.findViewById(R.id.lne_analysis);
		lne_analysis.setVisibility(View.GONE);
		mathview_answer = (HtmlTextView) footView.findViewById(R.id.mathview_answer);
		txt_select_answer = (TextView) footView.findViewById(R.id.txt_select_answer);
		webview_answer_analysis = (HtmlTextView) footView.findViewById(R.id.webview_answer_analysis);
		img_play_analysis = (ImageView) footView.findViewById(R.id.img_play_analysis);
		txt_analysis = (TextView) footView.findViewById(R.id.txt_analysis);
		// Type 1 shows the button that opens the analysis; types 2 and 3 hide it, and any other
		// value leaves the layout's own visibility.
		if (examPaperType == 1) {
			txt_analysis.setVisibility(View.VISIBLE);
		} else if (examPaperType == 2) {
			txt_analysis.setVisibility(View.GONE);
		} else if (examPaperType == 3) {
			txt_analysis.setVisibility(View.GONE);
		}
		// The footer becomes the last list item, which the item-click handler skips, and it is
		// added before setAdapter is called.
		list_exercise.addFooterView(footView);
	}

	private void initData() {
		data = new ArrayList<Option>();
		answerSlot = subject.getAnswerSlot();
		data.addAll(answerSlot.getOptionList());
	}

	private void initOption() {
		// Saved answers are keyed by the pager position as a string, so position 3 uses key "3".
		if (appContext.answerQuestion.get(pagerPosition + "") != null) {
			if (appContext.answerQuestion.get(pagerPosition + "").answer.size() > 0
					&& !TextUtils.isEmpty(appContext.answerQuestion.get(pagerPosition + "").answer.get(0))) {
				// The first saved entry is the option index, so a stored "2" restores the third
				// option.
				currentPosition = Integer.parseInt(appContext.answerQuestion.get(pagerPosition + "").answer.get(0));
			} else {
				currentPosition = -1;
			}
			// An analysis opened earlier is shown again, which also sets isEnabled and locks the
			// choice.
			if (appContext.answerQuestion.get(pagerPosition + "").isShowAnalysis) {
				initAnalysisData();
			} else {
				isEnabled = false;
			}
		} else {
			currentPosition = -1;
			isEnabled = false;
		}
	}

	private void initListener() {
		list_exercise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isEnabled) {
					// getCount includes the footer, so with four options the count is 5 and
					// position 4, the footer, is ignored.
					if (list_exercise.getCount() - 1 != position) {
						// Seeds the shared answer list from the saved entry when the shared list
						// is empty.
						if (appContext.answer.size() == 0 && null != appContext.answerQuestion.get(pagerPosition + "")
								&& appContext.answerQuestion.get(pagerPosition + "").answer.size() > 0) {
							appContext.answer.addAll(appContext.answerQuestion.get(pagerPosition + "").answer);
						}
						// Tapping the already-selected option clears the choice in both the shared
						// list and the saved entry.
						if (currentPosition == position) {
							currentPosition = -1;
							clozeTestAdapter.selectItem = currentPosition;
							appContext.answer.clear();
							if (appContext.answerQuestion.get(pagerPosition + "") != null) {
								appContext.answerQuestion.get(pagerPosition + "").answer.clear();
							}
							clozeTestAdapter.notifyDataSetChanged();
						} else {
							for (int i = 0; i < parent.getCount(); i++) {
								View v = parent.getChildAt(i);
								if (v != null) {
									currentPosition = position;
									clozeTestAdapter.selectItem = currentPosition;
								}
							}
							// The shared list is replaced with the single tapped index; when an
							// entry exists for this position it is copied there and the shared
							// list is emptied, otherwise the choice stays only in
							// appContext.answer.
							appContext.answer.clear();
							appContext.answer.add(position + "");
							currentPosition = position;
							clozeTestAdapter.selectItem = currentPosition;
							if (appContext.answerQuestion.get(pagerPosition + "") != null) {
								appContext.answerQuestion.get(pagerPosition + "").answer.clear();
								appContext.answerQuestion.get(pagerPosition + "").answer.addAll(appContext.answer);
								appContext.answer.clear();
							}
							clozeTestAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
		// Opening the analysis flags the saved entry, or the application-wide flag when there is
		// none, then scrolls to the last item so the footer comes into view.
		txt_analysis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initAnalysisData();
				if (appContext.answerQuestion.get(pagerPosition + "") != null) {
					appContext.answerQuestion.get(pagerPosition + "").isShowAnalysis = true;
				} else {
					appContext.isShowAnalysis = true;
				}
				clozeTestAdapter.selectItem = currentPosition;
				clozeTestAdapter.notifyDataSetChanged();
				list_exercise.setSelection(list_exercise.getCount() - 1);
			}
		});

	}

	private void initAnalysisData() {
		try {
			// The correct answer is an option index in text; empty text or the literal "null"
			// leaves the answer view unset, so "1" shows "B". A parse failure or an index past 25
			// is caught and also leaves it unset.
			if (!TextUtils.isEmpty(answerSlot.getObjectiveAnswer()) && !"null".equals(answerSlot.getObjectiveAnswer())) {
				mathview_answer.setHtmlFromString(letters[Integer.parseInt(answerSlot.getObjectiveAnswer())]);
			}
		} catch (Exception e) {
		}
		// Appends the letter of the learner's choice, or nothing when no choice was made.
		txt_select_answer.setText("您选择：" + initSelectOption());
		if (TextUtils.isEmpty(answerSlot.getAnalysis()) || "null".equals(answerSlot.getAnalysis())) {
			webview_answer_analysis.setVisibility(View.GONE);
		} else {
			webview_answer_analysis.setVisibility(View.VISIBLE);
			webview_answer_analysis.setHtmlFromString(answerSlot.getAnalysis());
		}
		// An empty or literal "null" URL hides the play button.
		if (TextUtils.isEmpty(subject.getVideoUrl()) || "null".equals(subject.getVideoUrl())) {
			img_play_analysis.setVisibility(View.GONE);
		} else {

			img_play_analysis.setVisibility(View.VISIBLE);
			img_play_analysis.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UIUtils.isNetworkAvailable()) {// 网络是否可用
						// The URL text marks conversion state: "doing" is checked first and
						// reports the video as still converting, then "done_fail" reports a failed
						// conversion.
						boolean isMatches = Pattern.compile("doing").matcher(subject.getVideoUrl()).find();
						boolean isConvertFailed = Pattern.compile("done_fail").matcher(subject.getVideoUrl()).find();
						if (isMatches) {
							ToastUtils.makeText(mContext, "该视频正在转换中", Toast.LENGTH_LONG);
						} else if (isConvertFailed) {
							ToastUtils.makeText(mContext, "该视频转换失败，无法播放", Toast.LENGTH_LONG);
						} else {
							// State 1 with the saved netStatus flag false asks first; state 1 with
							// the flag true plays without a prompt; any other state plays with
							// isPrompt true.
							if (UIUtils.getNetState() == 1) {
								if (!SpUtils.getInstance(getActivity()).get("netStatus", false)) {
									setDialog();
								} else {
									gotoIJKPlayer(false);
								}
							} else {
								gotoIJKPlayer(true);
							}
						}
					} else {// 网络不可用
						ToastUtils.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_LONG);
					}
				}
			});
		}
		// Locks the option list and swaps the analysis button for the analysis footer.
		isEnabled = true;
		lne_analysis.setVisibility(View.VISIBLE);
		txt_analysis.setVisibility(View.GONE);

		list_exercise.setClickable(false);
	}

	/**
	 * 跳到IJKPlayer
	 */
	private void gotoIJKPlayer(boolean isPrompt) {
		// Marquee and logo extras are added only when videoMarqueeAnalysis was passed in the
		// arguments; isPrompt is passed through for the player.
		Intent intent = new Intent(getActivity(), IJKPlayerActivity.class);
		intent.putExtra("playerWay", ConstantUtils.PlayerWay.PAPER_ANALYSIS);// 标识从哪个播放器播放
		intent.putExtra("url", subject.getVideoUrl());
		intent.putExtra("selected", 0);
		intent.putExtra("video_title", "视频解析");// 视频标题
		if (null != videoMarqueeAnalysis) {
			intent.putExtra("marqueeFontSize", videoMarqueeAnalysis.getMarqueeFontSize());// 跑马灯字体大小
			intent.putExtra("marqueeColor", videoMarqueeAnalysis.getMarqueeColor());// 跑马灯属性中颜色
			intent.putExtra("showMarquee", videoMarqueeAnalysis.isShowMarquee());// 是否开启跑马灯
			intent.putExtra("orgLogoUrl", videoMarqueeAnalysis.getPlayLogoPath());// 机构logo
			intent.putExtra("showOrgLogo", videoMarqueeAnalysis.isShowPlayLogo());// 是否开启机构logo显示
			intent.putExtra("orgLogoLocation", videoMarqueeAnalysis.getPlayLogoLocation());// logo显示位置
		}
		intent.putExtra("isPrompt", isPrompt);
		startActivity(intent);
	}

	/**
	 * 查看用户选择了哪些选项
	 */
	private String initSelectOption() {
		// Reads the saved entry's list when it is non-empty, otherwise the shared list, and
		// returns the letter of its first index, so ["0"] gives "A" and an empty list gives an
		// empty string.
		StringBuilder userAnswer = new StringBuilder();
		ArrayList<String> answers;
		if (appContext.answerQuestion.get(pagerPosition + "") != null) {
			if (appContext.answerQuestion.get(pagerPosition + "").answer.size() > 0) {
				answers = appContext.answerQuestion.get(pagerPosition + "").answer;
			} else {
				answers = appContext.answer;
			}
		} else {
			answers = appContext.answer;
		}
		if (null != answers && answers.size() > 0 && !TextUtils.isEmpty(answers.get(0))) {
			userAnswer.append(letters[Integer.parseInt(answers.get(0))]);
		}

		return userAnswer.toString();
	}


	/**
	 * Builds a new confirmation dialog each call; the back key and the cancel button close it and
	 * any loading indicator, while the OK button closes it and plays without a prompt.
	 */
	private void setDialog() {
		dialogUtils = new DialogUtils(getActivity(), R.style.dialog_user);
		dialogUtils.setDialog_text("您现在使用的是运营商网络，播放视频会产生超额流量费用");
		dialogUtils.setDialog_ok("播放");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setCanceledOnTouchOutside(false);
		dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					dialogUtils.dismiss();
					DialogUtils.dismissLoading();
				}

				// Returning false lets the dialog still run its own back-key handling after the
				// dismiss above.
				return false;
			}
		});
		dialogUtils.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				DialogUtils.dismissLoading();
			}
		});
		dialogUtils.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				gotoIJKPlayer(false);
			}
		});
		if (dialogUtils.isShowing()) {
			dialogUtils.dismiss();
		} else {
			dialogUtils.show();
		}
	}

}
