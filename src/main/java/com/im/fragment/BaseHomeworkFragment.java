/*
 * Lets the user compose homework content as an ordered list of items (text, picture, voice, exam
 * paper, course) held in the adapter's mHomeworkContent, with groupLayout's child views kept at
 * the same indices. initialization must run first, because every other method reads the context,
 * adapter and layout it stores. Pictures from the GalleryFinal picker are compressed one at a time
 * by chained ImgAsyncTask runs. Voice clips come from a popup recorder driven by Handler messages,
 * an audio-manager callback and a one-second timer thread. Papers and courses arrive through
 * onActivityResult. Each insertion goes after saveEditPosition and then calls handlePageLayout to
 * rebuild the text boxes around it. getJsonToHomeworkContent serializes the list to a
 * {"result":[...]} string, both for submit checks and for the back-button change test.
 */
package com.im.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.veldelin.cus.xyketang.R;
import com.im.IM;
import com.im.adapter.HomeworkViewAdapter;
import com.im.bean.CourseListBean;
import com.im.bean.GroupExerciseBean;
import com.im.bean.HomeworkContentItem;
import com.im.utils.DialogUtils;
import com.im.utils.FileUtils;
import com.im.utils.JsonParse;
import com.im.utils.MediaManager;
import com.im.utils.MyAudioManager;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.view.HomeworkGroupLayout;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseHomeworkFragment extends Fragment implements HomeworkContentItem.InputType{
    /**
     * GalleryFinal hands these request codes back to onHanlderResultCallback, which accepts only
     * these two.
     */
    private final int REQUEST_CODE_PHOTO = 900;
    private final int REQUEST_CODE_CAMERA = 901;
    /**
     * onActivityResult checks for these two codes, paired with RESULT_OK, before inserting an exam
     * paper or course item.
     */
    public final int REQUEST_CODE_PAGER = 902;
    public final int REQUEST_CODE_COURSE = 903;
	private Context context;
	private PopupWindow mPictureWindow;
	private HomeworkGroupLayout groupLayout;
    private HomeworkViewAdapter homeworkAdapter;
    /**
     * When false, both backListener overloads finish the activity at once, without comparing
     * content.
     */
    private boolean isEdit = false;
    /**
     * Baseline content that the back-button check compares against; empty or the literal string
     * "null" means there was no prior content.
     */
    private String mDetailContent;
    private String mDetailTitle;
    /**
     * Must run while the fragment is attached: context is read from getActivity() at call time and
     * would be null before that.
     */
    public void initialization(HomeworkGroupLayout groupLayout, HomeworkViewAdapter homeworkAdapter, boolean isEdit,
                               String mDetailContent, String mDetailTitle){
        context = getActivity();
        this.groupLayout = groupLayout;
        this.homeworkAdapter = homeworkAdapter;
        this.isEdit = isEdit;
        this.mDetailContent = mDetailContent;
        this.mDetailTitle = mDetailTitle;
    }

    /**
     * Replaces the baseline, so later back presses compare the list against this content and title
     * instead of the ones given at initialization.
     */
    public void updateContentAndTitle(String mDetailContent, String mDetailTitle){
        this.mDetailContent = mDetailContent;
        this.mDetailTitle = mDetailTitle;
    }

    /**
     * 标题框内容不变，检查内容是否改变用于返回按钮
     */
    public void backListener(){
        if(isEdit){
            boolean flag = false;
            // With no prior content, the list counts as unchanged only while it is the single
            // empty text box it starts as.
            if(TextUtils.isEmpty(mDetailContent) || "null".equals(mDetailContent)){
                if(homeworkAdapter.mHomeworkContent.size() == 1 && homeworkAdapter.mHomeworkContent.get(0).getInputType() == TYPE_TEXT_INPUT
                        && TextUtils.isEmpty(homeworkAdapter.mHomeworkContent.get(0).getInputContent())){
                    flag = true;
                }
            }else{
                // Serializes without submit checks, so the result is never "-1". A null result
                // (empty list or JSON error) counts as unchanged.
                String s = getJsonToHomeworkContent(homeworkAdapter.mHomeworkContent, false);
                if(s == null || s.equals(resetJson(mDetailContent))){
                    flag = true;
                }
            }

            // Changes were found: ask for confirmation. "Yes" finishes the activity; "No" only
            // closes the dialog and stays in the editor.
            if(!flag){
                final DialogUtils dialogUtils = new DialogUtils(context, R.style.dialog_user);
                dialogUtils.setDialog_text("确认放弃此次编辑的内容？");
                dialogUtils.setDialog_ok("是");
                dialogUtils.setDialog_cancel("否");
                dialogUtils.setOnOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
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
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
        // Runs on every path, after finish was requested or the dialog was shown, so the soft
        // keyboard does not stay open.
        UIUtils.hideInputMethod(getView(), getActivity());
    }

    /**
     * 标题框内容可变，检查内容是否改变用于返回按钮
     */
    public void backListener(final EditText et){
        // Same test as backListener(), but the editable title also counts: it must be empty when
        // there was no prior content, and otherwise must equal mDetailTitle.
        if(isEdit){
            boolean flag = false;
            if(TextUtils.isEmpty(mDetailContent) || "null".equals(mDetailContent)){
                if(homeworkAdapter.mHomeworkContent.size() == 1 && homeworkAdapter.mHomeworkContent.get(0).getInputType() == TYPE_TEXT_INPUT
                        && TextUtils.isEmpty(homeworkAdapter.mHomeworkContent.get(0).getInputContent()) && TextUtils.isEmpty(et.getText().toString())){
                    flag = true;
                }
            }else{
                String s = getJsonToHomeworkContent(homeworkAdapter.mHomeworkContent, false);
                // A null serialization short-circuits to unchanged before the title is compared,
                // so a title edit alone does not bring up the dialog then.
                if(s == null || (s.equals(resetJson(mDetailContent)) && et.getText().toString().equals(mDetailTitle))){
                    flag = true;
                }
            }

            if(!flag){
                final DialogUtils dialogUtils = new DialogUtils(context, R.style.dialog_user);
                dialogUtils.setDialog_text("确认放弃此次编辑的内容？");
                dialogUtils.setDialog_ok("是");
                dialogUtils.setDialog_cancel("否");
                dialogUtils.setOnOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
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
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
        UIUtils.hideInputMethod(getView(), getActivity());
    }


    /**
     * 将输入以\n增加项内容进行转换得到相同的json串
     */
    private String resetJson(String jsonData){
        // Null stays null and an empty string is returned as is. Only content containing a newline
        // is parsed into items and serialized again. This puts it in the same form
        // getJsonToHomeworkContent produces, so the string comparison in backListener matches.
        if(jsonData == null){
            return null;
        }else if(jsonData.length() == 0){
            return jsonData;
        }else{
            if(jsonData.contains("\n")){
                return getJsonToHomeworkContent(JsonParse.getHomeworkContentList(jsonData), false);
            }
            else{
                return jsonData;
            }
        }
    }


    /**
     * 在指定位置添加一个可编辑框
     * @param position
     */
    public void addEditItem(String text, int position){
	    // Inserts into the list first, because getInputView builds the view from the item at that
	    // index. The view is then added at the same index so list and layout stay aligned.
	    HomeworkContentItem item = new HomeworkContentItem(TYPE_TEXT_INPUT, text);
	    try {
            homeworkAdapter.mHomeworkContent.add(position, item);
        }catch (IndexOutOfBoundsException e){
            // List.add throws when position is negative or greater than size. The box is then
            // appended at the end, and saveEditPosition moves there. Example: size 3 and position
            // 5 give saveEditPosition 3, with the item added at index 3.
            homeworkAdapter.saveEditPosition = homeworkAdapter.mHomeworkContent.size();
            homeworkAdapter.mHomeworkContent.add(homeworkAdapter.saveEditPosition, item);
            position = homeworkAdapter.saveEditPosition;
        }
	    View view = homeworkAdapter.getInputView(position);
		groupLayout.addView(view,position);
    }

    /**
     * @param view 以此view为参照，进行弹出popuwindow
     */
    public void showPictureWindow(LinearLayout view){
        // The popup is built once and reused; the click listeners refer to the mPictureWindow
        // field, which is set before any click can happen.
        if(null == mPictureWindow){
            View mPictureView = LayoutInflater.from(context).inflate(R.layout.homework_picture_choose, null, false);
            TextView pictureChooseTv1 = (TextView) mPictureView.findViewById(R.id.homework_pic_photo);
            TextView pictureChooseTv2 = (TextView) mPictureView.findViewById(R.id.homework_pic_album);
            TextView pictureChooseTv3 = (TextView) mPictureView.findViewById(R.id.homework_pic_cancle);
            pictureChooseTv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Camera and album both report to onHanlderResultCallback; the popup closes
                    // right after the picker is opened.
                    GalleryFinal.openCamera(REQUEST_CODE_CAMERA, IM.getInstance().functionConfig, onHanlderResultCallback);
                    mPictureWindow.dismiss();
                }
            });
            pictureChooseTv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryFinal.openGalleryMuti(REQUEST_CODE_PHOTO, IM.getInstance().functionConfig, onHanlderResultCallback);
                    mPictureWindow.dismiss();
                }
            });
            pictureChooseTv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPictureWindow.dismiss();
                }
            });
            // Full-screen and focusable. Together with the background drawable set below, outside
            // touches can close it.
            mPictureWindow = new PopupWindow(mPictureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mPictureWindow.setFocusable(true);
            mPictureWindow.setOutsideTouchable(true);
            //需要popupwindow动画
            mPictureWindow.setAnimationStyle(R.style.AnimFade);
            mPictureWindow.setBackgroundDrawable(getResources().getDrawable(R.color.live_nums_color));
        }
        //在底部显示popupwindow
        mPictureWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public GalleryFinal.OnHanlderResultCallback onHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Camera and album results take the same path: show a loading dialog, then start the
            // compression chain at photo index 0.
            switch (reqeustCode) {
                case REQUEST_CODE_PHOTO:
                case REQUEST_CODE_CAMERA:
                    DialogUtils.loading(context, "处理图片中");
                    if(resultList.size() > 0) {
                        new ImgAsyncTask().execute(resultList, 0);
                    }
                    break;
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Any picker failure only shows the message from the picker; the list is left
            // unchanged.
            ToastUtils.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT);
        }
    };

	/**
	 * 压缩图片、添加新的item添加
	 *
	 */
    public class ImgAsyncTask extends AsyncTask<Object, Void, String> {
        /**
         * Each task handles one photo: params[0] is the whole selection, params[1] the index this
         * run handles. isContinueToDeal starts the next run.
         */
        private List<PhotoInfo> resultList;
        private int position;
		@Override
        protected String doInBackground(Object... params) {
            if(!isCancelled()){
                resultList = (List<PhotoInfo>) params[0];
                position = (Integer) params[1];
                // Returns the path of the compressed copy. A null result skips the photo, and the
                // chain still moves to the next index.
                return FileUtils.compressImage(context, resultList.get(position).getPhotoPath(), 500);
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            if(result == null) {
                isContinueToDeal();
            } else {
                HomeworkContentItem item = new HomeworkContentItem(TYPE_PICTURE_INPUT, result);
                // Photos land in selection order right after the edit position. Example:
                // saveEditPosition 2 puts photo 0 at 3 and photo 1 at 4. The index falls back to
                // the end of the list when it would pass the size or when there is no edit
                // position (-1).
                int newPosition = homeworkAdapter.saveEditPosition + (position + 1);
                if (homeworkAdapter.mHomeworkContent.size() < newPosition || homeworkAdapter.saveEditPosition == -1) {
                    newPosition = homeworkAdapter.mHomeworkContent.size();
                }
                homeworkAdapter.mHomeworkContent.add(newPosition, item);
                View view = homeworkAdapter.getImageView(newPosition);
                groupLayout.addView(view, newPosition);
                isContinueToDeal();
            }
        }

        /**
         * 图片全部处理完，进行回调处理
         * 若还剩下没处理的图片则继续递归处理
         */
        private void isContinueToDeal(){
            // The last index ends the chain. handlePageLayout receives the number of selected
            // photos, then the loading dialog closes. Otherwise a new task handles the next index,
            // so compressions run strictly one after another.
            if(resultList.size() - 1 == position){      //处理完后回调处理
                handlePageLayout(resultList.size());
                DialogUtils.dismissLoading();
            } else {                                    //还没处理完后继续递归处理
                (new ImgAsyncTask()).execute(resultList,position + 1);
            }
        }
    }

    /**
     * Message codes for mVoiceHanlder: recorder ready, one second passed, and recording stopped.
     */
    private static final int MSG_VOICE_PREPARED = 0x100;
    private static final int MSG_TIME_CHAMGED = 0x101;
    private static final int MSG_DIALOG_DISMISS = 0x102;

    private AnimationDrawable leftAnimDrawable, rightAnimDrawable;
    private PopupWindow mVoiceWindow;
    private TextView homework_voice_tip;
    private ImageView voice_frequency_left, voice_frequency_right, homework_btn_voice;
    /**
     * Toggled by the record button and polled by the timer thread; clearing it ends the timer loop
     * at its next wake.
     */
    public boolean isRecording = false;
    private MyAudioManager audioManager;
    /**
     * Seconds recorded, counted up by the timer thread. -1 marks a failed prepareAudio, so the
     * stop message skips saving.
     */
    private int mTime = 0;
    /**
     * The runnable compares itself with this field. Assigning a new thread makes any older timer
     * thread leave its loop.
     */
    private volatile Thread timeThread;

    /**
     * Built with no explicit Looper, so it runs on the thread that creates the fragment. All popup
     * view updates for recording go through these messages.
     */
    public Handler mVoiceHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent once the audio manager reports it is prepared. It shows the level
                // animations, resets the label and starts a fresh timer thread.
                case MSG_VOICE_PREPARED:
                    homework_btn_voice.setBackgroundResource(R.drawable.pop_homework_voice_click);
                    voice_frequency_left.setVisibility(View.VISIBLE);
                    voice_frequency_right.setVisibility(View.VISIBLE);
                    leftAnimDrawable.start();
                    rightAnimDrawable.start();
                    homework_voice_tip.setText("0s");
                    timeThread = new Thread(getTimeRunnable);
                    timeThread.start();
                    break;
                case MSG_TIME_CHAMGED:
                    // Example: 75 seconds shows as "1m15s"; 42 seconds shows as "42s".
                    if (mTime >= 60) {
                        homework_voice_tip.setText(mTime / 60 + "m" + mTime % 60 + "s");
                    } else {
                        homework_voice_tip.setText(mTime + "s");
                    }
                    break;
                case MSG_DIALOG_DISMISS:
                    // -1 (failed prepare) goes straight to the reset. Under one second the
                    // recording is cancelled and discarded. Otherwise the recorder is released,
                    // and the file is kept only if the path is non-null, the file exists and the
                    // permission check passes; a file that fails the check is deleted.
                    if (mTime != -1) {
                        if (mTime < 1) {
                            audioManager.cancel();
                            ToastUtils.makeText(context, "您录音时间过短，无法保存", Toast.LENGTH_LONG);
                        } else {
                            audioManager.release();
                            boolean saved = false;
                            if (audioManager.getCurrentPath() == null) {
                                ToastUtils.makeText(getActivity(), getResources().getString(R.string.audio_record_error), Toast.LENGTH_SHORT);
                            } else {
                                File file = new File(audioManager.getCurrentPath());
                                if (!file.exists()) {
                                    ToastUtils.makeText(getActivity(), getResources().getString(R.string.audio_record_error), Toast.LENGTH_SHORT);
                                } else if (!MediaManager.getInstance().checkPermission(audioManager.getCurrentPath())) {
                                    // 录音文件无效（如无录音权限），删除后提示
                                    file.delete();
                                    ToastUtils.makeText(getActivity(), getResources().getString(R.string.audio_record_error), Toast.LENGTH_SHORT);
                                } else {
                                    saved = true;
                                }
                            }
                            if (saved) {
                                HomeworkContentItem item = new HomeworkContentItem(TYPE_VOICE_INPUT, audioManager.getCurrentPath());
                                item.setVoiceTime(mTime);
                                // The voice item goes right after the edit position, or at the end
                                // when that index is out of range or there is no edit position.
                                // handlePageLayout(1) then rebuilds the text boxes.
                                int newPosition = homeworkAdapter.saveEditPosition + 1;
                                if (homeworkAdapter.mHomeworkContent.size() < newPosition || homeworkAdapter.saveEditPosition == -1) {
                                    newPosition = homeworkAdapter.mHomeworkContent.size();
                                }
                                homeworkAdapter.mHomeworkContent.add(newPosition, item);
                                groupLayout.addView(homeworkAdapter.getVoiceView(newPosition), newPosition);
                                handlePageLayout(1);
                            }
                        }
                    }
                    // Always resets and closes. The dismiss listener's own reset then finds
                    // isRecording already false, so it does not cancel again.
                    initVoiceState();
                    mVoiceWindow.dismiss();
                    break;
            }
        }
    };

    /**
     *
     * @param linearLayout 以此view为参照，进行弹出popuwindow
     */
    public void showmVoiceWindow(LinearLayout linearLayout){

        // Makes sure the recording directory exists on external storage before the audio manager
        // is fetched for it. The state listener is set again on every show.
        String path = Environment.getExternalStorageDirectory() + "/netschool/audio";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        audioManager = MyAudioManager.getInstance(dir.getAbsolutePath());
        audioManager.setOnAudioStateChangeListener(new MyOnAudioStateChangeListener());

        // Popup views are built once; initVoiceState depends on them, so this block must come
        // before the reset below.
        if(null == mVoiceWindow){
            View mVoiceView = LayoutInflater.from(context).inflate(R.layout.homework_voice_choose, null, false);

            homework_voice_tip = (TextView) mVoiceView.findViewById(R.id.homework_voice_tip);

            voice_frequency_left = (ImageView) mVoiceView.findViewById(R.id.voice_frequency_left);
            voice_frequency_left.setImageResource(R.drawable.homework_voice_left_anim);
            leftAnimDrawable = (AnimationDrawable) voice_frequency_left.getDrawable();
            voice_frequency_right = (ImageView) mVoiceView.findViewById(R.id.voice_frequency_right);
            voice_frequency_right.setImageResource(R.drawable.homework_voice_right_anim);
            rightAnimDrawable = (AnimationDrawable) voice_frequency_right.getDrawable();

            homework_btn_voice = (ImageView) mVoiceView.findViewById(R.id.homework_btn_voice);
            TextView pictureChooseTv3 = (TextView) mVoiceView.findViewById(R.id.homework_voice_cancle);
            homework_btn_voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first press starts recording, and the ready callback later sends
                    // MSG_VOICE_PREPARED. The second press stops and sends MSG_DIALOG_DISMISS. If
                    // prepareAudio fails, mTime becomes -1 so the stop does not save anything.
                    if(isRecording){
                        isRecording = false;
                        mVoiceHanlder.sendEmptyMessage(MSG_DIALOG_DISMISS);
                    } else {
                        isRecording = true;
                        if(!audioManager.prepareAudio()) {
                            mTime = -1;
                        }
                    }
                }
            });
            pictureChooseTv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel discards any recording in progress, then resets the views before
                    // closing.
                    audioManager.cancel();
                    initVoiceState();
                    mVoiceWindow.dismiss();
                }
            });

            mVoiceWindow = new PopupWindow(mVoiceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mVoiceWindow.setFocusable(true);
            mVoiceWindow.setOutsideTouchable(true);
            //需要popupwindow动画
            mVoiceWindow.setAnimationStyle(R.style.AnimFade);
            mVoiceWindow.setBackgroundDrawable(getResources().getDrawable(R.color.live_nums_color));
        }
        // Clears the label, time and animations left from the previous session before the popup is
        // shown again.
        initVoiceState();
        //在底部显示popupwindow
        mVoiceWindow.showAtLocation(linearLayout, Gravity.BOTTOM, 0, 0);
        // Closing the popup any other way, such as an outside touch or back, while recording
        // cancels the recording so no partial clip is kept.
        mVoiceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isRecording) {
                    audioManager.cancel();
                }
                initVoiceState();
            }
        });
    }

    /**
     * Needs the popup views, so it may only be called after showmVoiceWindow has built them.
     * Clearing isRecording also stops the timer thread when it next wakes.
     */
    public void initVoiceState(){
        mTime = 0;
        isRecording = false;
        //恢复初始状态
        homework_btn_voice.setBackgroundResource(R.drawable.pop_homework_voice_unclick);
        homework_voice_tip.setText(R.string.click_recording);
        voice_frequency_left.setVisibility(View.GONE);
        voice_frequency_right.setVisibility(View.GONE);

        leftAnimDrawable.stop();
        rightAnimDrawable.stop();
    }

    private Runnable getTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Ticks once a second while this thread is still the current timeThread. The check
            // after sleeping stops a finished recording from gaining an extra second. mTime
            // changes on this thread, and the label update is posted to the handler. An interrupt
            // is only logged, and the loop continues.
            while (isRecording && Thread.currentThread() == timeThread) {
                try {
                    Thread.sleep(1000);
                    if (!isRecording || Thread.currentThread() != timeThread) {
                        break;
                    }
                    mTime++;
                    mVoiceHanlder.sendEmptyMessage(MSG_TIME_CHAMGED);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Forwards the recorder-ready callback through the handler, so the view changes in
     * MSG_VOICE_PREPARED run on the handler's thread.
     */
    private class MyOnAudioStateChangeListener implements MyAudioManager.AudioStateChangeListener{
        @Override
        public void wellPrepared() {
            mVoiceHanlder.sendEmptyMessage(MSG_VOICE_PREPARED);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Paper picker result: the item is filled from the "pagerInfo" extra. isExercise maps to
        // paper type 1, otherwise 2, and the id string is parsed to an int. A null extra still
        // inserts an empty paper item.
        if (requestCode == REQUEST_CODE_PAGER && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            GroupExerciseBean.Result.GroupExerciseItem pager = (GroupExerciseBean.Result.GroupExerciseItem) bundle.getSerializable("pagerInfo");
            HomeworkContentItem item = new HomeworkContentItem(TYPE_PAGER_INPUT, "");
            if (pager != null) {
                item.setExamPagerId(Integer.parseInt(pager.id));
                item.setExamPaperType(pager.isExercise ? 1 : 2);
                item.setExamPaperName(pager.name);
            }
            // Same position rule as voice: right after the edit position, or appended when out of
            // range or when saveEditPosition is -1.
            int newPosition = homeworkAdapter.saveEditPosition + 1;
            if (homeworkAdapter.mHomeworkContent.size() < newPosition || homeworkAdapter.saveEditPosition == -1) {
                newPosition = homeworkAdapter.mHomeworkContent.size();
            }
            homeworkAdapter.mHomeworkContent.add(newPosition, item);
            View view = homeworkAdapter.getPagerView(newPosition);
            groupLayout.addView(view,newPosition);
            handlePageLayout(1);
        } else if (requestCode == REQUEST_CODE_COURSE && resultCode == Activity.RESULT_OK) {
            // Course picker result: the course id and photo URL come from the "resultDetail"
            // extra. The item is inserted with the same position rule, and handlePageLayout(1)
            // follows.
            Bundle bundle = data.getExtras();
            CourseListBean.Data.Item course = (CourseListBean.Data.Item) bundle.getSerializable("resultDetail");
            HomeworkContentItem item = new HomeworkContentItem(TYPE_COURSE_INPUT, "");
            if (course != null) {
                item.setCourseId(course.serviceId);
                item.setCoursePhotoUrl(course.coursePhotoUrl);
            }
            int newPosition = homeworkAdapter.saveEditPosition + 1;
            if (homeworkAdapter.mHomeworkContent.size() < newPosition || homeworkAdapter.saveEditPosition == -1) {
                newPosition = homeworkAdapter.mHomeworkContent.size();
            }
            homeworkAdapter.mHomeworkContent.add(newPosition, item);
            View view = homeworkAdapter.getCourseView(newPosition);
            groupLayout.addView(view,newPosition);
            handlePageLayout(1);
        }
    }

    /**
     * 图片、音频、试卷或课程插入之后，动态刷新布局
     */
    public void handlePageLayout(final int number){
        // 新增项添加进去后，先保存当前内容，在下一层判断继续添加输入框
        switch (homeworkAdapter.saveEditContent()){
            // saveEditContent picks one of four layouts. Here the edit box's own text is replaced:
            // a new empty box goes after the number inserted items, and the old box at the former
            // edit position is removed. Example: saveEditPosition 2 and number 1 give 4; the empty
            // box is added at 4, then index 2 is removed from list and layout.
            case 0:     //A  B
                homeworkAdapter.saveEditPosition += number + 1;
                addEditItem("", homeworkAdapter.saveEditPosition);
                homeworkAdapter.mHomeworkContent.remove(homeworkAdapter.saveEditPosition - (number + 1));
                groupLayout.removeViewAt(homeworkAdapter.saveEditPosition - (number + 1));
                break;
            // Same as case 0, except the new box after the inserted items is filled with
            // cursorContent[1] instead of being empty.
            case 1:     //A  B  B
                homeworkAdapter.saveEditPosition += number + 1;
                addEditItem(homeworkAdapter.cursorContent[1], homeworkAdapter.saveEditPosition);
                homeworkAdapter.mHomeworkContent.remove(homeworkAdapter.saveEditPosition - (number + 1));
                groupLayout.removeViewAt(homeworkAdapter.saveEditPosition - (number + 1));
                break;
            // Keeps the edit box. An empty box is added only when the inserted items are the tail
            // of the list (size equals saveEditPosition + number + 1), so there is always a text
            // box after them.
            case 2:     //A
                if(homeworkAdapter.mHomeworkContent.size() == homeworkAdapter.saveEditPosition + number + 1) {        //form 最后一个，to 倒数第二个
                    homeworkAdapter.saveEditPosition += number + 1;
                    addEditItem("", homeworkAdapter.saveEditPosition);
                }
                break;
            // Splits the text around the inserts: cursorContent[0] goes right after the edit box,
            // and cursorContent[1] after the inserted items. Then the original box is removed.
            // Example: saveEditPosition 2 and number 1 put a box at 3, the insert shifts to 4, the
            // second box goes to 5, and index 2 is removed.
            case 3:     //A  A  B  B
                addEditItem(homeworkAdapter.cursorContent[0], homeworkAdapter.saveEditPosition + 1);
                homeworkAdapter.saveEditPosition += number + 2;
                addEditItem(homeworkAdapter.cursorContent[1], homeworkAdapter.saveEditPosition);
                homeworkAdapter.mHomeworkContent.remove(homeworkAdapter.saveEditPosition - (number + 2));
                groupLayout.removeViewAt(homeworkAdapter.saveEditPosition - (number + 2));
                break;
        }
        // Moves focus back to the adapter's current input box, passing the length of its text as
        // the cursor argument.
        homeworkAdapter.requestFocusEdit(homeworkAdapter.mEditInput, false, homeworkAdapter.mEditInput.length());
    }

    /**
     * 将输入框内容、图片转化为规定json格式
     * @param list  作业内容区数据
     * @param isHttpRequest 是否只有在提交作业时做规定判断
     */
    public String getJsonToHomeworkContent(List<HomeworkContentItem> list, boolean isHttpRequest){
        JSONObject jObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // A null or empty list returns null, not an empty array; backListener reads null as
        // unchanged.
        if(null != list && list.size() > 0){
            try {
                JSONObject jsonObject;
                for(int i = 0; i < list.size(); i ++){
                    jsonObject = new JSONObject();
                    // Every entry carries its numeric "type"; the fields written after it depend
                    // on that type.
                    jsonObject.put("type", list.get(i).getInputType());
                    switch (list.get(i).getInputType()){
                        case TYPE_TEXT_INPUT:
                            jsonObject.put("content", list.get(i).getInputContent());
                            break;
                        case TYPE_PICTURE_INPUT:
                            // For a submit, submit states 0, 1 and 3 stop the whole serialization.
                            // A tip is shown, the child view at the same index gets focus (this
                            // relies on list and layout staying aligned), and "-1" is returned.
                            // Any other state writes the server URL. Outside a submit, the URL is
                            // written whatever the state.
                            if(isHttpRequest) {
                                if(list.get(i).getSubmitState() == 0){
                                    ToastUtils.makeTip(context, "您有图片未提交", Toast.LENGTH_LONG, false);
                                    groupLayout.getChildAt(i).requestFocus();
                                    return "-1";
                                }else if(list.get(i).getSubmitState() == 1){
                                    ToastUtils.makeTip(context, "您有图片正在提交中", Toast.LENGTH_LONG, false);
                                    groupLayout.getChildAt(i).requestFocus();
                                    return "-1";
                                }else if(list.get(i).getSubmitState() == 3){
                                    ToastUtils.makeTip(context, "您有图片提交失败", Toast.LENGTH_LONG, false);
                                    groupLayout.getChildAt(i).requestFocus();
                                    return "-1";
                                }else {
                                    jsonObject.put("content", list.get(i).getPicUrlForServer());
                                }
                            } else {
                                jsonObject.put("content", list.get(i).getPicUrlForServer());
                            }
                            break;
                        case TYPE_VOICE_INPUT:
                            // Same submit-state rule as pictures; an accepted clip also carries
                            // its length in seconds as voiceTime.
                            if(isHttpRequest) {
                                if(list.get(i).getSubmitState() == 0){
                                    ToastUtils.makeTip(context, "您有音频未提交", Toast.LENGTH_LONG, false);
                                    groupLayout.getChildAt(i).requestFocus();
                                    return "-1";
                                }else if(list.get(i).getSubmitState() == 1){
                                    ToastUtils.makeTip(context, "您有音频正在提交中", Toast.LENGTH_LONG, false);
                                    groupLayout.getChildAt(i).requestFocus();
                                    return "-1";
                                }else if(list.get(i).getSubmitState() == 3){
                                    ToastUtils.makeTip(context, "您有音频提交失败", Toast.LENGTH_LONG, false);
                                    groupLayout.getChildAt(i).requestFocus();
                                    return "-1";
                                }else {
                                    jsonObject.put("content", list.get(i).getVoiceUrlForServer());
                                    jsonObject.put("voiceTime", list.get(i).getVoiceTime());
                                }
                            } else {
                                jsonObject.put("content", list.get(i).getVoiceUrlForServer());
                                jsonObject.put("voiceTime", list.get(i).getVoiceTime());
                            }
                            break;
                        case TYPE_PAGER_INPUT:
                            // The paper id goes in content, along with the name and the type (1 or
                            // 2, as set in onActivityResult).
                            jsonObject.put("content", list.get(i).getExamPagerId());
                            jsonObject.put("examPaperName", list.get(i).getExamPaperName());
                            jsonObject.put("examPaperType", list.get(i).getExamPaperType());
                            break;
                        case TYPE_COURSE_INPUT:
                            jsonObject.put("content", list.get(i).getCourseId());
                            jsonObject.put("coursePhotoUrl", list.get(i).getCoursePhotoUrl());
                            break;
                    }
                    jsonArray.put(jsonObject);
                }
                jObject.put("result", jsonArray);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
            // The result has the form {"result":[{"type":...,"content":...},...]}, one object per
            // item in list order.
            return jObject.toString();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when initialization never ran. Otherwise the shared item list is emptied, the
        // adapter reference is dropped and every content view is removed from the layout.
        if(homeworkAdapter != null){
            if(homeworkAdapter.mHomeworkContent != null) {
                homeworkAdapter.mHomeworkContent.clear();
            }
            homeworkAdapter = null;
            groupLayout.removeAllViews();
        }
    }
}
