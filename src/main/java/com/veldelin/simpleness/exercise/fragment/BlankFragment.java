/*
 * Shows one fill-in or subjective question page inside an exercise pager and collects its answers.
 * The header shows the question HTML and an optional audio control, answer slots are rows from
 * BlankAdapter, and the footer reveals the reference answer, the analysis and an optional video.
 * Per-page state lives in the shared AppContext maps: answerQuestion is keyed by the pager
 * position as a string, and pictureQuestion is keyed by an exam record id. PlayerAuto reports
 * audio progress back through the handler. Photos taken from the adapter come back through
 * onActivityResult, and on exam papers they are uploaded on a thread pool.
 */
package com.veldelin.simpleness.exercise.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.IJKPlayerActivity;
import com.veldelin.simpleness.adapter.BlankAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.ChildQuestion;
import com.veldelin.simpleness.entity.PictureInfo;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.entity.VideoMarqueeAnalysis;
import com.veldelin.simpleness.exercise.PlayerAuto;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExamSubmitUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.HtmlTextView;
import com.im.utils.SpUtils;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BlankFragment extends Fragment {

	private Context mContext;
	public ListView list_exercise;
	/**
	 * Read from the arguments under ConstantUtils.examPaperType. Value 1 shows the analysis button
	 * and stores photo paths directly; 2 and 3 are exam modes that upload photos, keyed by
	 * recordId or distributeId respectively.
	 */
	private int paperType;
	/**
	 * Selects the adapter mode (1 or 2) and whether the footer lists every slot's answer numbered
	 * or only the first slot's answer.
	 */
	private boolean isBlank;
	/**
	 * When set, question content, answer slots and audio come from the subject's child question
	 * instead of the subject itself.
	 */
	private boolean isGeneral;
	/**
	 * Its string form is the key into appContext.answerQuestion for this page's saved answers and
	 * analysis flag.
	 */
	private int pagerPosition;
	private List<AnswerSlot> answerSlotList;
	private FrameLayout frame_audio;
	private ProgressBar progress_audio;
	private ImageView img_audio;
	private TextView txt_progress;
	private LinearLayout lne_analysis;
	private TextView txt_analysis;
	private HtmlTextView mathview_answer;
	private HtmlTextView webview_answer_analysis;
	private ImageView img_play_analysis;
	private HtmlTextView mathView;
	private String audioUrl;
	/**
	 * Filled in initAnalysis from the subject, even when a child question supplies the analysis
	 * text, and passed to the video player.
	 */
	private String vieoUrl;

	private Subject subject;
	private ChildQuestion childQuestion;

	private int recordId;
	private int distributeId;
	private BlankAdapter blankAdapter;

	private AppContext appContext;

	private FileUtils fileUtils;

	private DialogUtils dialogUtils;

	/**
	 * Null means nothing is playing. It is set on the first audio tap and cleared on completion,
	 * on completion while offline and in onPause, so the next tap starts a fresh player.
	 */
	PlayerAuto playerAuto;
	private VideoMarqueeAnalysis videoMarqueeAnalysis;

	public static final int PHOTORESOULT = 3;
	/**
	 * Slot index parsed from the returned photo file name; it keeps its previous value if the name
	 * is null.
	 */
	private int position = 0;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 999:
					Bundle bundle = msg.getData();
					// Both values arrive in milliseconds and are cut to whole seconds. Example:
					// 75000 and 200000 become 75 and 200; with a bar max of 100 the progress is 37
					// and the text is "1:15/3:20".
					long currentPosition = (bundle.getLong("currentPosition")) / 1000;
					long durationTime = (bundle.getLong("duration")) / 1000;
					// A duration under one second truncates to 0 here too, so such updates are
					// skipped entirely.
					if (durationTime > 0) {//添加这个判断，如果设置为0会出现除0的错误
						//返回当前播放的时间
						if (currentPosition <= durationTime && currentPosition >= 0) {
							//当前进度的百分比
							long progress = progress_audio.getMax() * currentPosition / durationTime;
							progress_audio.setProgress((int) progress);
							txt_progress.setText(currentPosition / 60 + ":" + new DecimalFormat("00").format((currentPosition % 60)) + "/" + durationTime / 60 + ":" + new DecimalFormat("00").format((durationTime % 60)));
						} else {
							progress_audio.setProgress(0);
							txt_progress.setText(durationTime / 60 + ":" + new DecimalFormat("00").format((durationTime % 60)));
						}
					}
					break;
				case 1000:
					// msg.obj holds the total length in milliseconds as an Integer. For example,
					// 125000 gives 125 seconds and the text "2:05/2:05".
					int durationTimeSum = (Integer) msg.obj / 1000;

					String dtime = durationTimeSum / 60 + ":" + new DecimalFormat("00").format((durationTimeSum % 60));
					//进度条设置为满
					progress_audio.setProgress(100);
					txt_progress.setText(dtime + "/" + dtime);
					img_audio.setImageResource(R.drawable.onpause_auto_exam);
					// When offline, the player reference is dropped so a later tap must start
					// playback again with a network check.
					if (!UIUtils.isNetworkAvailable()) {
						if (playerAuto != null) {
							playerAuto = null;
						}
					}
					break;
				case 997:
					//播放结束
					if (playerAuto != null) {
						playerAuto = null;
					}
					// getResources() throws when the fragment is detached, so the end-of-play
					// visuals are only applied while it is added.
					if (isAdded()) {
						progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
						img_audio.setImageResource(R.drawable.onpause_auto_exam);
					}
					break;
				case 998:
					//开始播放
					progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_layer));
					img_audio.setImageResource(R.drawable.onplay_auto_exam);
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Header and footer views must be inflated first, because getData and initAnalysis write
		// into their widgets. ListView headers and footers are also added here, before setAdapter.
		View view = inflater.inflate(R.layout.exercise, container, false);
		mContext = getActivity();
		appContext = (AppContext) mContext.getApplicationContext();
		list_exercise = (ListView) view.findViewById(R.id.list_exercise);
		isBlank = getArguments().getBoolean("isBlank");
		pagerPosition = getArguments().getInt("position");
		isGeneral = getArguments().getBoolean("isGeneral");
		subject = (Subject) getArguments().getSerializable("subject");
		paperType = getArguments().getInt(ConstantUtils.examPaperType);
		recordId = getArguments().getInt("recordId");
		distributeId = getArguments().getInt("distributeId");
		videoMarqueeAnalysis = (VideoMarqueeAnalysis) getArguments().getSerializable("videoMarqueeAnalysis");

		initHeadView();
		initFootView();
		getData();

		// Restores the opened analysis when this page is recreated after the user had already
		// revealed it.
		if (appContext.answerQuestion.get(pagerPosition + "") != null && appContext.answerQuestion.get(pagerPosition + "").isShowAnalysis) {
			initAnalysis();
		}

		if (isBlank) {
			blankAdapter = new BlankAdapter(this, mContext, answerSlotList, 1, pagerPosition);
		} else {
			blankAdapter = new BlankAdapter(this, mContext, answerSlotList, 2, pagerPosition);
		}


		list_exercise.setAdapter(blankAdapter);
		list_exercise.setSelection(0);

		initListener();

		if (fileUtils != null) {
			fileUtils = new FileUtils(getActivity());
		}
		return view;
	}

	/**
	 * Audio is offered only when the URL is non-empty and not the literal text "null". Otherwise
	 * frame_audio keeps whatever visibility the layout gives it.
	 */
	private void getData() {
		if (isGeneral) {
			childQuestion = subject.getChildQuestion();
			answerSlotList = childQuestion.getAnswerList();
			mathView.setHtmlFromString(childQuestion.getContent());
			audioUrl = childQuestion.getAudioUrl();
		} else {
			answerSlotList = subject.getAnswerSlotList();
			mathView.setHtmlFromString(subject.getContent());
			audioUrl = subject.getAudioUrl();
		}
		if (!TextUtils.isEmpty(audioUrl) && !"null".equals(audioUrl)) {
			frame_audio.setVisibility(View.VISIBLE);
		}
	}

	private void initHeadView() {
		View headview = LayoutInflater.from(mContext).inflate(R.layout.exercise_list_header, null);
		mathView = (HtmlTextView) headview.findViewById(R.id.webview_question);
		frame_audio = (FrameLayout) headview.findViewById(R.id.frame_audio);
		progress_audio = (ProgressBar) headview.findViewById(R.id.progress_audio);
		img_audio = (ImageView) headview.findViewById(R.id.img_audio);
		txt_progress = (TextView) headview.findViewById(R.id.txt_progress);
		list_exercise.addHeaderView(headview);
	}

	private void initFootView() {
		View footview = LayoutInflater.from(mContext).inflate(R.layout.exercise_list_footview_analysis, null);
		lne_analysis = (LinearLayout) footview.findViewById(R.id.lne_analysis);
		lne_analysis.setVisibility(View.GONE);
		mathview_answer = (HtmlTextView) footview.findViewById(R.id.mathview_answer);
		TextView txt_select_answer = (TextView) footview.findViewById(R.id.txt_select_answer);
		txt_select_answer.setVisibility(View.GONE);
		webview_answer_analysis = (HtmlTextView) footview.findViewById(R.id.webview_answer_analysis);
		img_play_analysis = (ImageView) footview.findViewById(R.id.img_play_analysis);
		txt_analysis = (TextView) footview.findViewById(R.id.txt_analysis);

		// Only practice papers (type 1) show the button that reveals the analysis; any other value
		// leaves the layout default.
		if (paperType == 1) {
			txt_analysis.setVisibility(View.VISIBLE);
		} else if (paperType == 2) {
			txt_analysis.setVisibility(View.GONE);
		} else if (paperType == 3) {
			txt_analysis.setVisibility(View.GONE);
		}
		list_exercise.addFooterView(footview);
	}

	private void initListener() {
		list_exercise.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With more than three slots, starting a touch scroll clears focus from the
				// currently focused view, such as an input inside a row.
				if (answerSlotList.size() > 3) {
					if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
						View flag = getActivity().getCurrentFocus();
						if (null != flag) {
							flag.clearFocus();
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// The reveal flag goes on this page's answer entry if one exists, otherwise on the
		// app-wide isShowAnalysis. The list then jumps to its last row, the footer.
		txt_analysis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initAnalysis();
				if (appContext.answerQuestion.get(pagerPosition + "") != null) {
					appContext.answerQuestion.get(pagerPosition + "").isShowAnalysis = true;
				} else {
					appContext.isShowAnalysis = true;
				}
				blankAdapter.notifyDataSetChanged();
				list_exercise.setSelection(list_exercise.getCount() - 1);
			}
		});

		frame_audio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Three states: with no player, a tap starts one if the network is up. Otherwise
				// only the header drawables change, and which pair is applied follows
				// isPausePlay().
				if (playerAuto == null) {//开始
					if (UIUtils.isNetworkAvailable()) {
						playerAuto = PlayerAuto.getInstance();
						playerAuto.updateData(mContext, audioUrl, handler);
					} else {
						ToastUtils.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_LONG);
					}
				} else if (playerAuto.isPausePlay()) {//继续
					progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_layer));
					img_audio.setImageResource(R.drawable.onplay_auto_exam);
				} else {
					progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
					img_audio.setImageResource(R.drawable.onpause_auto_exam);
				}
			}
		});
	}

	private void initAnalysis() {
		String analysis;
		if (isBlank) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < answerSlotList.size(); i++) {
				builder.append((i + 1) + ".").append(answerSlotList.get(i).getSubjectiveAnswer().replace("###", "　")).append("<br>");
			}
			mathview_answer.setHtmlFromString(builder.toString());
		} else {
			mathview_answer.setHtmlFromString(answerSlotList.get(0).getSubjectiveAnswer().replace("###", "　"));
		}

		if (childQuestion != null) {
			analysis = childQuestion.getAnalysis();
		} else {
			analysis = subject.getAnalysis();
		}
		vieoUrl = subject.getVideoUrl();
		if (!TextUtils.isEmpty(analysis)) {
			webview_answer_analysis.setVisibility(View.VISIBLE);
			webview_answer_analysis.setHtmlFromString(analysis);
		} else {
			webview_answer_analysis.setVisibility(View.GONE);
		}

		// The video button appears only for a non-empty URL that is not the literal text "null".
		if (!TextUtils.isEmpty(vieoUrl) && !"null".equals(vieoUrl)) {
			img_play_analysis.setVisibility(View.VISIBLE);
			img_play_analysis.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UIUtils.isNetworkAvailable()) {
						// Both patterns match anywhere in the URL, and "doing" is checked before
						// "done_fail".
						Matcher mat = Pattern.compile("doing").matcher(vieoUrl);//转换中
						Matcher matFail = Pattern.compile("done_fail").matcher(subject.getVideoUrl());//转换失败
						if (mat.find()) {
							ToastUtils.makeText(mContext, "该视频正在转换中", Toast.LENGTH_LONG);
						} else if (matFail.find()) {
							ToastUtils.makeText(mContext, "该视频转换失败，无法播放", Toast.LENGTH_LONG);
						} else {
							//判断是否手机网络，是否弹出提示框，
							if (UIUtils.getNetState() == 1) {//移动网络
								// On mobile data, the remembered "netStatus" preference skips the
								// warning dialog and plays directly.
								if (!SpUtils.getInstance(getActivity()).get("netStatus", false)) {
									//没有记忆选择，弹出提示框
									setDialog();
								} else {
									//记忆选择为播放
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
		lne_analysis.setVisibility(View.VISIBLE);
		txt_analysis.setVisibility(View.GONE);
		list_exercise.setClickable(false);
	}

	/**
	 * isPrompt is true when playing off mobile data, and false after the user accepted the
	 * mobile-data warning or had remembered that choice. Marquee and logo extras are added only
	 * when the arguments supplied them.
	 */
	private void gotoIJKPlayer(boolean isPrompt) {
		Intent in = new Intent(getActivity(), IJKPlayerActivity.class);
		in.putExtra("playerWay", ConstantUtils.PlayerWay.PAPER_ANALYSIS);
		in.putExtra("url", vieoUrl);
		in.putExtra("selected", 0);
		in.putExtra("video_title", "视频解析");
		if (videoMarqueeAnalysis != null) {
			in.putExtra("marqueeFontSize", videoMarqueeAnalysis.getMarqueeFontSize());
			in.putExtra("marqueeColor", videoMarqueeAnalysis.getMarqueeColor());
			in.putExtra("showMarquee", videoMarqueeAnalysis.isShowMarquee());
			in.putExtra("orgLogoUrl", videoMarqueeAnalysis.getPlayLogoPath());
			in.putExtra("showOrgLogo", videoMarqueeAnalysis.isShowPlayLogo());
			in.putExtra("orgLogoLocation", videoMarqueeAnalysis.getPlayLogoLocation());
		}
		in.putExtra("isPrompt", isPrompt);
		startActivity(in);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(null != playerAuto){
			progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
			progress_audio.setProgress(0);
			txt_progress.setText("");
			img_audio.setImageResource(R.drawable.onpause_auto_exam);
			playerAuto.onPause();
			playerAuto = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTORESOULT && resultCode == Activity.RESULT_OK) {
			// Takes the "path" extra, falling back to the file name the adapter stored when it
			// launched the camera.
			String fileName = data.getExtras().getString("path", blankAdapter.fileName);
			if (fileName != null) {
				try {
					// The text after the first underscore is parsed as the slot index. For
					// example, "pic_2" gives 2. Anything that does not parse, such as "img_3.jpg",
					// falls back to slot 0.
					position = Integer.parseInt(fileName.substring(fileName.indexOf("_") + 1, fileName.length()));
				}catch (Exception e){
					position = 0 ;
				}

			}
			// Exam answers are stored as an id such as "15_42" (record or distribute id, then slot
			// id) rather than the path; the path is kept in pictureQuestion under that id.
			if (paperType == 2 || paperType == 3) {//考试界面
				String rasId = null;
				if (paperType == 2) {
					rasId = recordId + "_" + answerSlotList.get(position).getId();
				} else if (paperType == 3) {
					rasId = distributeId + "_" + answerSlotList.get(position).getId();
				}
				blankAdapter.blankAnswer[position] = rasId;

				// Offline, the method returns here, so the AppContext copy and the adapter refresh
				// below are skipped for this result.
				if (!UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(getActivity(), "网络异常，请检查网络！", Toast.LENGTH_LONG);
					return;
				} else {
					// Marked as submitting before the upload, which then runs on a pool thread and
					// overwrites the status with success or failure from the JSON "success" flag.
					savePictureInfo(rasId, fileName, ConstantUtils.submission);
					final String finalRasId = rasId;
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							String js = null;
							try {
								js = ExamSubmitUtils.submitPicture(mContext, fileName, finalRasId);

								JSONObject resultobj = new JSONObject(js);
								boolean success = resultobj.optBoolean("success");
								if (success) {
									savePictureInfo(finalRasId, fileName, ConstantUtils.submitSuccess);
								} else {
									savePictureInfo(finalRasId, fileName, ConstantUtils.submitFial);
								}
							} catch (Exception e) {
								// On an exception, failure is recorded only if an entry already
								// exists for this id.
								if (appContext.pictureQuestion.get(finalRasId) != null) {
									e.printStackTrace();
									savePictureInfo(finalRasId, fileName, ConstantUtils.submitFial);
								}
							}
						}
					});
				}
			} else if (paperType == 1) {
				blankAdapter.blankAnswer[position] = fileName;
			}

			// Rebuilds appContext.answer from the adapter's array. If this page has an answer
			// entry, the values move into it and the scratch list is emptied; otherwise they stay
			// in appContext.answer.
			if (appContext.answer.size() > 0) {
				appContext.answer.clear();
			}
			Collections.addAll(appContext.answer, blankAdapter.blankAnswer);

			if (appContext.answerQuestion.get(pagerPosition + "") != null) {
				appContext.answerQuestion.get(pagerPosition + "").answer.clear();
				appContext.answerQuestion.get(pagerPosition + "").answer.addAll(appContext.answer);
				appContext.answer.clear();
			}
			blankAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces any earlier status for the same id. A broadcast goes out only for final states, not
	 * for the initial submission; it can be sent from the upload thread.
	 */
	private void savePictureInfo(String rasId, String fileName, int isSuccess) {
		PictureInfo pictureInfo = new PictureInfo(fileName, isSuccess);
		appContext.pictureQuestion.put(rasId, pictureInfo);

		if (isSuccess != ConstantUtils.submission) {
			Intent intent = new Intent("com.veldelin.netSchool.picture_submitstate");
			appContext.sendBroadcast(intent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// After the camera permission is granted, the camera is opened for the slot the adapter
		// remembered when it asked.
		if (requestCode == BlankAdapter.REQUEST_PERMISSION_CAMERA_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// The camera opens for the slot whose camera was tapped.
				blankAdapter.opCamera(blankAdapter.cameraPosition);
			} else {
				ToastUtils.makeTip(getActivity(), "请打开相机权限", Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Mobile-data warning before playing a video. Back and Cancel both close it and any loading
	 * dialog; OK plays with isPrompt false. It cannot be dismissed by touching outside.
	 */
	private void setDialog() {
		dialogUtils = new DialogUtils(getActivity(), R.style.dialog_user);
		dialogUtils.setDialog_text("您现在使用的是运营商网络，播放视频会产生超额流量费用");
		dialogUtils.setDialog_ok("播放");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dia, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					dialogUtils.dismiss();
					DialogUtils.dismissLoading();
				}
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
