/*
 * Runs one paper of questions in a ViewPager, with one page per question plus a trailing empty
 * Subject page that opens AnswerCardActivity when reached. There are two entry paths. A review
 * path takes the paper from the intent, reloading it from a local file when only its id came
 * through. A fresh path downloads the paper on a worker thread and hands it to the handler as
 * DOWNINFO. Each time a page is left, prepareSubmitQuestion turns the shared appContext.answer
 * list into an Answer for beforePosition and normalizes it. It then either stores it (mode 1) or
 * posts it (modes 2 and 3), with the result coming back as SUBMITSUCCD. State is shared with other
 * screens through AppContext: answerQuestion keyed by position string, answer, currentPager,
 * isShowAnalysis and isSubmiting.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.TopicAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Answer;
import com.veldelin.simpleness.entity.BankInfoEntity;
import com.veldelin.simpleness.entity.BankTopicBean;
import com.im.bean.ExamPaper;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.exercise.PlayerAuto;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExamSubmitUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.HtmlTextView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 题目
 */
public class AnswerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "AnswerActivity";
    /**
     * Request code used for both launches of AnswerCardActivity and checked in onActivityResult.
     */
    private final int ANSWER_CARD = 1;
    public ImageView mBack,answerCard;
    public TextView currentPage;
    public TextView totalPage;
    public FileUtils fileUtils;
    /**
     * Pager pages: once loaded, this holds the paper's subjects followed by one empty Subject, so
     * the last index is the answer-card page rather than a question.
     */
    private List<Subject> subjectList = new ArrayList<Subject>();

    /**
     * Answer for the page last left, built by prepareSubmitQuestion and also passed to the answer
     * card.
     */
    private Answer mAnswer;
    private BankInfoEntity mBankEntity;
    private ExamPaper examPaper;

    /**
     * Mode chosen by the caller; the exit dialog texts show 1 as practice, 2 as exam and 3 as
     * question bank. The intent default is 2 on the review path and 1 otherwise.
     */
    private int isExercise;
    // 录音相关信息
    public ImageView handles;
    /**
     * The question stem is shown in insideView inside insideLayout; insideLayout's bottom margin
     * and outsideLayout's top margin are moved together so the two areas share the screen.
     */
    public HtmlTextView insideView;
    public ScrollView insideLayout;
    public RelativeLayout outsideLayout;
    private ProgressBar progress_audio;
    private ImageView img_audio;
    private TextView txt_progress;
    private RelativeLayout frame_audio;
    RelativeLayout.LayoutParams inLayoutParams;
    RelativeLayout.LayoutParams outLayoutParams;
    /**
     * Non-null only after a tap on frame_audio started playback; null means the next tap creates a
     * new player.
     */
    private PlayerAuto playerAuto;

    /**
     * Remaining exam time; count_minute is set to the paper's length when it loads and seconds
     * start at 0, so the first tick shows (length-1):59.
     */
    private int count_minute = 0, count_second = 0;
    /**
     * Index of the page being left when a new page is selected; prepareSubmitQuestion works on
     * this index, and it is never set to the answer-card page.
     */
    private int beforePosition = 0;
    private TopicAdapter topicAdapter;
    private AppContext appContext;
    private int recordId;
    /**
     * Display height in pixels, used to size the split between stem and question.
     */
    private int mScreenHigh;
    private LinearLayout lne_count_time;
    private TextView txt_count_time;
    /**
     * True on the review path: nothing is submitted, back exits without a dialog and the
     * answer-card button stays visible.
     */
    private boolean isfromAnswerResult;
    /**
     * Set by onActivityResult when the card sends the user to a different question, so the next
     * onPageSelected neither pauses the old fragment nor submits again; it is cleared there.
     */
    private boolean fromTheAnswerCard = false;

    public ViewPager mViewPager;
    /**
     * Last split margins, shared by the drag handler and showHandles so a dragged split carries
     * over to later stem questions.
     */
    private int top = 0, bottom = 0;
    /**
     * Written on a worker thread and read on the main thread when DOWNINFO arrives.
     */
    private String resultJson;
    private int courseTestRecordId;
    private ArrayList<BankTopicBean.TopicListEntity> topicList;
    /**
     * When true, onPause does not submit; set before leaving for the card or exiting, cleared in
     * onResume and onActivityResult.
     */
    private boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_answer, false);

        appContext = (AppContext) getApplication();

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenHigh = metric.heightPixels;
        fileUtils = new FileUtils(this);

        mBack = (ImageView) findViewById(R.id.img_back);
        currentPage = (TextView) findViewById(R.id.current_page);
        totalPage = (TextView) findViewById(R.id.total_page);
        answerCard = (ImageView) findViewById(R.id.answer_card);

        // Must run before the next lines, because it looks up insideLayout, whose layout params
        // are read just after.
        initHeadView();

        outsideLayout = (RelativeLayout) findViewById(R.id.outside_layout);
        inLayoutParams = (RelativeLayout.LayoutParams) insideLayout.getLayoutParams();
        outLayoutParams = (RelativeLayout.LayoutParams) outsideLayout.getLayoutParams();
        handles = (ImageView) findViewById(R.id.handle);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        lne_count_time = (LinearLayout) findViewById(R.id.lne_count_time);
        txt_count_time = (TextView) findViewById(R.id.txt_count_time);

        // The countdown does not tick while isSubmiting is true, so it starts cleared for this
        // paper.
        appContext.isSubmiting = false;

        isfromAnswerResult = getIntent().getBooleanExtra(ConstantUtils.isfromAnswerResult, false);

        // Review path: the paper arrives in the extras. getExamPaperToLocal replaces it with the
        // stored full paper when only its id was passed.
        if (isfromAnswerResult){
            isExercise = getIntent().getIntExtra(ConstantUtils.examPaperType, 2);
            lne_count_time.setVisibility(View.GONE);
            // questionNumber is 1-based, so 3 selects page index 2.
            int questionNumber = getIntent().getIntExtra("questionNumber", 1);
            if (getIntent().getExtras() != null){
                examPaper = (ExamPaper) getIntent().getExtras().get("examPaper");
                getExamPaperToLocal();
            }
            if (examPaper != null){
                subjectList.clear();
                if (examPaper.getSubjectList() != null){
                    subjectList.addAll(examPaper.getSubjectList());
                    // trailing empty page opens the answer card
                    Subject subject = new Subject();
                    subjectList.add(subject);
                }
                initData();
                // Runs after initData has registered the page listener, so landing on this
                // question goes through onPageSelected.
                mViewPager.setCurrentItem(questionNumber -1);
            }
        }else answerCard.setVisibility(View.GONE);

        // Fresh path: the paper is requested from the server, and pages are built only when
        // DOWNINFO arrives.
        if (!isfromAnswerResult) {
            isExercise = getIntent().getIntExtra(ConstantUtils.examPaperType, 1);
            recordId = getIntent().getIntExtra("recordId", 0);
            courseTestRecordId = getIntent().getIntExtra("courseTestRecordId", 0);
            topicList = (ArrayList<BankTopicBean.TopicListEntity>) getIntent().getSerializableExtra("topicList");
            mBankEntity = getIntent().getParcelableExtra("bankEntity");
            DownInfoData();
        }
        initListener();
    }

    @SuppressWarnings("deprecation")
    private void initHeadView() {
        insideLayout = (ScrollView) findViewById(R.id.inside_layout);
        insideView = (HtmlTextView) findViewById(R.id.webview_question);
        // 副标题——音频
        frame_audio = (RelativeLayout) findViewById(R.id.frame_audio);
        progress_audio = (ProgressBar) findViewById(R.id.progress_audio);
        img_audio = (ImageView) findViewById(R.id.img_audio);
        txt_progress = (TextView) findViewById(R.id.txt_progress);
    }


    /**
     * Runs only when the passed paper has an empty subject list. It reads the JSON stored under
     * "em" plus the paper id. A read or parse failure nulls examPaper, so onCreate then skips
     * building pages.
     */
    private void getExamPaperToLocal(){
        if (examPaper != null && examPaper.getSubjectList().size() == 0){
            FileUtils fileUtils = new FileUtils(this);
            try {
                String s = fileUtils.readFileToString("em" + examPaper.getExamPaperNamId());
                if(!TextUtils.isEmpty(s)){
                    examPaper = new Gson().fromJson(s, ExamPaper.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
                examPaper = null;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void initData() {

        int distributeId = getIntent().getIntExtra("distributeId", -1);

        currentPage.setText((appContext.currentPager + 1) + "");
        totalPage.setText("/" + examPaper.getAllQuestionCount());
        topicAdapter = new TopicAdapter(getSupportFragmentManager(), subjectList, isExercise, recordId,
                examPaper.getVieoAnalysis(),distributeId);
        mViewPager.setAdapter(topicAdapter);
        mViewPager.setOffscreenPageLimit(1);
        // Restores the page last shown. The listener is added only afterwards, so this initial
        // positioning does not reach onPageSelected.
        mViewPager.setCurrentItem(appContext.currentPager);
        mViewPager.addOnPageChangeListener(this);

        // onPageSelected is not called for the first page, so a stem question (type 6 or 7) there
        // gets its split view here; the bound keeps the answer-card page out.
        if ((subjectList.size() - 1) > appContext.currentPager) {
            if (subjectList.get(appContext.currentPager).getType().equals("6")|| subjectList.get(appContext.currentPager).getType().equals("7")) {
                showHandles(appContext.currentPager);
            }

        }
    }

    private void initListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Outside review, exiting needs confirmation. Confirming clears the shared answer
                // state so the next paper starts empty, and sets isExit first so the onPause that
                // follows finish does not submit.
                if (!isfromAnswerResult) {
                    final DialogUtils dialogUtils = new DialogUtils(AnswerActivity.this, R.style.dialog_user);
                    if (isExercise == 1) {
                        dialogUtils.setDialog_text("退出练习");
                    } else if (isExercise == 2) {
                        dialogUtils.setDialog_text("退出考试");
                    } else if (isExercise == 3) {
                        dialogUtils.setDialog_text("退出题库");
                    }
                    dialogUtils.setDialog_ok("是");
                    dialogUtils.setDialog_cancel("否");
                    dialogUtils.setOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isExit = true;
                            if (appContext.answerQuestion.size() > 0) {
                                appContext.answerQuestion.clear();
                            }
                            if (appContext.pictureQuestion.size() > 0) {
                                appContext.pictureQuestion.clear();
                            }
                            appContext.answer.clear();
                            appContext.isShowAnalysis = false;
                            appContext.currentPager = 0;
                            AnswerActivity.this.finish();
                            dialogUtils.dismiss();
                        }
                    });

                    dialogUtils.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogUtils.dismiss();
                        }
                    });

                    dialogUtils.show();

                } else {
                    appContext.currentPager = 0;
                    AnswerActivity.this.finish();
                }
            }
        });


        // Opens the answer card without the time-over flag.
        answerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAnswerGotoActivity(false);
            }
        });

        // Dragging the handle moves the boundary between stem and question; returning true
        // consumes every touch event.
        handles.setOnTouchListener(new View.OnTouchListener() {

            @SuppressWarnings("deprecation")
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getRawY();
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) outsideLayout.getLayoutParams();
                        // Keeps the gap between the finger and the current top margin, so the
                        // panel moves with the finger instead of jumping to it.
                        startY = y - params.topMargin;

                        break;

                    case MotionEvent.ACTION_MOVE:
                        int maxTop = mScreenHigh - getResources().getDimensionPixelSize(R.dimen.dp580);
                        int maxBottom = getResources().getDimensionPixelSize(R.dimen.dp370);
                        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) outsideLayout.getLayoutParams();
                        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) insideLayout.getLayoutParams();

                        // top is clamped to [0, maxTop] and bottom is maxBottom + maxTop - top, so
                        // their sum stays fixed. Example: maxTop 400, maxBottom 700, offset 150
                        // gives top 150 and bottom 950.
                        if (y - startY > 0 && y - startY < maxTop) {
                            top = y - startY;
                            bottom = maxBottom + (maxTop - (y - startY));
                        } else if (y - startY >= maxTop) {
                            top = maxTop;
                            bottom = maxBottom;
                        } else {
                            top = 0;
                            bottom = maxBottom + maxTop;
                        }
                        params1.topMargin = top;
                        outsideLayout.setLayoutParams(params1);
                        params2.bottomMargin = bottom;
                        insideLayout.setLayoutParams(params2);
                        break;

                    case MotionEvent.ACTION_UP:
                        break;

                    default:
                        break;
                }

                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back on screen, leaving it again should submit the current answer.
        isExit = false;
    }

    /**
     * Opens the answer card; timeover is true when the exam clock ran out.
     */
    private void saveAnswerGotoActivity(boolean timeover) {

        Intent intent = new Intent(AnswerActivity.this, AnswerCardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("answer", mAnswer);
        intent.putExtras(bundle);
        // large papers are handed over through a local file instead of the intent
        if (examPaper.getSubjectList().size() < 1500){
            intent.putExtra("examPaper", examPaper);
        }else {
            ExamPaper emp = new ExamPaper();
            emp.setExamPaperNamId(examPaper.getExamPaperNamId());
            intent.putExtra("examPaper", emp);
            fileUtils.writeStringToFile("em" + examPaper.getExamPaperNamId(), new Gson().toJson(examPaper));
        }
        intent.putExtra("beforePosition", beforePosition);
        if (mBankEntity != null){
            intent.putExtra("distributeId", mBankEntity.getDistributeId());
            intent.putExtra("bankId",mBankEntity.getBankId());
        }
        intent.putExtra("recordId", recordId);
        intent.putExtra("isTimeover", timeover);
        intent.putExtra("courseTestRecordId", courseTestRecordId);
        intent.putExtra(ConstantUtils.examPaperType, isExercise);
        intent.putExtra(ConstantUtils.examItemPosition,getIntent().getIntExtra(ConstantUtils.examItemPosition,-1));
        intent.putExtra(ConstantUtils.isfromAnswerResult, isfromAnswerResult);
        intent.putExtra(ConstantUtils.isCorrect,getIntent().getExtras().getBoolean(ConstantUtils.isCorrect));
        startActivityForResult(intent, ANSWER_CARD);
    }

    /**
     * Shows the loading dialog and fetches the paper off the main thread; every completed fetch
     * posts DOWNINFO, which parses resultJson. Modes other than 3 POST recordId and
     * courseTestRecordId.
     */
    private void DownInfoData() {
        DialogUtils.loading(this);
        final HashMap<String, String> params = new HashMap<String, String>();
        if (isExercise != 3) {
            params.put("recordId", String.valueOf(recordId));
            params.put("courseTestRecordId", courseTestRecordId + "");
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    resultJson = HttpHelper.doCookiePost(AnswerActivity.this, UrlHelper.getExamPaperUrl, params);
                    AppLog.d(TAG, "resultJson = " + resultJson);
                    handler.sendEmptyMessage(DOWNINFO);
                }
            });
        }else if (isExercise == 3){
            // Mode 3 takes two steps. First a GET to the analyse URL; only when its JSON has
            // success true is topicList wrapped in a BankTopicBean, serialized and sent with the
            // bank-questions GET. If the first step fails, no DOWNINFO is sent.
            new AsyncTask<Void, Void, String>(){

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    DialogUtils.loading(AnswerActivity.this);
                }

                @Override
                protected String doInBackground(Void... params) {
                    return HttpHelper.doCookieGet(AnswerActivity.this, UrlHelper.getAnalyseQuestionURL(appContext.userInfo.accountId, mBankEntity.getDistributeId()));
                }

                @Override
                protected void onPostExecute(String json) {
                    super.onPostExecute(json);
                    DialogUtils.dismissLoading();
                    if (!TextUtils.isEmpty(json)){
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            boolean success = jsonObject.optBoolean("success");
                            if (success){
                                BankTopicBean bankTopicBean = new BankTopicBean();
                                bankTopicBean.setTopicList(topicList);
                                final String topicJson = new Gson().toJson(bankTopicBean);
                                ThreadPoolUtil.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        resultJson = HttpHelper.doCookieGet(AnswerActivity.this,UrlHelper.getBankQuestions(appContext.userInfo.accountId,mBankEntity.getDistributeId(),topicJson));
                                        AppLog.d(TAG, "resultJson = " + resultJson);
                                        handler.sendEmptyMessage(DOWNINFO);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute();
        }

    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    /**
     * Selection first pauses the fragment of the page being left and hides its keyboard, unless
     * the jump came from the answer card.
     */
    @Override
    public void onPageSelected(int position) {
        if (!fromTheAnswerCard) {
            if (topicAdapter.fragmentList.get(beforePosition) != null) {
                topicAdapter.fragmentList.get(beforePosition).onPause();
                UIUtils.hideInputMethod(topicAdapter.fragmentList.get(beforePosition).getView(), this);
            }
            System.gc();
        }

        // Reaching the empty last page opens the answer card and moves the pager back to the last
        // real question. Example: with 10 questions, index 10 sends the pager back to 9. isExit
        // stops onPause from submitting while the card is shown.
        if (position == subjectList.size() - 1) {
            isExit = true;
            mViewPager.setCurrentItem(subjectList.size() - 2);
            Intent intent = new Intent(AnswerActivity.this, AnswerCardActivity.class);
            if (examPaper.getSubjectList().size() < 1500){
                intent.putExtra("examPaper", examPaper);
            }else {
                ExamPaper emp = new ExamPaper();
                emp.setExamPaperNamId(examPaper.getExamPaperNamId());
                intent.putExtra("examPaper", emp);
                fileUtils.writeStringToFile("em" + examPaper.getExamPaperNamId(), new Gson().toJson(examPaper));
            }
            intent.putExtra("recordId", recordId);
            if (mBankEntity != null){
                intent.putExtra("distributeId", mBankEntity.getDistributeId());
                intent.putExtra("bankId",mBankEntity.getBankId());
            }
            intent.putExtra("courseTestRecordId", courseTestRecordId);
            intent.putExtra(ConstantUtils.examPaperType, isExercise);
            intent.putExtra(ConstantUtils.examItemPosition,getIntent().getIntExtra(ConstantUtils.examItemPosition,-1));
            intent.putExtra(ConstantUtils.isfromAnswerResult, isfromAnswerResult);
            intent.putExtra(ConstantUtils.isCorrect,getIntent().getExtras().getBoolean(ConstantUtils.isCorrect));
            startActivityForResult(intent, ANSWER_CARD);

        } else {
            // Page label and currentPager are 1-based and 0-based: index 4 shows "5".
            currentPage.setText((position + 1) + "");
            appContext.currentPager = position;

            if (subjectList.get(position).getType().equals("6")
                    || subjectList.get(position).getType().equals("7")) {
                showHandles(position);
            } else {
                pauseAudio();
                outLayoutParams.topMargin = 0;
                outsideLayout.setLayoutParams(outLayoutParams);
                inLayoutParams.bottomMargin = mScreenHigh - getResources().getDimensionPixelSize(R.dimen.dp210);
                insideLayout.setLayoutParams(inLayoutParams);
                handles.setVisibility(View.GONE);
            }
        }


        // The answer for the page just left is handled here, after the new page is shown.
        // beforePosition still names the old page and is moved only at the end, so this order
        // matters.
        if (!isfromAnswerResult) {
            if (!fromTheAnswerCard) {
                prepareSubmitQuestion();
                appContext.isShowAnalysis = false;
            } else fromTheAnswerCard = false;
        }
        // The answer-card page is never stored as beforePosition, so the next submission still
        // targets a real question.
        if (position != subjectList.size() - 1) {
            beforePosition = position;
        }
    }


    /**
     * Stem content is reloaded only when it differs from what is shown, so moving between
     * questions under the same stem keeps its audio and scroll. An audio control appears when the
     * URL is non-empty and not the text "null".
     */
    private void showHandles(final int position) {
        if (insideView.getmText() == null || !insideView.getmText().equals(subjectList.get(position).getContent())) {
            insideView.setHtmlFromString(subjectList.get(position).getContent());
            pauseAudio();
            if (!TextUtils.isEmpty(subjectList.get(position).getAudioUrl())
                    && !"null".equals(subjectList.get(position).getAudioUrl())) {
                frame_audio.setVisibility(View.VISIBLE);
                frame_audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A first tap starts playback through PlayerAuto with this activity's
                        // handler, which needs a network. Later taps ask isPausePlay and set the
                        // play or pause look from its answer.
                        if (playerAuto == null) {
                            if (UIUtils.isNetworkAvailable()) {
                                playerAuto = PlayerAuto.getInstance();
                                playerAuto.updateData(AnswerActivity.this, subjectList.get(position).getAudioUrl(),
                                        handler);
                            } else {
                                ToastUtils.makeText(AnswerActivity.this, "网络异常，请检查网络！", Toast.LENGTH_SHORT);
                            }
                        } else if (playerAuto.isPausePlay()) {
                            progress_audio.setProgressDrawable(getResources().getDrawable(
                                    R.drawable.progressbar_layer));
                            img_audio.setImageResource(R.drawable.onplay_auto_exam);
                        } else {
                            progress_audio.setProgressDrawable(getResources().getDrawable(
                                    R.drawable.onpause_progressbar_layer));
                            img_audio.setImageResource(R.drawable.onpause_auto_exam);
                        }
                    }
                });
            } else {
                frame_audio.setVisibility(View.GONE);
            }
        }

        // On a subject's first display, the split resets to its default (top = screen - dp580,
        // bottom = dp370), the same position as the drag's lowest clamp. The flag is then cleared,
        // so later visits keep the last dragged margins.
        if (subjectList.get(position).isFrist()) {
            top = mScreenHigh - getResources().getDimensionPixelSize(R.dimen.dp580);
            bottom = getResources().getDimensionPixelSize(R.dimen.dp370);
            subjectList.get(position).setFrist(false);
        }
        outLayoutParams.topMargin = top;
        outsideLayout.setLayoutParams(outLayoutParams);

        inLayoutParams.bottomMargin = bottom;
        insideLayout.setLayoutParams(inLayoutParams);
        handles.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the progress bar, label and icon, pauses the player and drops it, so the next tap
     * starts playback anew.
     */
    private void pauseAudio() {
        if (playerAuto != null) {
            progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
            progress_audio.setProgress(0);
            txt_progress.setText("");
            img_audio.setImageResource(R.drawable.onpause_auto_exam);
            playerAuto.onPause();
            playerAuto = null;
        }

    }

    /**
     * Set on ACTION_DOWN by the handle's touch listener and read on ACTION_MOVE.
     */
    private int startY;

    /**
     * Reuses the Answer already stored for beforePosition; otherwise it builds one from the shared
     * appContext.answer list and empties that list for the next page. Modes 2 and 3 submit only
     * unsubmitted or failed answers and store the answer inside submitQuesion; mode 1 only stores
     * it.
     */
    public void prepareSubmitQuestion() {
        if (appContext.answerQuestion.get("" + beforePosition) != null) {
            mAnswer = appContext.answerQuestion.get("" + beforePosition);
        } else {
            mAnswer = new Answer();
            mAnswer.answer.addAll(appContext.answer);
            mAnswer.isShowAnalysis = false;
            mAnswer.submitState = ConstantUtils.unSubmit;
            appContext.answer.clear();
        }

        handleQuestionAnswer();
        if (isExercise == 2) {
            if (mAnswer.submitState == ConstantUtils.unSubmit || mAnswer.submitState == ConstantUtils.submitFial) {
                submitQuesion(beforePosition);
            }
        } else if (isExercise == 1) {
            appContext.answerQuestion.put("" + beforePosition, mAnswer);
        } else if (isExercise == 3){
            if (mAnswer.submitState == ConstantUtils.unSubmit || mAnswer.submitState == ConstantUtils.submitFial) {
                submitQuesion(beforePosition);
            }
        }


    }

    /**
     * Normalizes answers with more than one entry. For type 1, or a type 7 whose child is type 1,
     * a single entry is kept: the one equal to the first slot's objective answer, otherwise the
     * last one. Example: ["A","C"] with objective "B" becomes ["C"]. For type 2, or a child of
     * type 2, entries are sorted, so ["C","A"] becomes ["A","C"].
     */
    private void handleQuestionAnswer() {
        if (mAnswer.answer.size() > 1) {
            if (subjectList.get(beforePosition).getType().equals("1")) {
                String ansString = mAnswer.answer.get(mAnswer.answer.size() - 1);
                for (int i = 0; i < mAnswer.answer.size(); i++) {
                    if (mAnswer.answer.get(i).equals(
                            subjectList.get(beforePosition).getAnswerSlotList().get(0).getObjectiveAnswer())) {
                        ansString = mAnswer.answer.get(i);
                        break;
                    }
                }
                mAnswer.answer.clear();
                mAnswer.answer.add(ansString);
            } else if (subjectList.get(beforePosition).getType().equals("2")) {
                Collections.sort(mAnswer.answer);
            } else if (subjectList.get(beforePosition).getType().equals("7")) {
                if (subjectList.get(beforePosition).getChildQuestion().getType().equals("1")) {
                    String ansString = mAnswer.answer.get(mAnswer.answer.size() - 1);
                    for (int i = 0; i < mAnswer.answer.size(); i++) {
                        if (mAnswer.answer.get(i).equals(
                                subjectList.get(beforePosition).getChildQuestion().getAnswerList().get(0)
                                        .getObjectiveAnswer())) {
                            ansString = mAnswer.answer.get(i);
                            break;
                        }
                    }
                    mAnswer.answer.clear();
                    mAnswer.answer.add(ansString);
                } else if (subjectList.get(beforePosition).getChildQuestion().getType().equals("2")) {
                    Collections.sort(mAnswer.answer);
                }
            }
        }

        // For types 4 and 5, directly or as a type 7 child, an answer made only of blank entries
        // is emptied so it counts as unanswered.
        if (subjectList.get(beforePosition).getType().equals("4") || subjectList.get(beforePosition).getType().equals("5")) {
            clearUselessAnswer();
        } else if (subjectList.get(beforePosition).getType().equals("7")) {
            if (subjectList.get(beforePosition).getChildQuestion().getType().equals("4") || subjectList.get(beforePosition).getChildQuestion().getType().equals("5")) {
                clearUselessAnswer();
            }
        }

        // A changed answer is recorded as the new oldAnswer and marked unsubmitted so it is sent
        // again. An unchanged answer keeps its state, so one already submitted successfully is not
        // resent.
        if (!mAnswer.answer.equals(mAnswer.oldAnswer)) {
            mAnswer.oldAnswer.clear();
            mAnswer.oldAnswer.addAll(mAnswer.answer);
            mAnswer.submitState = ConstantUtils.unSubmit;
        }

        // In practice mode the analysis flag latches into the Answer once
        // appContext.isShowAnalysis is set; it is never cleared here.
        if (isExercise == 1) {
            if (!mAnswer.isShowAnalysis && appContext.isShowAnalysis)
                mAnswer.isShowAnalysis = true;
        }
    }

    /**
     * Empties the answer only when every entry is blank after trimming. An empty list stays empty.
     */
    private void clearUselessAnswer() {
        boolean flag = true;
        for (int i = 0; i < mAnswer.answer.size(); i++) {
            String string = mAnswer.answer.get(i).trim();
            if (!TextUtils.isEmpty(string)) {
                flag = false;
                break;
            }
        }
        if (flag)
            mAnswer.answer.clear();
    }

    /**
     * The parameter shadows the field so the worker and message keep the position being submitted.
     * The answer is marked as in submission and stored before the request, so
     * prepareSubmitQuestion will not send it again while the request is in flight.
     */
    private void submitQuesion(final int beforePosition) {
        if (UIUtils.isNetworkAvailable()) {
            final Message msg = new Message();
            final Bundle bundle = new Bundle();
            bundle.putInt("beforePosition", beforePosition);
            msg.what = SUBMITSUCCD;
            // msg.obj is the same Answer instance, so the handler updates the stored object.
            msg.obj = mAnswer;

            try {
                mAnswer.submitState = ConstantUtils.submission;
                appContext.answerQuestion.put("" + beforePosition, mAnswer);

                String studentAnswer = ExamSubmitUtils.studentAnswer(subjectList.get(beforePosition), mAnswer.answer);
                final Map<String, String> map = new HashMap<String, String>();
                map.put("studentAnswer", URLEncoder.encode(studentAnswer, "utf-8"));
                if (isExercise == 3){
                    map.put("distributeId",mBankEntity.getDistributeId() + "");
                }else {
                    map.put("recordId", recordId + "");
                }

                // Each path below sends one SUBMITSUCCD. Success comes from the response's
                // "success" field; an empty body or unparsable JSON counts as failure.
                ThreadPoolUtil.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        String string = HttpHelper.doCookiePost(appContext, UrlHelper.getSubmitQuestionURL, map);

                        if (!TextUtils.isEmpty(string)) {
                            try {
                                JSONObject json = new JSONObject(string);
                                boolean success = json.optBoolean("success");
                                bundle.putBoolean("success", success);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                bundle.putBoolean("success", false);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        } else {
                            bundle.putBoolean("success", false);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                bundle.putBoolean("success", false);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        } else {
            // Offline, the answer is stored unsubmitted, so leaving the page later retries it.
            mAnswer.submitState = ConstantUtils.unSubmit;
            appContext.answerQuestion.put("" + beforePosition, mAnswer);
            ToastUtils.makeText(AnswerActivity.this, "网络异常，请检查网络！", Toast.LENGTH_SHORT);
        }
    }

    /*******************************************************************************
     * 消息
     ********************************************************************************/
    private final Runnable timeRunnable = new Runnable() {
        // Runs each second while minutes are non-negative. During submission it does not count but
        // keeps rescheduling. Seconds roll from -1 to 59 with a minute taken off. At 0:00 the next
        // tick stops the clock and posts EXAMOVER, so 0:00 stays visible for one second.
        @Override
        public void run() {
            if (count_minute >= 0) {
                if (!appContext.isSubmiting) {
                    count_second--;
                    if (count_second == -1) {
                        if (count_minute == 0) {
                            handler.removeCallbacks(timeRunnable);
                            handler.sendEmptyMessage(EXAMOVER);
                            return;
                        }
                        if (examPaper.getExamLength() >= 10) {
                            // For papers of 10 minutes or more, the rollover from 5:00 to 4:59
                            // posts the five-minute warning.
                            if (5 == count_minute) {
                                handler.sendEmptyMessage(COUNTTIME);
                            }
                        }
                        count_minute--;
                        count_second = 59;
                    }
                    txt_count_time.setText(count_minute + ":" + new DecimalFormat("00").format(count_second));
                }
                handler.postDelayed(timeRunnable, 1000);
            }
        }
    };
    /**
     * Message codes sent to this activity's handler by its own worker threads and timer.
     */
    private final int COUNTTIME = 1;
    private final int DOWNINFO = 2;
    private final int SUBMITSUCCD = 3;
    private final int EXAMOVER = 4;
    /**
     * Runs on the main thread and updates the views. It is also the handler given to
     * PlayerAuto.updateData, and cases 997 to 1000 drive the audio controls.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNTTIME:
                    ToastUtils.makeText(AnswerActivity.this, "考试时间还剩5分钟，请尽快答题，提交试卷", Toast.LENGTH_LONG);
                    lne_count_time.setBackgroundResource(R.drawable.count_down_red);
                    txt_count_time.setTextColor(getResources().getColor(R.color.red));
                    break;
                case DOWNINFO:
                    if (!TextUtils.isEmpty(resultJson)) {
                        // Mode 3 is parsed as a question-bank paper, other modes as an exam paper.
                        // A paper with no subjects hides the answer-card button and builds no
                        // pages.
                        if (isExercise == 3) {
                            examPaper = JsonParse.getLibPaper(resultJson);
                        } else {
                            examPaper = JsonParse.getExamPaper(resultJson);
                        }
                        if (examPaper != null) {
                            if (examPaper.isSuccess()) {
                                if (examPaper.getSubjectList() == null || examPaper.getSubjectList().size() == 0) {
                                    answerCard.setVisibility(View.GONE);
                                    DialogUtils.dismissLoading();
                                    return;
                                } else {
                                    answerCard.setVisibility(View.VISIBLE);
                                }

                                if (subjectList != null && subjectList.size() > 0) {
                                    subjectList.clear();
                                }
                                subjectList.addAll(examPaper.getSubjectList());
                                // The per-position answer map is rebuilt with null entries when
                                // its size differs from the new paper; a map of matching size is
                                // kept.
                                if (appContext.answerQuestion.size() != subjectList.size()) {
                                    if (appContext.answerQuestion.size() > 0) {
                                        appContext.answerQuestion.clear();
                                    }
                                    for (int i = 0; i < subjectList.size(); i++) {
                                        appContext.answerQuestion.put(i + "", null);
                                    }
                                }

                                Subject subject = new Subject();
                                subjectList.add(subject);
                                initData();

                                // Only exam mode shows and starts the countdown, beginning at the
                                // paper's length in minutes.
                                if (isExercise == 2) {
                                    lne_count_time.setVisibility(View.VISIBLE);
                                    count_minute = examPaper.getExamLength();
                                    handler.post(timeRunnable);
                                } else if (isExercise == 1) {
                                    lne_count_time.setVisibility(View.GONE);
                                } else if (isExercise == 3) {
                                    lne_count_time.setVisibility(View.GONE);
                                }
                            } else {
                                // On failure, the server's message is shown when present,
                                // otherwise a generic failure text.
                                String message = "试卷数据请求失败，请稍后再试！";
                                if (!TextUtils.isEmpty(examPaper != null ? examPaper.getMessage() : null)) {
                                    message = examPaper.getMessage();
                                }
                                ToastUtils.makeText(AnswerActivity.this, message, Toast.LENGTH_SHORT);
                            }
                        } else {
                            ToastUtils.makeText(AnswerActivity.this, "试卷数据请求失败，请稍后再试！", Toast.LENGTH_SHORT);
                        }
                    } else {
                        ToastUtils.makeText(AnswerActivity.this, "试卷数据请求失败，请稍后再试！", Toast.LENGTH_SHORT);
                    }
                    DialogUtils.dismissLoading();
                    break;
                // Records the submit outcome on the carried Answer under the position saved in the
                // message, not the current beforePosition. The state broadcast is not sent for
                // mode 3.
                case SUBMITSUCCD:
                    if (msg.getData() != null) {
                        Answer mAnswer = (Answer) msg.obj;
                        boolean success = msg.getData().getBoolean("success");
                        if (success) {
                            mAnswer.submitState = ConstantUtils.submitSuccess;
                        } else {
                            mAnswer.submitState = ConstantUtils.submitFial;
                        }
                        int beforePosition = msg.getData().getInt("beforePosition");
                        appContext.answerQuestion.put("" + beforePosition, mAnswer);
                        AppLog.d(TAG, beforePosition + " mAnswer = " + mAnswer.toString());
                        if (isExercise != 3) {
                            Intent intent = new Intent("com.veldelin.netSchool.submitstate");
                            sendBroadcast(intent);
                        }
                    }


                    break;

                case EXAMOVER:
                    // Time over: with auto-submit the answer card opens at once. Otherwise a
                    // dialog offers continue or submit; the timer already stopped and is not
                    // restarted by either choice.
                    if (examPaper.isAutoSubmit()) {
                        saveAnswerGotoActivity(true);
                    } else {
                        final DialogUtils dialogUtils = new DialogUtils(AnswerActivity.this, R.style.dialog_user);
                        dialogUtils.setDialog_text("考试时间到");
                        dialogUtils.setDialog_ok("继续");
                        dialogUtils.setDialog_cancel("提交");
                        dialogUtils.setOnCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveAnswerGotoActivity(true);
                                dialogUtils.dismiss();
                            }
                        });

                        dialogUtils.setOnOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogUtils.dismiss();
                            }
                        });
                        dialogUtils.show();
                    }
                    break;
                // Playback ended or reset: the player is dropped so the next tap starts a new one.
                case 997:
                    if (playerAuto != null) {
                        playerAuto = null;
                    }
                    progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.onpause_progressbar_layer));
                    img_audio.setImageResource(R.drawable.onpause_auto_exam);
                    break;

                case 998:
                    progress_audio.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_layer));
                    img_audio.setImageResource(R.drawable.onplay_auto_exam);
                    break;

                // Positions arrive in milliseconds and are shown in seconds; a zero duration is
                // skipped. Example: max 100, position 30 s, duration 120 s give progress 25 and
                // "0:30/2:00".
                case 999:
                    Bundle data = msg.getData();
                    long currentPos = data.getLong("currentPosition") / 1000;
                    long duration = data.getLong("duration") / 1000;
                    if (duration > 0) {
                        if (currentPos <= duration && currentPos >= 0) {
                            long p = (progress_audio.getMax() * currentPos) / duration;
                            progress_audio.setProgress((int) p);
                            txt_progress.setText(currentPos / 60 + ":" + new DecimalFormat("00").format(currentPos % 60)
                                    + "/" + duration / 60 + ":" + new DecimalFormat("00").format(duration % 60));

                        } else {
                            progress_audio.setProgress(0);
                            txt_progress.setText(duration / 60 + ":" + new DecimalFormat("00").format(duration % 60));
                        }
                    }
                    break;

                // msg.obj carries the duration in milliseconds: 95000 becomes "1:35/1:35" with the
                // bar full. Offline, the player is dropped so a later tap retries.
                case 1000:
                    int duration0 = (Integer) msg.obj;
                    duration0 /= 1000;

                    String txt0 = duration0 / 60 + ":" + new DecimalFormat("00").format(duration0 % 60);
                    progress_audio.setProgress(100);
                    txt_progress.setText(txt0 + "/" + txt0);
                    img_audio.setImageResource(R.drawable.onpause_auto_exam);
                    if (!UIUtils.isNetworkAvailable()) {
                        if (playerAuto != null) {
                            playerAuto = null;
                        }
                    }
                    break;
            }
        }
    };


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Outside review, back shows the same exit confirmation as the back icon and consumes the
        // key. In review the default back handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!isfromAnswerResult) {
                final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);

                if (isExercise == 1) {
                    dialogUtils.setDialog_text("退出练习");
                } else if (isExercise == 2) {
                    dialogUtils.setDialog_text("退出考试");
                } else if (isExercise == 3) {
                    dialogUtils.setDialog_text("退出题库");
                }
                dialogUtils.setDialog_ok("是");
                dialogUtils.setDialog_cancel("否");
                dialogUtils.setOnOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isExit = true;
                        if (appContext.answerQuestion.size() > 0) {
                            appContext.answerQuestion.clear();
                        }
                        if (appContext.pictureQuestion.size() > 0) {
                            appContext.pictureQuestion.clear();
                        }
                        appContext.answer.clear();
                        appContext.isShowAnalysis = false;
                        appContext.currentPager = 0;
                        AnswerActivity.this.finish();
                        dialogUtils.dismiss();
                    }
                });
                dialogUtils.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUtils.dismiss();
                    }
                });
                dialogUtils.show();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Saves subjectList, including the trailing empty page, across process recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (subjectList != null) {
            AppLog.d(TAG, "onSaveInstanceState" + subjectList.size());
            outState.putSerializable("subjectList", (Serializable) subjectList);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (subjectList == null) {
            subjectList = new ArrayList<Subject>();
        }
        // Refills only an empty list, so pages already loaded are not duplicated.
        if (subjectList.size() == 0 && (List<Subject>) savedInstanceState.getSerializable("subjectList") != null) {
            subjectList.addAll((List<Subject>) savedInstanceState.getSerializable("subjectList"));
        }

        AppLog.d(TAG, "onRestoreInstanceState" + subjectList.size());
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen submits the answer on screen, since beforePosition names the current
        // page after each selection. This is skipped in review mode and after exit or card
        // navigation set isExit; audio is always paused.
        if (examPaper != null && subjectList != null && subjectList.size() > 0) {
            if (!isfromAnswerResult && !isExit) {
                prepareSubmitQuestion();
                appContext.isShowAnalysis = false;
            }
        }

        pauseAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer runs after the screen is gone, then passes the paper
        // id to fileUtils.deleteCourseFile.
        handler.removeCallbacks(timeRunnable);
        if (examPaper != null){
            fileUtils.deleteCourseFile(examPaper.getExamPaperNamId());
        }

        if (!DialogUtils.isDissMissLoading()) {
            DialogUtils.dismissLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the card with a question number (1-based) moves the pager there.
        // fromTheAnswerCard is set only when it differs from the page left, so that jump neither
        // pauses the old fragment nor resubmits.
        if (requestCode == ANSWER_CARD && resultCode == RESULT_OK) {
            isExit = false;
            int questionNumber = data.getExtras().getInt("questionNumber", 1) - 1;
            if (questionNumber != beforePosition) {
                fromTheAnswerCard = true;
            } else {
                fromTheAnswerCard = false;
            }
            mViewPager.setCurrentItem(questionNumber);
        }
    }

}
