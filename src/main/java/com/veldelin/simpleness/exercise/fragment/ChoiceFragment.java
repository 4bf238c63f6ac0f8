/*
 * Shows one objective choice question in a ListView and records the user's picks in the shared
 * application context. onCreateView reads the arguments, builds the header (question text and
 * audio) and footer (answer and analysis), fills the option list in getData, and restores earlier
 * picks in initOption. Item taps update both the adapter's selection and the per-question answer
 * list in AppContext, keyed by the page position as a string. Opening the analysis locks further
 * selection. A Handler receives playback updates from PlayerAuto and redraws the audio progress
 * bar and time label.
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
import com.veldelin.simpleness.adapter.ChoiceAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.ChildQuestion;
import com.veldelin.simpleness.entity.ChoiceEntity;
import com.veldelin.simpleness.entity.Option;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.entity.VideoMarqueeAnalysis;
import com.veldelin.simpleness.exercise.PlayerAuto;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.HtmlTextView;
import com.im.utils.SpUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance serves one pager page, and pagerPosition is the key it uses into
 * appContext.answerQuestion, so two pages with the same position would share stored answers.
 */
public class ChoiceFragment extends Fragment {
	
	/**Context**/
	private Context mContext;
	/** 小题的实体 */
	private ChildQuestion childQuestion;
	/** 大题的实体 */
	private Subject subject;
	/** 答案实体 */
	private AnswerSlot answerSlot;
	/**
	 * True for a single-answer question, false for a multiple-answer one; it picks the label in
	 * getData and the toggle rules in the click listener.
	 */
	private boolean isChoose;
	/**
	 * Chooses the data source: when true the question, answer slot and audio come from the
	 * subject's child question, otherwise from the subject itself.
	 */
	private boolean isGeneral;
	/** 音频Url */
	private String audioUrl;
	/**
	 * Application object holding the shared answer state: the answerQuestion map and the scratch
	 * list answer.
	 */
	private AppContext appContext;
	/** 显示问题的组件 */
	private HtmlTextView mathView;
	/**
	 * Footer container for the correct answer and analysis, hidden until initAnalysisData shows
	 * it.
	 */
	private LinearLayout lne_analysis;
	/** 列表组件 */
	private ListView list_exercise;
	/**
	 * Button that opens the analysis; shown only for exam paper type 1 and hidden once the
	 * analysis is open.
	 */
	private TextView txt_analysis;
	/** 正确答案组件 */
	private HtmlTextView mathview_answer;
	/** 听力音频的包裹层 */
	private FrameLayout frame_audio;
	/**
	 * Video analysis button, shown only when the subject has a usable video URL.
	 */
	private ImageView img_play_analysis;
	/** 听力音频的图标 */
	private ImageView img_audio;
	/** 听力音频的进度条 */
	private ProgressBar progress_audio;
	/** 听力音频进度条 */
	private TextView txt_progress;
	/** 解析组件 */
	private HtmlTextView webview_answer_analysis;
	/** 列表适配器 */
	private ChoiceAdapter contentAdapter;
	/** 视频解析的 Url */
	private String videoUrl = "";
	/** 可选择的选项的集合  */
	List<ChoiceEntity> data = new ArrayList<ChoiceEntity>();
	/** 当前试卷的类型 */
	private int examPaperType;
	/**
	 * Maps an option index to its label, so index 0 is A and index 25 is Z.
	 */
	private String[] letters;
	/** 第几道题目 */
	private int pagerPosition;
	/**
	 * Once true, taps on options are ignored; initAnalysisData sets it, so the answer is fixed
	 * after the analysis is shown.
	 */
	private boolean isEnabled = false;
	/**
	 * Shows the user's own picks as letters in the analysis footer.
	 */
	private TextView  txt_select_answer;
	/**
	 * Carrier-network warning dialog; setDialog builds a new one on each call.
	 */
	private DialogUtils dialogUtils;
	/** 视频解析的配置选项信息 */
	private VideoMarqueeAnalysis videoMarqueeAnalysis;
	/** 音频播放器 */
	private PlayerAuto playerAuto;
	
	     
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order below matters: header and footer need list_exercise, getData needs mathView
		// and sets answerSlot, the adapter needs answerSlot, and initOption needs the adapter's
		// selectAllItem.
		View contextView = inflater.inflate(R.layout.exercise, container, false);
		mContext = getActivity();
		appContext = (AppContext) mContext.getApplicationContext();
		list_exercise =  (ListView) contextView.findViewById(R.id.list_exercise);
		pagerPosition = getArguments().getInt("position");
		isChoose = getArguments().getBoolean("isChoose");
		isGeneral = getArguments().getBoolean("isGeneral");
		subject = (Subject) getArguments().getSerializable("subject");
		letters = new String[]{"A", "B", "C", "D" , "E" ,"F" , "G" , "H" , "I" , "J" , "K" , "L" , "M" , "N" , "O" ,
				"P" , "Q" , "R" , "S" , "T" , "U" , "V" , "W" , "X" ,"Y", "Z"};
		// A missing paper type falls back to 1, which shows the analysis button.
		examPaperType = getArguments().getInt(ConstantUtils.examPaperType, 1);
		videoMarqueeAnalysis = (VideoMarqueeAnalysis) getArguments().getSerializable("videoMarqueeAnalysis");
		initHeadView();
		initFootView();
		getData();
		// The adapter and this fragment share the same data list, so isSelected changes made here
		// show after notifyDataSetChanged.
		contentAdapter = new ChoiceAdapter(mContext, data ,answerSlot.getObjectiveAnswer(),pagerPosition);
		initOption();
		list_exercise.setAdapter(contentAdapter);
		initListener();
		return contextView;
	}
	
	private void initHeadView() {
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.exercise_list_header, null);
		mathView = (HtmlTextView) headerView.findViewById(R.id.webview_question);
		frame_audio =  (FrameLayout) headerView.findViewById(R.id.frame_audio);
		progress_audio = (ProgressBar) headerView.findViewById(R.id.progress_audio);
		img_audio = (ImageView) headerView.findViewById(R.id.img_audio);
		txt_progress = (TextView) headerView.findViewById(R.id.txt_progress);
		// Header and footer are added before setAdapter in onCreateView, which older ListView
		// versions require; together they make list position 0 the header and the last position
		// the footer.
		list_exercise.addHeaderView(headerView);
	}
	
	private void initFootView() {
		View footView = LayoutInflater.from(mContext).inflate(R.layout.exercise_list_footview_analysis, null);
		lne_analysis = (LinearLayout)footView.findViewById(R.id.lne_analysis);
		lne_analysis.setVisibility(View.GONE);
		mathview_answer = (HtmlTextView) footView.findViewById(R.id.mathview_answer);
		 txt_select_answer  = (TextView) footView.findViewById(R.id.txt_select_answer);
		 txt_select_answer.setVisibility(View.VISIBLE);
		webview_answer_analysis = (HtmlTextView) footView.findViewById(R.id.webview_answer_analysis);
		img_play_analysis = (ImageView) footView.findViewById(R.id.img_play_analysis);
		txt_analysis = (TextView)footView.findViewById(R.id.txt_analysis);
		// Types 2 and 3 hide the analysis button; any other value leaves the layout's default
		// visibility.
		if (examPaperType == 1) {
			txt_analysis.setVisibility(View.VISIBLE);
		} else if (examPaperType == 2) {
			txt_analysis.setVisibility(View.GONE);
		} else if (examPaperType == 3) {
			txt_analysis.setVisibility(View.GONE);
		}
		list_exercise.addFooterView(footView);
	}
	
	/**
	 * Builds the question HTML with a grey single or multiple label and fills data with one entry
	 * per option of the first answer slot.
	 */
	private void getData() {
		String type = "";
		if (isChoose) {
			type = "<font color=\"#999999\" >(单选) </font>";
		} else {
			type = "<font color=\"#999999\" >(多选) </font>";
		} 
		String questionContent ;
		if (isGeneral) {
			childQuestion = subject.getChildQuestion();
			answerSlot = childQuestion.getAnswerList().get(0);
			questionContent = childQuestion.getContent();
			audioUrl = childQuestion.getAudioUrl();
		} else {
			answerSlot = subject.getAnswerSlotList().get(0);
			questionContent = subject.getContent();
			audioUrl = subject.getAudioUrl();
		}
		// If the content starts with a paragraph tag, the label is moved inside it so it stays on
		// the question's first line; for example "<p>Q</p>" becomes "<p>" + label + "Q</p>". The
		// length check keeps substring(0,3) in range.
		if (questionContent.length() > 2 && "<p>".equals(questionContent.substring(0,3))) {
			type = "<p>" + type;
			questionContent = questionContent.substring(3);
		} 
		mathView.setHtmlFromString(type + questionContent); 
		//如果听力的音频不为空,则显示听力音频
		if (!TextUtils.isEmpty(audioUrl) && !"null".equals(audioUrl)) {
			frame_audio.setVisibility(View.VISIBLE);
		} 
		// Option i gets letters[i] as its label and keeps the option's rank as a string.
		for (int i = 0; i < answerSlot.getOptionList().size(); i++) {
			ChoiceEntity entity = new ChoiceEntity();
			entity.option = letters[i];
			entity.optionContent = answerSlot.getOptionList().get(i).getContent();
			entity.isSelected = false;
			entity.rank = String.valueOf(answerSlot.getOptionList().get(i).getRank());
			data.add(entity);
		}
	}

	/**
	 * Restores earlier picks for this page from appContext.answerQuestion, where answers are
	 * stored as option indices in string form.
	 */
	private void initOption() {
		AppLog.d("ChoiceFragment", "第" + pagerPosition + "道题");
		if (appContext.answerQuestion.get("" + pagerPosition) != null) {
			if (appContext.answerQuestion.get("" + pagerPosition).answer.size() > 0) {
				if (isChoose) {
					// Single choice restores only the first stored value; empty, "-1", "null" and
					// indices not below the option count are skipped.
					AppLog.d("ChoiceFragment单选", "" + appContext.answerQuestion.get("" + pagerPosition).answer.size());
					//设置当前用户选择的答案
					if (!TextUtils.isEmpty(appContext.answerQuestion.get("" + pagerPosition).answer.get(0))
							&& !appContext.answerQuestion.get("" + pagerPosition).answer.get(0).equals("-1")
							&& !appContext.answerQuestion.get("" + pagerPosition).answer.get(0).equals("null")
							&& Integer.parseInt(appContext.answerQuestion.get("" + pagerPosition).answer.get(0)) < data.size()) {
						contentAdapter.selectAllItem.add(data.get(Integer.parseInt(appContext.answerQuestion.get("" + pagerPosition).answer.get(0))));
						data.get(Integer.parseInt(appContext.answerQuestion.get("" + pagerPosition).answer.get(0))).isSelected = true;
					}
				} else {
					AppLog.d("ChoiceFragment多选题", "" + appContext.answerQuestion.get("" + pagerPosition).answer.size());
					ArrayList<String> answer = appContext.answerQuestion.get("" + pagerPosition).answer;
					// Multiple choice restores every stored index that passes the same checks, so
					// ["0","2"] selects A and C.
					for (int i = 0; i < answer.size(); i++) {
						if (!TextUtils.isEmpty(answer.get(i)) && !answer.get(i).equals("null") && !answer.get(i).equals("-1")) {
							AppLog.d("ChoiceFragment 多选题每项",answer.get(i));
							if (Integer.parseInt(answer.get(i)) < data.size()) {
								contentAdapter.selectAllItem.add(data.get(Integer.parseInt(answer.get(i))));
								data.get(Integer.parseInt(answer.get(i))).isSelected = true;
							}
						}
					}
				}
			}  
			// If the analysis was already opened for this page, it is shown again and selection
			// stays locked.
			if (appContext.answerQuestion.get("" + pagerPosition).isShowAnalysis) {
				initAnalysisData();
			} else {
				isEnabled = false;
			}
		} else {
			isEnabled = false;
		} 
	}

	private void initListener() {
		list_exercise.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the header (position 0) and the footer (last position) are ignored, and
				// option index is position - 1.
				if (!isEnabled && position != 0  && list_exercise.getCount() -1  != position) {
					// When the scratch list is empty, it is seeded from the stored answer so the
					// toggle starts from the saved picks.
					if (appContext.answer.size() == 0 && 
							appContext.answerQuestion.get("" + pagerPosition) != null
							&& appContext.answerQuestion.get("" + pagerPosition).answer.size() > 0) {
						appContext.answer.addAll(appContext.answerQuestion.get("" + pagerPosition).answer);
					}
					if (data.get(position - 1).isSelected) {
						// 如果为单选，就清空已选择的答案，否则就移除当前答案
						if (isChoose) {
							contentAdapter.selectAllItem.clear();
							appContext.answer.clear();
						} else {
							contentAdapter.selectAllItem.remove(data.get(position - 1));
							// Removes the tapped index if the scratch list has it; otherwise the
							// scratch list is rebuilt from the rank values of the options still
							// selected.
							if (appContext.answer.contains("" + (position - 1))) {
								appContext.answer.remove("" + (position - 1));
							} else {
								appContext.answer.clear();
								for (int i = 0; i < contentAdapter.selectAllItem.size(); i++) {
									appContext.answer.add(contentAdapter.selectAllItem.get(i).rank);
								}
							}
						}
						data.get(position - 1).isSelected = false;
					} else {
						//单选模式先将所有已选项重置
						if (isChoose && contentAdapter.selectAllItem.size() > 0) {
							contentAdapter.selectAllItem.clear();
							appContext.answer.clear();
							for (int i = 0; i < data.size(); i++) {
								data.get(i).isSelected = false;
							}
						}
						// In multiple choice the tap adds its index to the picks; for example,
						// stored ["0"] plus a tap on position 3 gives ["0","2"].
						contentAdapter.selectAllItem.add(data.get(position - 1));
						appContext.answer.add(position - 1 + "");
						data.get(position - 1).isSelected = true;
					}
					// The scratch list is copied into the stored answer and cleared only when an
					// entry exists for this page; otherwise the picks stay in appContext.answer,
					// where initSelectOption reads them.
					if (appContext.answerQuestion.get("" + pagerPosition) != null) {
						appContext.answerQuestion.get("" + pagerPosition).answer.clear();
						appContext.answerQuestion.get("" + pagerPosition).answer.addAll(appContext.answer);
						appContext.answer.clear();
					}
					contentAdapter.notifyDataSetChanged();
				}
			}
		});
		
		txt_analysis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shown flag goes on the page's entry when there is one, otherwise on the
				// application-wide flag.
				initAnalysisData();
				if (appContext.answerQuestion.get("" + pagerPosition) != null) {
					appContext.answerQuestion.get("" + pagerPosition).isShowAnalysis = true;
				} else {
					appContext.isShowAnalysis = true;
				}
				contentAdapter.notifyDataSetChanged();
				// Scrolls to the footer so the newly shown analysis is visible.
				list_exercise.setSelection(list_exercise.getCount() - 1);
			}
		});
		
		frame_audio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap creates the player and passes this fragment's handler for progress
				// updates; later taps only swap the progress drawable and icon according to
				// isPausePlay.
				if (playerAuto == null) {
					if (UIUtils.isNetworkAvailable()) {
						playerAuto = PlayerAuto.getInstance();
						playerAuto.updateData(mContext, audioUrl, handler);
					} else {
						ToastUtils.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_LONG);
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
	
	/**
	 * 初始化解析数据
	 */
	private void initAnalysisData() {
		// Turns the comma-separated correct answer into letters, for example "0,2" gives "AC"; a
		// value that does not parse stops the loop and keeps the letters built so far. The local
		// array shadows the option list field within this method.
		String[] data = StringUtils.convertStrToArray(answerSlot.getObjectiveAnswer(), ",", -1);
		StringBuilder builder = new StringBuilder();
		for (String string : data) {
			if (!TextUtils.isEmpty(string)) {
				try {
					builder.append(letters[Integer.parseInt(string)]);
				} catch (Exception e) {
					break;
				}
			}
		}
		mathview_answer.setHtmlFromString(builder.toString());
		txt_select_answer.setText("您选择：" + initSelectOption());
		String analysis;
		if (childQuestion != null) {
			analysis = childQuestion.getAnalysis();
		} else {
			analysis = subject.getAnalysis();
		} 
		// The video URL always comes from the subject, even when the text analysis comes from the
		// child question.
		videoUrl = subject.getVideoUrl();
		if (!TextUtils.isEmpty(analysis)) {
			webview_answer_analysis.setVisibility(View.VISIBLE);
			webview_answer_analysis.setHtmlFromString(analysis);
		}else {
			webview_answer_analysis.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(videoUrl) && !"null".equals(videoUrl)) {
			img_play_analysis.setVisibility(View.VISIBLE);
			img_play_analysis.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UIUtils.isNetworkAvailable()) {
						// A URL containing "doing" or "done_fail" only shows a toast; any other
						// URL goes on to playback.
						Pattern p2 = Pattern.compile("doing");
						Matcher m2 = p2.matcher(videoUrl);
						boolean result2 = m2.find();
						p2 = Pattern.compile("done_fail");
						m2 = p2.matcher(videoUrl);
						boolean result3 = m2.find();
						if (result2) {
							ToastUtils.makeText(mContext, "该视频正在转换中", Toast.LENGTH_LONG);
						} else if (result3) {
							ToastUtils.makeText(mContext, "该视频转换失败，无法播放", Toast.LENGTH_LONG);
						} else {
							// When getNetState returns 1 and the stored netStatus flag is false,
							// the user is asked first through setDialog; otherwise the player
							// opens, with isPrompt true only when the state is not 1.
							if (UIUtils.getNetState() == 1) {
								Boolean netStatus = (Boolean) SpUtils
										.getInstance(getActivity()).get(
												"netStatus", false); // 获得是否再使用流量播放视频
								if (netStatus == false) {
									setDialog();
								} else {
									gotoIJKPlayer(false);
								}
							} else {
								gotoIJKPlayer(true);
							}
						}
					} else {
						ToastUtils.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_LONG);
					}
				}
			});
		}
		// Locks option taps, shows the footer and hides the analysis button, so this runs at most
		// once per view in practice.
		isEnabled = true;
		lne_analysis.setVisibility(View.VISIBLE);
		txt_analysis.setVisibility(View.GONE);
		list_exercise.setClickable(false);
	}
	 
	/**
	 * 打开ijkplayer
	 * @param isPrompt 是否提示
	 */
	private void gotoIJKPlayer(boolean isPrompt) {
		// Marquee and logo extras are added only when a video configuration was passed in the
		// arguments.
		Intent intent = new Intent(getActivity(), IJKPlayerActivity.class);
		intent.putExtra("playerWay", ConstantUtils.PlayerWay.PAPER_ANALYSIS);
		intent.putExtra("url", videoUrl);
		intent.putExtra("selected", 0);
		intent.putExtra("video_title", "视频解析");
		if (videoMarqueeAnalysis != null) {
			intent.putExtra("marqueeFontSize", videoMarqueeAnalysis.getMarqueeFontSize());
			intent.putExtra("marqueeColor", videoMarqueeAnalysis.getMarqueeColor());
			intent.putExtra("showMarquee", videoMarqueeAnalysis.isShowMarquee());
			intent.putExtra("orgLogoUrl", videoMarqueeAnalysis.getPlayLogoPath());
			intent.putExtra("showOrgLogo", videoMarqueeAnalysis.isShowPlayLogo());
			intent.putExtra("orgLogoLocation", videoMarqueeAnalysis.getPlayLogoLocation());
		}
		intent.putExtra("isPrompt", isPrompt);
		startActivity(intent);
	}
	
	/**
	 * Builds the user's picks as letters, preferring this page's stored answer and falling back to
	 * the scratch list when that is missing or empty; for example ["1","3"] gives "BD".
	 */
	private String initSelectOption() {
		StringBuilder builder = new StringBuilder();
		ArrayList<String> answer;
		if (appContext.answerQuestion.get("" + pagerPosition) != null) {
			if (appContext.answerQuestion.get("" + pagerPosition).answer.size() > 0) {
				answer = appContext.answerQuestion.get("" + pagerPosition).answer;
			} else {
				answer = appContext.answer;
			}
		} else {
			answer = appContext.answer;
		}
		if (answer != null && answer.size() > 0) {
			if (isChoose) {
				// Single choice reads only the first entry; invalid or out-of-range indices add
				// nothing, so the result can be empty.
				if (!TextUtils.isEmpty(answer.get(0)) && !answer.get(0).equals("null") && !answer.get(0).equals("-1") && Integer.parseInt(answer.get(0)) < data.size()) {
					builder.append(letters[Integer.parseInt(answer.get(0))]);
				}
			} else {
				for (int i = 0; i < answer.size(); i++) {
					if (!TextUtils.isEmpty(answer.get(i)) && !answer.get(i).equals("null") && !answer.get(i).equals("-1") && Integer.parseInt(answer.get(i)) < data.size()) {
						builder.append(letters[Integer.parseInt(answer.get(i))]); 
					} 
				}
			}
		}
		return builder.toString();
	}		

	@Override
	public void onPause() {
		super.onPause();
		// Resets the audio display and drops the player reference, so the next tap on the audio
		// frame starts a new player.
		if (playerAuto != null) {
			progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
			progress_audio.setProgress(0);
			txt_progress.setText("");
			img_audio.setImageResource(R.drawable.onpause_auto_exam);
			playerAuto.onPause();
			playerAuto = null;
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				Bundle bundle = msg.getData();
				// Both values arrive in milliseconds and are cut to whole seconds; nothing is
				// drawn until the duration is positive.
				long currentPosition = bundle.getLong("currentPosition") / 1000;
				long duration = bundle.getLong("duration") / 1000;
				if (duration > 0) {
					// An out-of-range position resets the bar and shows only the total time.
					if (currentPosition > duration || currentPosition < 0) { // 防崩溃
						progress_audio.setProgress(0);
						txt_progress.setText(duration / 60 + ":"
								+ new DecimalFormat("00")
								.format(duration % 60));
					} else {
						// Scales the position to the bar's maximum; for example 65000 ms of 200000
						// ms with a maximum of 100 gives 32 and the text "1:05/3:20".
						long pos = progress_audio.getMax() * currentPosition
								/ duration;
						progress_audio.setProgress((int) pos);
						String txt_time = currentPosition / 60
								+ ":"
								+ new DecimalFormat("00")
								.format(currentPosition % 60) + "/"
								+ duration / 60 + ":"
								+ new DecimalFormat("00").format(duration % 60);
						txt_progress.setText(txt_time);
					}
				}
				break;
			case 1000: // 播放结束
				// Here the total duration comes as an Integer in msg.obj in milliseconds, and the
				// label shows it on both sides, for example "3:20/3:20".
				int duration1 = (Integer) msg.obj;
				duration1 = duration1 / 1000;
				String txt_time = duration1 / 60 + ":"
						+ new DecimalFormat("00").format(duration1 % 60);
				progress_audio.setProgress(100);
				txt_progress.setText(txt_time + "/" + txt_time);
				img_audio.setImageResource(R.drawable.onpause_auto_exam);
				// Without a network the player reference is dropped, so the next tap builds a new
				// one.
				if (UIUtils.isNetworkAvailable() == false && playerAuto != null) {
					playerAuto = null;
				}
				break;
			// Drops the player and resets the icons; isAdded guards getResources when the fragment
			// is detached.
			case 997:
				if (playerAuto != null) {
					playerAuto = null;
				}
				if (isAdded()) {
					progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
					img_audio.setImageResource(R.drawable.onpause_auto_exam);
				}
				break;
			// Switches the bar and icon to their playing drawables.
			case 998:
				progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_layer));
				img_audio.setImageResource(R.drawable.onplay_auto_exam);
				break;
			}
		}
	};
	
	/**
	 * Warns about mobile data costs; OK closes the dialog and opens the player without a prompt,
	 * while cancel or the back key only closes it.
	 */
	private void setDialog() {
		dialogUtils = new DialogUtils(getActivity(), R.style.dialog_user);
		dialogUtils.setDialog_text("您现在使用的是运营商网络，播放视频会产生超额流量费用");
		dialogUtils.setDialog_ok("播放");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setCanceledOnTouchOutside(false);
		dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					dialogUtils.dismiss();
					DialogUtils.dismissLoading();
				}
				// Returning false lets the back key event continue to the dialog's own handling.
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

		// The dialog is shown unless it already reports itself as showing, in which case it is
		// closed instead.
		if (dialogUtils.isShowing()) {
			dialogUtils.dismiss();
		} else {
			dialogUtils.show();
		}

	}
}
