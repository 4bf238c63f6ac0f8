/*
 * Shows one true/false exercise page in a pager: the question text and optional audio sit in a
 * list header, the two options in the list body, and the answer and analysis in a footer. The
 * chosen option is stored in the shared AppContext under the page's position, so a recreated page
 * can restore it. Opening the analysis locks the options, fills the footer and can start a video
 * explanation, with a data-charge warning on some network states. Audio playback state reaches the
 * page only through the Handler's numbered messages, which move the progress bar, time label and
 * play icon.
 */
package com.veldelin.simpleness.exercise.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.IJKPlayerActivity;
import com.veldelin.simpleness.adapter.IsFalseAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.ChildQuestion;
import com.veldelin.simpleness.entity.Option;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.entity.VideoMarqueeAnalysis;
import com.veldelin.simpleness.exercise.PlayerAuto;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.HtmlTextView;
import com.im.utils.SpUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IsFalseFragment extends Fragment{

	
	// 滚动条刷新
	private ProgressBar progress_audio;

	// 播放暂停图片
	private ImageView img_audio;

	// 播放的进度
	private TextView txt_progress;
	private AppContext appContext;
	private Context mContext;
	private ListView list_exercise;
	private FrameLayout frame_audio;

	private List<Option> data;

	/**
	 * Index of the selected option in the option list, with -1 meaning nothing is chosen. It is
	 * restored from AppContext before the adapter is built and mirrored into the adapter's
	 * selectItem.
	 */
	private int currentPosition;

	private IsFalseAdapter isFalseAdapter;

	/**
	 * Set from the subject each time the analysis is filled, and read later by the video button
	 * and gotoIJKPlayer.
	 */
	private String videoUrl = "";
	// 小题或者大题
	private boolean isGeneral;
	// 文字解析
	private HtmlTextView webview_answer_analysis;

	private String audioUrl;
	/**
	 * Null until the first tap on the audio frame and set back to null on pause or on some handler
	 * messages, so a later tap starts playback again through updateData.
	 */
	private PlayerAuto playerAuto;
	// 是否可以点击
	private boolean isEnabled = false;
	// 判断在哪一页
	private int pagerPosition;

	private Subject subject;
	private ChildQuestion childQuestion;

	private ImageView img_play_analysis;
	private HtmlTextView mathview_answer;
	private TextView txt_select_answer;

	private TextView txt_analysis;
	private LinearLayout lne_analysis;
	/**
	 * Read in initFootView: 1 shows the view-analysis button, 2 and 3 hide it, and any other value
	 * leaves the layout's default.
	 */
	private int examPaperType;

	private VideoMarqueeAnalysis videoMarqueeAnalysis;
	private DialogUtils dialogUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exercise, container, false);

		mContext = getActivity();
		appContext = (AppContext) mContext.getApplicationContext();
		list_exercise = (ListView) view.findViewById(R.id.list_exercise);
		pagerPosition = getArguments().getInt("position");
		isGeneral = getArguments().getBoolean("isGeneral");
		subject = (Subject) getArguments().getSerializable("subject");
		examPaperType = getArguments().getInt(ConstantUtils.examPaperType);
		videoMarqueeAnalysis = (VideoMarqueeAnalysis) getArguments().getSerializable("videoMarqueeAnalysis");
		// The header and footer must be inflated first, because initData writes into the header
		// views and initOption may fill the footer through initAnalysisData.
		initHeadView();
		initFootView();
		initData();
		initOption();
		// Built after initOption so the restored currentPosition is in place, and after initData
		// so answerSlot is set.
		isFalseAdapter = new IsFalseAdapter(mContext, data, currentPosition, answerSlot.getObjectiveAnswer(), pagerPosition);
		isFalseAdapter.selectItem = currentPosition;
		list_exercise.setAdapter(isFalseAdapter);
		initListener();

		return view;
	}

	private void initHeadView() {
			View headView = LayoutInflater.from(mContext).inflate(R.layout.exercise_list_header, null);
			mathView_topic = (HtmlTextView) headView.findViewById(R.id.webview_question); 
			frame_audio = (FrameLayout) headView.findViewById(R.id.frame_audio);
			progress_audio = (ProgressBar) headView.findViewById(R.id.progress_audio);
			img_audio = (ImageView) headView.findViewById(R.id.img_audio);
			txt_progress = (TextView) headView.findViewById(R.id.txt_progress);
			list_exercise.addHeaderView(headView);
	}

	private void initFootView() {
		View footview = LayoutInflater.from(mContext).inflate(R.layout.exercise_list_footview_analysis, null);
		lne_analysis = (LinearLayout) footview.findViewById(R.id.lne_analysis);
		lne_analysis.setVisibility(View.GONE);
		
		mathview_answer = (HtmlTextView) footview.findViewById(R.id.mathview_answer);
		txt_select_answer = (TextView) footview.findViewById(R.id.txt_select_answer);
		webview_answer_analysis = (HtmlTextView) footview.findViewById(R.id.webview_answer_analysis);
		img_play_analysis = (ImageView) footview.findViewById(R.id.img_play_analysis);
		txt_analysis = (TextView) footview.findViewById(R.id.txt_analysis);
		 
		/**
		 * 根据类型显示查看解析
		 */
		
		if (examPaperType == 1) {
			txt_analysis.setVisibility(View.VISIBLE);
		} else if (examPaperType == 2) {
			txt_analysis.setVisibility(View.GONE);
		}else if (examPaperType == 3) {
			txt_analysis.setVisibility(View.GONE);
		}
		
		list_exercise.addFooterView(footview);
	}
	private AnswerSlot answerSlot;
	private void initData() {
		data = new ArrayList<Option>();
		if (isGeneral) {
			childQuestion = subject.getChildQuestion();
			answerSlot = childQuestion.getAnswerList().get(0);
			// childQuestion is only set on this branch, and initAnalysisData later uses that to
			// choose whose analysis to show.
			mathView_topic.setHtmlFromString(childQuestion.getContent());
			audioUrl = childQuestion.getAudioUrl();
		} else {
			answerSlot = subject.getAnswerSlotList().get(0);
			mathView_topic.setHtmlFromString(subject.getContent());
			audioUrl = subject.getAudioUrl();
		}
		data.addAll(answerSlot.getOptionList());
		// The literal string "null" is treated like an empty URL, so the audio frame stays in its
		// layout default.
		if (!TextUtils.isEmpty(audioUrl) && !"null".equals(audioUrl)) {
			frame_audio.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 恢复已选的选项
	 */

	private void initOption() {
		// The page position, as a string, is the key for this page's saved state in
		// appContext.answerQuestion. A stored first answer such as "1" restores currentPosition 1.
		// An empty or missing answer gives -1.
		if (appContext.answerQuestion.get((pagerPosition + "")) != null) {
			if (appContext.answerQuestion.get((pagerPosition + "")).answer.size()>0 && 
					!TextUtils.isEmpty(appContext.answerQuestion.get((pagerPosition + "")).answer.get(0))) {
				currentPosition = Integer.parseInt(appContext.answerQuestion.get((pagerPosition + "")).answer.get(0));
			} else {
				currentPosition = -1;
			}

			// If the analysis was already opened for this page, it is shown again, and that also
			// locks the options.
			if (appContext.answerQuestion.get((pagerPosition + "")).isShowAnalysis) {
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
				// Position 0 is the header and the last position is the footer, so only option
				// rows go on. Option index is position - 1. Once the analysis is shown, isEnabled
				// is true and taps are ignored.
				if (!isEnabled && position != 0  && list_exercise.getCount() - 1 != position) {
					// If the shared scratch list is empty but this page has a saved answer, that
					// answer is copied in before the new tap is handled.
					if (appContext.answer.size() == 0 && appContext.answerQuestion.get((pagerPosition + "")) != null && 
							appContext.answerQuestion.get((pagerPosition + "")).answer.size() > 0) {
						appContext.answer.addAll(appContext.answerQuestion.get((pagerPosition + "")).answer);
					}
					/**
					 * 判断当前选中的是不是已经选中的
					 */
					if (currentPosition == position - 1) {
						isFalseAdapter.selectItem = currentPosition = -1;
						appContext.answer.clear();
						if (appContext.answerQuestion.get(pagerPosition + "") != null) {
							appContext.answerQuestion.get(pagerPosition + "").answer.clear();
						}
						isFalseAdapter.notifyDataSetChanged();
						return;
					} else {
						for (int i = 0; i < parent.getCount(); i++) {
							View v = parent.getChildAt(i);
							if (null != v) {
								isFalseAdapter.selectItem = currentPosition = position - 1;
							}
						}
						appContext.answer.clear();
						// The choice is stored as a string index, e.g. tapping list position 2
						// stores "1".
						appContext.answer.add((position - 1) + "");
						isFalseAdapter.selectItem = currentPosition = position - 1;
						// With a saved entry for this page, the choice moves into it and the
						// scratch list is emptied. Without one, the choice stays in
						// appContext.answer, where initSelectOption finds it.
						if (appContext.answerQuestion.get(pagerPosition + "") != null) {
							appContext.answerQuestion.get(pagerPosition + "").answer.clear();
							appContext.answerQuestion.get(pagerPosition + "").answer.addAll(appContext.answer);
							appContext.answer.clear();
						}
						isFalseAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		txt_analysis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initAnalysisData();
				// The flag goes on the page's entry when one exists, or else on the app-wide flag.
				if (appContext.answerQuestion.get((pagerPosition + "")) != null) {
					appContext.answerQuestion.get((pagerPosition + "")).isShowAnalysis = true;
				} else {
					appContext.isShowAnalysis = true;
				}
				isFalseAdapter.selectItem = currentPosition;
				isFalseAdapter.notifyDataSetChanged();
				// Scrolls to the footer so the newly shown analysis is in view.
				list_exercise.setSelection(list_exercise.getCount() -1);
			}
		});

		frame_audio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap gets the shared player and hands it the audio URL and this
				// fragment's handler. Later taps only switch the bar drawable and icon according
				// to isPausePlay().
				if (playerAuto == null) {
					 
					if (UIUtils.isNetworkAvailable()) {
						playerAuto = PlayerAuto.getInstance();
						playerAuto.updateData(mContext, audioUrl, handler);
					} else {
						ToastUtils.makeText(mContext, "网络异常，请检查网络！",Toast.LENGTH_LONG); 
					}
					
				} else if (playerAuto.isPausePlay()) {
					progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_layer));
					img_audio.setImageResource(R.drawable.onplay_auto_exam);
				} else {
					progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
					img_audio.setImageResource(R.drawable.onpause_auto_exam);
				}
			}
		}); 

	}
 
	private HtmlTextView mathView_topic;
	// 解析的数据
	private void initAnalysisData() {
		// An objective answer of "0" or "1" picks the first or second option's text. Any other
		// non-empty value leaves the answer view unchanged.
		if (!TextUtils.isEmpty(answerSlot.getObjectiveAnswer()) && !"null".equals(answerSlot.getObjectiveAnswer())) {
			if ("0".equals(answerSlot.getObjectiveAnswer())) {
				mathview_answer.setHtmlFromString(answerSlot.getOptionList().get(0).getContent());
			} else if ("1".equals(answerSlot.getObjectiveAnswer())) {
				mathview_answer.setHtmlFromString(answerSlot.getOptionList().get(1).getContent());
			}
		} else {
			mathview_answer.setHtmlFromString("");
		}
		txt_select_answer.setText("您选择：" + initSelectOption());
		String analysis = "";
		if (childQuestion != null) {
			analysis = childQuestion.getAnalysis();
		} else {
			analysis = subject.getAnalysis();
		}
		// The video always comes from the subject, even when the question shown is a child
		// question.
		videoUrl = subject.getVideoUrl();
		if (!TextUtils.isEmpty(analysis)) {
			webview_answer_analysis.setVisibility(View.VISIBLE);
			webview_answer_analysis.setHtmlFromString(analysis);
		} else {
			webview_answer_analysis.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(videoUrl) && !"null".equals(videoUrl)) {
			img_play_analysis.setVisibility(View.VISIBLE);
			img_play_analysis.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UIUtils.isNetworkAvailable()) {
						// The URL itself carries the conversion state: "doing" means still
						// converting and "done_fail" means conversion failed, and in both cases
						// only a toast is shown.
						Pattern pattern = Pattern.compile("doing"); // 创建一个Pattern模式
						Matcher matcher = pattern.matcher(videoUrl);// 让Pattern模式和指定字符串匹配
						Pattern p1 = Pattern.compile("done_fail");
						Matcher m1 = p1.matcher(videoUrl);
						boolean isTransing = matcher.find();
						boolean isTransFailed = m1.find();
						if (isTransing) {
							ToastUtils.makeText(mContext, "该视频正在转换中",Toast.LENGTH_LONG); 
						} else if (isTransFailed) {
							ToastUtils.makeText(mContext, "该视频转换失败，无法播放",Toast.LENGTH_LONG); 
						} else {
							// Net state 1 shows the data-charge dialog unless the stored
							// "netStatus" preference is true. Any other state opens the player
							// with isPrompt true.
							if (UIUtils.getNetState() == 1) {
								// 播放视频
								if (!SpUtils.getInstance(getActivity()).get("netStatus", false)) {
									setDialog(); 
								} else {
									gotoIJKPlayer(false);
								} 
							} else {
								gotoIJKPlayer(true);
							}
						} 
					} else {
						ToastUtils.makeText(mContext, "网络异常，请检查网络！",Toast.LENGTH_LONG); 
					}
				}
			});

		}
		// From here item taps are ignored and the view-analysis button is hidden, so the analysis
		// can't be opened twice from the button.
		isEnabled = true;
		lne_analysis.setVisibility(View.VISIBLE);
		txt_analysis.setVisibility(View.GONE);
		list_exercise.setClickable(false);
	}
	/**
	 * Starts the video player in paper-analysis mode. The marquee and logo extras are only added
	 * when a VideoMarqueeAnalysis was passed in the arguments.
	 */
	private void gotoIJKPlayer(boolean isPrompt) {
		Intent iJK = new Intent(getActivity(), IJKPlayerActivity.class);
		iJK.putExtra("playerWay", ConstantUtils.PlayerWay.PAPER_ANALYSIS);
		iJK.putExtra("url", videoUrl);
		iJK.putExtra("selected", 0);
		iJK.putExtra("video_title", "视频解析");
		if(videoMarqueeAnalysis!=null){
			iJK.putExtra("marqueeFontSize",videoMarqueeAnalysis.getMarqueeFontSize());
			iJK.putExtra("marqueeColor",videoMarqueeAnalysis.getMarqueeColor());
			iJK.putExtra("showMarquee",videoMarqueeAnalysis.isShowMarquee());
			iJK.putExtra("orgLogoUrl",videoMarqueeAnalysis.getPlayLogoPath());
			iJK.putExtra("showOrgLogo",videoMarqueeAnalysis.isShowPlayLogo());
			iJK.putExtra("orgLogoLocation",videoMarqueeAnalysis.getPlayLogoLocation());
		}
		iJK.putExtra("isPrompt", isPrompt);
		startActivity(iJK);
	}

	// 选中的那个选项
	private String initSelectOption() {
		String selectOption = "";
		ArrayList<String> answer = null;
		if (appContext.answerQuestion.get((pagerPosition + "")) != null) {
			if (appContext.answerQuestion.get((pagerPosition + "")).answer.size() > 0) {
				answer = appContext.answerQuestion.get((pagerPosition + "")).answer;
			} else {
				answer = appContext.answer;
			}
		} else {
			answer = appContext.answer;
		}
		if (answer != null && answer.size() > 0) {
			if (answer.contains("0")) {
				selectOption = answerSlot.getOptionList().get(0).getContent();
			} else if (answer.contains("1")) {
				selectOption = answerSlot.getOptionList().get(1).getContent();
			}
		}
		return selectOption;
	}

	/**
	 * 停止语音，滚动条等的刷新
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				Bundle bundle = msg.getData();
				// Times arrive in milliseconds and are shown in whole seconds. For example, 75000
				// of 200000 ms gives 75 s of 200 s; with a bar max of 100 the progress is
				// 100*75/200 = 37, and the text reads "1:15/3:20".
				long position = bundle.getLong("currentPosition") / 1000;
				long duration = bundle.getLong("duration") / 1000;
				if (duration > 0) {
					/**
					 * 判断有没有歌曲的总时间
					 */
					if (position <= duration && position >= 0) {
						long pos = progress_audio.getMax() * position / duration;
						progress_audio.setProgress((int) pos);
						String time = "";
						time = position / 60 + ":"+ new DecimalFormat("00").format(position % 60) + "/" + duration / 60 + ":" + new DecimalFormat("00").format(duration % 60);
						txt_progress.setText(time);
					} else {
						progress_audio.setProgress(0);
						String totle = duration / 60 + ":" + new DecimalFormat("00").format(duration % 60);
						txt_progress.setText(totle);
					}
				} 
				break;
			case 998:
				// 准备好了
				progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_layer));
				img_audio.setImageResource(R.drawable.onplay_auto_exam);
				break;
			case 997:
				if (playerAuto != null) {
					playerAuto = null;
				}
				// isAdded guards getResources, which needs the fragment to be attached.
				if (isAdded()) {
					progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
					img_audio.setImageResource(R.drawable.onpause_auto_exam);
				}

				break;
			case 1000:
				// msg.obj holds the total length in milliseconds. For example, 65000 becomes
				// "1:05/1:05".
				int allTime = (Integer) msg.obj / 1000;
				String time = allTime / 60 + ":" + new DecimalFormat("00").format(allTime % 60);
				progress_audio.setProgress(100);
				txt_progress.setText(time + "/" + time);
				img_audio.setImageResource(R.drawable.onpause_auto_exam);
				// With no network, the player reference is dropped so the next tap on the audio
				// frame starts fresh.
				if (!UIUtils.isNetworkAvailable()) {
					if (playerAuto != null) {
						playerAuto = null;
					}
				}
				break;

			}
	    };
	};
	
	@Override 
	public void onPause() { 
		super.onPause(); 
		/**
		 * 停止播放并重置进度
		 */
		if (playerAuto != null) {
			progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
			progress_audio.setProgress(0);
			txt_progress.setText("");
			img_audio.setImageResource(R.drawable.onpause_auto_exam);
			playerAuto.onPause();
			playerAuto = null;
		}

	}

	// 流量提示
	private void setDialog() {
		// A new dialog is built on every call, so the isShowing check below finds it unshown and
		// shows it.
		dialogUtils = new DialogUtils(getActivity(), R.style.dialog_user);
		dialogUtils.setDialog_text("您现在使用的是运营商网络，播放视频会产生超额流量费用");
		dialogUtils.setDialog_ok("播放"); dialogUtils.setDialog_cancel("取消");
		dialogUtils.setCanceledOnTouchOutside(false);
		dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialogUtils.dismiss();
						DialogUtils.dismissLoading();
					}
				}
				// Returning false lets the dialog's own back-key handling run after the
				// dismissals.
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
				// Confirming plays the video without the prompt flag, the same as when the
				// preference is already set.
				dialogUtils.dismiss();
				// 播放视频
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
