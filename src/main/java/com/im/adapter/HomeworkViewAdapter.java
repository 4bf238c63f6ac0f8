/*
 * Builds an editable homework reply as a vertical run of child views inside a group layout, one
 * child per entry of a shared content list, and the code relies on list index and child index
 * matching. On construction with a non-empty list, getView walks the items in order and adds a
 * text box, picture, voice clip, exam paper or course card for each. When a file must be
 * downloaded or details fetched, getView returns early, and the AsyncTask callback adds that view
 * and resumes at the next position, so views still arrive in list order. Picture and voice items
 * not yet uploaded are uploaded in the background, with progress kept in each item's submit state.
 * Text boxes record the focused index and the text split at the cursor, while backspace and
 * long-press deletion remove attachments and merge neighbouring text boxes.
 */
package com.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.UploadUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.im.IM;
import com.im.bean.HomeworkContentItem;
import com.im.http.UrlHelper;
import com.im.utils.AppLog;
import com.im.utils.DialogUtils;
import com.im.utils.HttpUtil;
import com.im.utils.MediaManager;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.view.HomeworkEditText;
import com.im.view.HomeworkGroupLayout;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 作业回复View适配器
 *
 */
public class HomeworkViewAdapter implements HomeworkContentItem.InputType {

    private static final String TAG = "HomeworkViewAdapter";
    /**
     * Shared with the caller and mutated in place; every lookup through mGroupLayout.indexOfChild
     * assumes entry i describes child i.
     */
    public List<HomeworkContentItem> mHomeworkContent;      //作业回复内容

    private ScrollView mScrollView;
    private HomeworkGroupLayout mGroupLayout;               //作业回复内容显示viewgrouplayout
    private LayoutInflater mlInflater;
    private Activity context;
    /**
     * True only while the constructor's sequential build runs; getView clears it after the last
     * view, and while it is set the attachment builders skip their auto-scroll.
     */
    private boolean isInit;                                  //判断是否处于进入页面初始化状态
    /**
     * Play icon of the clip currently playing through this adapter, so it can be reset to the idle
     * drawable when another clip starts; null when none is playing.
     */
    private ImageView voicePic;
    /**
     * Child index of the playing clip, -1 when nothing is playing; compared against the tapped
     * index to decide between pause and switch.
     */
    private int saveVoicePosition = -1;                     //存储当前播放语音位置
    private boolean isEdit;                                 //控件是否可编辑
    /**
     * Index of the text box that last gained or lost focus; starts at the last item, or -1 for an
     * empty list until the first text box is built.
     */
    public int saveEditPosition;                            //存储可编辑editext位置

    public HomeworkEditText mEditInput;                     //点击编辑区域
    /**
     * Updated on focus change and by the edit box's cursor listener, then read by saveEditContent
     * and the backspace handler.
     */
    private int cursorIndex;                                     //记录edittext当前光标位置
    /**
     * Filled by saveEditContent: slot 0 holds the text before the cursor, slot 1 the text after
     * it.
     */
    public String[] cursorContent = new String[]{"", ""};   //用来临时存储edittext一分为二的内容
    /**
     * Set while two text boxes are being merged, so afterTextChanged does not write into
     * saveEditPosition while the list and children are out of step.
     */
    private boolean isDeleting = false;                     //避免长按引起删除时，text监听引起保存的bug

    /**
     * isItemClick decides whether text boxes accept input and whether attachments get the
     * long-press delete dialog.
     */
    public HomeworkViewAdapter(Activity context, ScrollView mScrollView, HomeworkGroupLayout mGroupLayout, List<HomeworkContentItem> mHomeworkContent, boolean isItemClick) {
        this.context = context;
        this.mScrollView = mScrollView;
        this.mGroupLayout = mGroupLayout;
        this.mlInflater = LayoutInflater.from(context);
        this.mHomeworkContent = mHomeworkContent;
        this.isEdit = isItemClick;
        this.mEditInput = null;
        // A non-empty list shows the loading dialog and starts the build at 0; getView may return
        // early, so later views can be added after the constructor has returned.
        if (mHomeworkContent.size() > 0) {
            DialogUtils.loading(context);
            saveEditPosition = mHomeworkContent.size() - 1;
            isInit = true;
            getView(0);
        } else {
            saveEditPosition = -1;
            isInit = false;
        }
    }

    /**
     * 获取当前position的输入类型
     *
     * @param position
     * @return 输入类型
     */
    private int getItemViewType(int position) {
        // Looks up the item by index with no bounds check, so callers must pass a valid position.
        return mHomeworkContent.get(position).getInputType();
    }

    /**
     * 显示读取文件显示信息
     *
     * @param position
     */
    public void getView(int position) {
        // Each pass adds one child in list order; pictures and voice clips whose files are
        // missing, papers and courses hand off to an async step that resumes at i + 1.
        for (int i = position; i < mHomeworkContent.size(); i++) {
            View mView = null;
            switch (getItemViewType(i)) {
                case TYPE_TEXT_INPUT:
                    mView = getInputView(i);
                    break;
                case TYPE_PICTURE_INPUT:
                    // Reuses the cached local file for the server path when it exists. Example:
                    // for [text, picture not cached, text], the first text is added, a download
                    // starts and the loop returns; the callback adds the picture and calls
                    // getView(2), which adds the last text box.
                    File pic = new File(HttpUtil.getPicPath(mHomeworkContent.get(i).getPicUrlForServer()));
                    if (pic.exists()) {
                        mHomeworkContent.get(i).setInputContent(pic.getAbsolutePath());
                        mView = getImageView(i);
                    } else {
                        download(i, 1);
                        return;
                    }
                    break;
                case TYPE_VOICE_INPUT:
                    File voice = new File(HttpUtil.getVoicePath(mHomeworkContent.get(i).getVoiceUrlForServer()));
                    if (voice.exists()) {
                        mHomeworkContent.get(i).setInputContent(voice.getAbsolutePath());
                        mView = getVoiceView(i);
                    } else {
                        download(i, 2);
                        return;
                    }
                    break;
                // Paper and course items always go through their fetch methods, which add the view
                // themselves and continue the walk.
                case TYPE_PAGER_INPUT:
                    getPagerDetail(i);
                    return;
                case TYPE_COURSE_INPUT:
                    getCourseDetail(i);
                    return;
            }
            mGroupLayout.addView(mView);
        }
        // Reached only when the loop runs to the end without an early return, so the dialog closes
        // and isInit clears only after the last item.
        DialogUtils.dismissLoading();
        isInit = false;
    }

    /**
     * 下载图片或语音
     *
     * @param type
     */
    private void download(final int position, final int type) {
        // type 1 fetches the picture and type 2 the voice file; the result is the local path, or
        // null when cancelled, offline or the download gives nothing.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                if (!isCancelled() && UIUtils.isNetworkAvailable()) {
                    switch (type) {
                        case 1:
                            return HttpUtil.downloadFromServer(mHomeworkContent.get(position).getPicUrlForServer(), 1);
                        case 2:
                            return HttpUtil.downloadFromServer(mHomeworkContent.get(position).getVoiceUrlForServer(), 2);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // On failure the item keeps its old content and the view is still built, so
                // getImageView shows the placeholder and the walk still moves on to position + 1.
                switch (type) {
                    case 1:
                        if (!TextUtils.isEmpty(result)) {
                            mHomeworkContent.get(position).setInputContent(result);
                        } else {
                            AppLog.e(TAG, "PIC_InputContent = " + mHomeworkContent.get(position).getInputContent());
                        }
                        View picView = getImageView(position);
                        mGroupLayout.addView(picView);
                        getView(position + 1);
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(result)) {
                            mHomeworkContent.get(position).setInputContent(result);
                        } else {
                            AppLog.e(TAG, "VOICE_InputContent = " + mHomeworkContent.get(position).getInputContent());
                        }
                        View voiceView = getVoiceView(position);
                        mGroupLayout.addView(voiceView);
                        getView(position + 1);
                        break;
                }
            }
        }.execute();
    }

    /**
     * 申请试卷名称
     *
     * @param position
     */
    private void getPagerDetail(final int position) {
        // An id of 0 means there is nothing to look up, so the card is built at once with whatever
        // name is already stored.
        if (mHomeworkContent.get(position).getExamPagerId() != 0) {
            final String url = UrlHelper.getExamPaperDetail(mHomeworkContent.get(position).getExamPagerId());
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    if (!isCancelled() && UIUtils.isNetworkAvailable()) {
                        return HttpHelper.doCookieGet(context, url);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            // Expects a body such as {"success": true, "result": {"name": ...}}.
                            // Any parse error is printed, and the card is still added with the
                            // stored name.
                            JSONObject object = new JSONObject(result);
                            boolean success = object.optBoolean("success");
                            JSONObject jsonObject = object.optJSONObject("result");
                            if (success) {
                                if (!TextUtils.isEmpty(jsonObject.optString("name"))) {
                                    mHomeworkContent.get(position).setExamPaperName(jsonObject.optString("name"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    View pagerView = getPagerView(position);
                    mGroupLayout.addView(pagerView);
                    getView(position + 1);
                }
            }.execute();
        } else {
            mGroupLayout.addView(getPagerView(position));
            getView(position + 1);
        }
    }

    /**
     * 请求网络课程详情图片
     *
     * @param position
     */
    private void getCourseDetail(final int position) {
        if (!TextUtils.isEmpty(mHomeworkContent.get(position).getCourseId())) {
            // The course id is stored as a string and parsed here, so it must hold an integer or
            // parseInt throws before any task starts.
            final String url = UrlHelper.getCourseDetail(Integer.parseInt(mHomeworkContent.get(position).getCourseId()));
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    if (!isCancelled() && UIUtils.isNetworkAvailable()) {
                        return HttpHelper.doCookieGet(context, url);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            boolean success = object.optBoolean("success");
                            if (success) {
                                // Reads overviewInfo.largeCoursePhoto; getJSONObject throws when
                                // overviewInfo is absent, which the catch below absorbs before the
                                // card is built without a photo.
                                if (!TextUtils.isEmpty(object.getJSONObject("overviewInfo").optString("largeCoursePhoto"))) {
                                    mHomeworkContent.get(position).setCoursePhotoUrl(object.getJSONObject("overviewInfo").optString("largeCoursePhoto"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    View courseView = getCourseView(position);
                    mGroupLayout.addView(courseView);
                    getView(position + 1);
                }
            }.execute();
        } else {
            mGroupLayout.addView(getCourseView(position));
            getView(position + 1);
        }
    }

    /**
     * 获取EditText输入框布局
     *
     * @param position
     * @return
     */
    public View getInputView(final int position) {
        // mEditInput is replaced by each new box, so after a build it points at the last text box
        // created until a focus change reassigns it.
        mEditInput = (HomeworkEditText) mlInflater.inflate(R.layout.homework_edittext, mGroupLayout, false);
        mEditInput.setFocusable(isEdit);
        mEditInput.setClickable(isEdit);
        mEditInput.setEnabled(isEdit);
        // A position past the list end shows an error toast and closes the activity.
        if (mHomeworkContent.size() > position) {
            mEditInput.setText(mHomeworkContent.get(position).getInputContent());
        } else {
            ToastUtils.makeText(context, "不好意思，出现异常！请尝试重新打开该作业", Toast.LENGTH_SHORT);
            context.finish();
        }
        mEditInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on a backspace press when the box is empty or the cursor sits at 0 and
                // the box is not the first item. Example: [text0, picture1, text2] with focus on
                // text2 removes item 2 and the picture, appends text2's post-cursor text to text0,
                // drops the old text2 child and focuses text0 at its end.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    if ((TextUtils.isEmpty(mEditInput.getText().toString()) || cursorIndex == 0) && saveEditPosition > 0) {
                        if (saveEditPosition > 1 && getItemViewType(saveEditPosition - 2) == TYPE_TEXT_INPUT) {
                            mHomeworkContent.remove(saveEditPosition);     //删除文本，删除后一个输入框
                            isDeleting = true;
                        }
                        // An attachment just before the focused box is removed from both the list
                        // and the layout.
                        if (getItemViewType(saveEditPosition - 1) != TYPE_TEXT_INPUT) {
                            mHomeworkContent.remove(saveEditPosition - 1);
                            mGroupLayout.removeViewAt(saveEditPosition - 1);
                        }
                        if (isDeleting) {
                            // cursorContent holds the split captured by the last saveEditContent
                            // call, so only text that lay after the cursor is carried into the
                            // previous box.
                            if (cursorContent != null && cursorContent.length > 0) {
                                HomeworkEditText prioEdit = (HomeworkEditText) mGroupLayout.getChildAt(saveEditPosition - 2);
                                if (cursorContent[0].equals("") && !cursorContent[1].equals("")) {
                                    Editable editable = prioEdit.getText();
                                    editable.insert(editable.length(), cursorContent[1]);
                                    mHomeworkContent.get(saveEditPosition - 2).setInputContent(editable.toString());
                                }
                                // After the attachment child was removed, the old focused box now
                                // sits at saveEditPosition - 1.
                                mGroupLayout.removeViewAt(saveEditPosition - 1);
                                AppLog.d(TAG, "saveEditPosition = " + saveEditPosition);
                                if (prioEdit != null) {
                                    requestFocusEdit(prioEdit, false, prioEdit.length());
                                }
                            }
                            isDeleting = false;
                        } else {
                            // With no merge, removing the attachment moves the focused box up one
                            // index.
                            saveEditPosition--;
                        }
                    }
                }
                // Returning false lets the EditText still handle the delete key itself.
                return false;
            }
        });
        mEditInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isDeleting) {
                    // Writes to the recorded focus index rather than this box's build position,
                    // because earlier inserts or deletions may have shifted it.
                    mHomeworkContent.get(saveEditPosition).setInputContent(s.toString());
                }
            }
        });
        mEditInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //新位置触发点出现新光标，记录新光标信息
                cursorIndex = ((HomeworkEditText) v).getSelectionStart();
                saveEditPosition = mGroupLayout.indexOfChild(v);
                if (hasFocus) {     //记录光标点击位置
                    mEditInput = (HomeworkEditText) v;
                    // Only a gaining box becomes mEditInput and has its text split at the cursor.
                    saveEditContent();
                }
            }
        });
        mEditInput.setCursorIndexListener(new HomeworkEditText.onCursorIndexListener() {
            @Override
            public void updateCursorIndex(int index) {
                //同一位置点击内部，更新光标位置
                cursorIndex = index;
                // Taps inside an already focused box report the new cursor here, and the split is
                // recomputed.
                saveEditContent();
            }
        });
        // The first text box built takes the focus index when none has been recorded yet.
        if (saveEditPosition == -1) {     //尚未记录可编辑位置时，使用当前输入框位置
            saveEditPosition = position;
        }
        return mEditInput;
    }

    /**
     * 获取ImageView图片布局
     *
     * @param position
     * @return
     */
    public View getImageView(final int position) {
        final View mView = mlInflater.inflate(R.layout.homework_picture, mGroupLayout, false);
        final ImageView imageView = (ImageView) mView.findViewById(R.id.img_input);
        final TextView textView = (TextView) mView.findViewById(R.id.error_tip);
        // Needs a non-empty content path that exists as a local file; otherwise the placeholder
        // background is used and no upload or retry click is wired.
        if (mHomeworkContent.size() > position && !TextUtils.isEmpty(mHomeworkContent.get(position).getInputContent()) && new File(mHomeworkContent.get(position).getInputContent()).exists()) {
            if (!mHomeworkContent.get(position).getInputContent().startsWith("http://") && !mHomeworkContent.get(position).getInputContent().startsWith("https://")) {
                // MyTransformation scales the loaded bitmap to the content width while keeping its
                // aspect ratio.
                Glide.with(context).load(new File(mHomeworkContent.get(position).getInputContent())).transform(new MyTransformation(context)).placeholder(R.drawable.pic_homework).error(R.drawable.pic_homework).into(imageView);
            } else {
                Glide.with(context).load(mHomeworkContent.get(position).getInputContent()).transform(new MyTransformation(context)).placeholder(R.drawable.pic_homework).error(R.drawable.pic_homework).into(imageView);
            }
            //此时图片上传状态为未上传 或 上传失败，才上传新图片
            if(mHomeworkContent.get(position).getSubmitState() == 0 || mHomeworkContent.get(position).getSubmitState() == 3) {
                upload(mHomeworkContent.get(position).getInputContent(), 1, mView, position, imageView, textView);
            }
            // Outside the initial build, scrolls down by the line height before this item so the
            // new attachment comes into view; the size checks keep get(position - 1) in range.
            if (!isInit && mGroupLayout.getmLineHeight().size() > 0 && position > 0 && mGroupLayout.getmLineHeight().size() > position) {
                mScrollView.scrollBy(0, mGroupLayout.getmLineHeight().get(position - 1));
            }
            mView.setOnClickListener(new View.OnClickListener() {      //当上传失败，点击重新上传
                @Override
                public void onClick(View v) {
                    ImageView imageView = (ImageView) v.findViewById(R.id.img_input);
                    TextView textView = (TextView) v.findViewById(R.id.error_tip);
                    // The error tip is visible only after a failed upload, so a tap here is a
                    // retry; the path comes from the current child index because deletions may
                    // have shifted it.
                    if (textView.getVisibility() == View.VISIBLE) {
                        textView.setVisibility(View.GONE);
                        upload(mHomeworkContent.get(mGroupLayout.indexOfChild(v)).getInputContent(), 1, v, position, imageView, textView);
                    }
                }
            });
        } else {
            imageView.setBackgroundResource(R.drawable.pic_homework);
        }
        setLongClickDelete(mView, context.getString(R.string.picture));
        return mView;
    }

    /**
     * 获取语音布局
     *
     * @param position
     * @return
     */
    public View getVoiceView(final int position) {
        final View mView = mlInflater.inflate(R.layout.homework_voice, mGroupLayout, false);
        final TextView textTime = (TextView) mView.findViewById(R.id.voice_time);
        final ImageView voiceView = (ImageView) mView.findViewById(R.id.voice_shadow);
        final TextView textView = (TextView) mView.findViewById(R.id.error_tip);
        if (mHomeworkContent.size() > position) {
            // Example: a voice time of 75 shows as 1'15" and 42 shows as 42".
            if (mHomeworkContent.get(position).getVoiceTime() >= 60) {
                textTime.setText(mHomeworkContent.get(position).getVoiceTime() / 60 + "'" + (mHomeworkContent.get(position).getVoiceTime()) % 60 + "\"");
            } else {
                textTime.setText(mHomeworkContent.get(position).getVoiceTime() + "\"");
            }
            // Same upload rule as pictures, and an empty path skips it.
            if ((mHomeworkContent.get(position).getSubmitState() == 0 || mHomeworkContent.get(position).getSubmitState() == 3) && !TextUtils.isEmpty(mHomeworkContent.get(position).getInputContent())) {
                upload(mHomeworkContent.get(position).getInputContent(), 2, mView, position, voiceView, textView);
            }
        }
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputed at click time because the build position can be stale after
                // deletions.
                final int position = mGroupLayout.indexOfChild(v);
                final ImageView voiceView = (ImageView) v.findViewById(R.id.voice_shadow);
                final TextView textView = (TextView) v.findViewById(R.id.error_tip);
                final ImageView mVoicePic = (ImageView) v.findViewById(R.id.voice_pic);
                if (!TextUtils.isEmpty(mHomeworkContent.get(position).getInputContent())) {
                    // A visible error tip turns the tap into an upload retry instead of playback.
                    if (textView.getVisibility() == View.VISIBLE) {
                        textView.setVisibility(View.GONE);
                        upload(mHomeworkContent.get(mGroupLayout.indexOfChild(v)).getInputContent(), 2, v, position, voiceView, textView);
                    } else if (new File(mHomeworkContent.get(position).getInputContent()).exists()) {
                        // The play animation starts first; the pause branch then swaps the
                        // background back to the idle drawable, which drops the animation.
                        mVoicePic.setBackgroundResource(R.drawable.anim_play_audio);
                        AnimationDrawable animation = (AnimationDrawable) mVoicePic.getBackground();
                        animation.start();

                        // Tapping the playing clip pauses it; tapping another clip while one plays
                        // pauses that one, resets its icon and plays the new one; with nothing
                        // playing the clip just plays. Completion clears the tracking fields in
                        // each case.
                        if (MediaManager.getInstance().isPlaying()) {
                            if (saveVoicePosition == position) {
                                saveVoicePosition = -1;
                                voicePic = null;
                                MediaManager.getInstance().pause();
                                mVoicePic.setBackgroundResource(R.drawable.homework_voice_pic);
                            } else {
                                MediaManager.getInstance().pause();
                                voicePic.setBackgroundResource(R.drawable.homework_voice_pic);
                                saveVoicePosition = position;
                                voicePic = mVoicePic;
                                MediaManager.getInstance().playSound(mHomeworkContent.get(position).getInputContent(), new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        saveVoicePosition = -1;
                                        voicePic = null;
                                        mVoicePic.setBackgroundResource(R.drawable.homework_voice_pic);
                                    }
                                });
                            }
                        } else {
                            saveVoicePosition = position;
                            voicePic = mVoicePic;
                            MediaManager.getInstance().playSound(mHomeworkContent.get(position).getInputContent(), new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    saveVoicePosition = -1;
                                    voicePic = null;
                                    mVoicePic.setBackgroundResource(R.drawable.homework_voice_pic);
                                }
                            });
                        }
                    } else {
                        ToastUtils.makeText(context, "本地音频文件可能已被删除，请尝试重新打开作业播放", Toast.LENGTH_LONG);
                    }
                } else {
                    ToastUtils.makeText(context, "无法播放该音频，请尝试重新打开作业播放", Toast.LENGTH_LONG);
                }
            }
        });
        // Same scroll rule as for pictures.
        if (!isInit && mGroupLayout.getmLineHeight().size() > 0 && position > 0 && mGroupLayout.getmLineHeight().size() > position) {
            mScrollView.scrollBy(0, mGroupLayout.getmLineHeight().get(position - 1));
        }
        setLongClickDelete(mView, context.getString(R.string.voice));
        return mView;
    }

    /**
     * 获取试卷文本布局
     *
     * @param position
     * @return
     */
    public View getPagerView(final int position) {
        final View mView = mlInflater.inflate(R.layout.homework_pager, mGroupLayout, false);
        final TextView pagerView = (TextView) mView.findViewById(R.id.pager_title);
        if (mHomeworkContent.size() > position) {
            ImageSpan imgSpan = new ImageSpan(context, R.drawable.homework_pager_text);
            String spanText;
            int color;
            int paperType = mHomeworkContent.get(position).getExamPaperType();
            // Type 1 gets the practice tag and colour; any other value is treated as an exam.
            if (paperType == 1) {
                spanText = "[练习]";
                color = context.getResources().getColor(R.color.exercise_tag);
            } else {
                spanText = "[考试]";
                color = context.getResources().getColor(R.color.exam_tag);
            }
            // In "P [tag] name", index 0 is replaced by the paper icon and indices 2 to 5 cover
            // the four-character bracketed tag that gets the colour.
            SpannableString spanString = new SpannableString("P " + spanText + " " + mHomeworkContent.get(position).getExamPaperName());
            spanString.setSpan(imgSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(color), 2, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            pagerView.setText(spanString);
        }
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExamDetailsActivity.class);
                // The paper id is sent as a string, and both extras are read from the item at the
                // card's current index.
                intent.putExtra("paperId", "" + mHomeworkContent.get(mGroupLayout.indexOfChild(v)).getExamPagerId());
                intent.putExtra(ConstantUtils.examPaperType, mHomeworkContent.get(mGroupLayout.indexOfChild(v)).getExamPaperType());
                context.startActivity(intent);
            }
        });
        if (!isInit && mGroupLayout.getmLineHeight().size() > 0 && position > 0 && mGroupLayout.getmLineHeight().size() > position) {
            mScrollView.scrollBy(0, mGroupLayout.getmLineHeight().get(position - 1));
        }
        setLongClickDelete(mView, context.getString(R.string.pager));
        return mView;
    }

    /**
     * 获取课程布局
     *
     * @param position
     * @return
     */
    public View getCourseView(final int position) {
        final View mView = mlInflater.inflate(R.layout.homework_course, mGroupLayout, false);
        ImageView photoView = (ImageView) mView.findViewById(R.id.course_bg);
        ImageView playView = (ImageView) mView.findViewById(R.id.course_play);
        // A photo URL appears only after getCourseDetail has filled it; without one the
        // placeholder is used.
        if (mHomeworkContent.size() > position && !TextUtils.isEmpty(mHomeworkContent.get(position).getCoursePhotoUrl())) {
            Glide.with(context).load(mHomeworkContent.get(position).getCoursePhotoUrl()).transform(new MyTransformation(context)).placeholder(R.drawable.pic_homework).error(R.drawable.pic_homework).into(photoView);
        } else {
            photoView.setBackgroundResource(R.drawable.pic_homework);
        }
        // One listener serves both the photo and the play button; it indexes through mView because
        // the clicked view is a descendant, not the row itself.
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CourseDetailActivity.class);
                intent.putExtra("course_id", mHomeworkContent.get(mGroupLayout.indexOfChild(mView)).getCourseId());
                context.startActivity(intent);
            }
        };
        photoView.setOnClickListener(mOnClickListener);
        playView.setOnClickListener(mOnClickListener);
        // Same scroll rule as the other attachments.
        if (!isInit && mGroupLayout.getmLineHeight().size() > 0 && position > 0 && mGroupLayout.getmLineHeight().size() > position) {
            mScrollView.scrollBy(0, mGroupLayout.getmLineHeight().get(position - 1));
        }
        setLongClickDelete(mView, context.getString(R.string.course));
        return mView;
    }

    /**
     * type 1 is a picture and 2 a voice clip; view is the attachment row, used to find its current
     * index, and position is the fallback when the row is no longer in the layout.
     */
    private void upload(final String filePath, final int type, final View view, final int position, final ImageView imageView, final TextView textView) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                // Marks the item as in progress before the request so a rebuild of its view does
                // not start a second upload.
                if (mGroupLayout.indexOfChild(view) == -1){     //-1，位置已发生变化
                    mHomeworkContent.get(position).setSubmitState(1);
                } else {
                    mHomeworkContent.get(mGroupLayout.indexOfChild(view)).setSubmitState(1);
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                if (!isCancelled()) {
                    try {
                        File file = new File(filePath);
                        // The server name comes from getUser; success needs a JSON reply with a
                        // non-empty file_path, and any exception or missing field gives null.
                        String mResult = UploadUtil.uploadFile(context, file, "files", HttpUtil.UPLOAD_PATH + "?user=" + getUser(new File(filePath).getAbsolutePath()));
                        if (mResult != null) {
                            JSONObject jsonObject = new JSONObject(mResult);
                            if (jsonObject.has("file_path")) {
                                String fileName = jsonObject.optString("file_path");
                                if (!TextUtils.isEmpty(fileName)) {
                                    return fileName;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Resolves the item again after the request, because deletions during the upload
                // can shift its index.
                int saveIndex;
                if (mGroupLayout.indexOfChild(view) == -1){     //-1，位置已发生变化
                    saveIndex = position;
                } else {
                    saveIndex = mGroupLayout.indexOfChild(view);
                }
                try {
                    switch (type) {
                        case 1:
                            // On success the state becomes 2, the server path is stored, and the
                            // local file is moved to the cache path for that server name, or
                            // deleted if the rename fails.
                            if (!TextUtils.isEmpty(result)) {
                                HomeworkContentItem item = mHomeworkContent.get(saveIndex);
                                item.setSubmitState(2); //设置状态为上传结束
                                item.setPicUrlForServer(result);
                                File oldFile = new File(item.getInputContent());
                                if (oldFile.exists()) {        //上传成功，重命名
                                    File newFile = new File(HttpUtil.getPicPath(result));
                                    if (!oldFile.renameTo(newFile)) {
                                        oldFile.delete();
                                    }
                                }
                                // Success restores full opacity and hides the tip; failure dims
                                // the image to 0.6 and shows the tip, which enables the
                                // tap-to-retry handler.
                                ViewHelper.setAlpha(imageView, 1.0f);
                                textView.setVisibility(View.GONE);
                            } else {
                                mHomeworkContent.get(saveIndex).setSubmitState(3);
                                ViewHelper.setAlpha(imageView, 0.6f);
                                textView.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 2:
                            if (!TextUtils.isEmpty(result)) {
                                HomeworkContentItem item = mHomeworkContent.get(saveIndex);
                                item.setSubmitState(2); //设置状态为上传结束
                                item.setVoiceUrlForServer(result);
                                File oldFile = new File(item.getInputContent());
                                if (oldFile.exists()) {        //上传成功，重命名
                                    File newFile = new File(HttpUtil.getVoicePath(result));
                                    // Voice content is repointed only when the rename succeeds, so
                                    // playback keeps finding the file.
                                    if (oldFile.renameTo(newFile)) {
                                        item.setInputContent(newFile.getAbsolutePath());
                                    }
                                }
                                // For voice, imageView is the shadow overlay: hidden on success,
                                // shown with the tip on failure.
                                imageView.setVisibility(View.GONE);
                                textView.setVisibility(View.GONE);
                            } else {
                                mHomeworkContent.get(saveIndex).setSubmitState(3);
                                imageView.setVisibility(View.VISIBLE);
                                textView.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                } catch (Exception e){
                    // Reached when, for example, saveIndex no longer fits the list; the item is
                    // marked failed only if the index is still valid, and the failure look is
                    // shown either way.
                    e.getStackTrace();
                    if (saveIndex < mHomeworkContent.size()) {
                        mHomeworkContent.get(saveIndex).setSubmitState(3);
                    }
                    switch (type) {
                        case 1:
                            ViewHelper.setAlpha(imageView, 0.6f);
                            textView.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            imageView.setVisibility(View.VISIBLE);
                            textView.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }.execute();
    }

    /**
     * 获取user名称
     *
     * @param filePath
     * @return
     */
    private String getUser(String filePath) {
        // Takes the last five characters of the path's MD5 hex. Example: account 42 and a hash
        // ending in ab12f give 42_ab12f.jpg, or 42_ab12f.amr when the path contains .amr.
        String endStr = UIUtils.get32MD5(filePath);
        endStr = endStr.substring(endStr.length() - 5, endStr.length());
        if (filePath.contains(".amr")) {
            return String.valueOf(IM.getInstance().userInfo.accountId) + "_" + endStr + ".amr";
        } else {
            return String.valueOf(IM.getInstance().userInfo.accountId) + "_" + endStr + ".jpg";
        }
    }

    /**
     * cursor must lie within the box's text length; requestFocus fires the focus listener, which
     * updates saveEditPosition, and isAppare also opens the soft keyboard.
     */
    public void requestFocusEdit(final HomeworkEditText editText, boolean isAppare, final int cursor) {
        if (editText != null) {
            editText.requestFocus();
            editText.setSelection(cursor);
            if (isAppare) {
                UIUtils.showSoftInput(context);
            }
        }
    }

    /**
     * 长按删除附件
     *
     * @param mView
     * @param typeName
     */
    private void setLongClickDelete(final View mView, final String typeName) {
        // Read-only replies get no delete dialog.
        if (isEdit) {
            mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Index taken at press time; the dialog's delete handler uses it, so the list
                    // must not change while the dialog is open.
                    final int position = mGroupLayout.indexOfChild(v);
                    final DialogUtils dialogUtils = new DialogUtils(context, R.style.dialog_user);
                    dialogUtils.setDialog_text("确认删除该" + typeName + "吗？");
                    dialogUtils.setDialog_ok("删除");
                    dialogUtils.setDialog_cancel("取消");
                    dialogUtils.setOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the attachment sits between two text boxes, the next box's text
                            // is appended to the previous one and the next entry is dropped.
                            // Example: [ab, picture, cd] with the picture deleted leaves one entry
                            // reading abcd.
                            if (mHomeworkContent.size() > 2 && getItemViewType(position + 1) == TYPE_TEXT_INPUT) {
                                if (getItemViewType(position - 1) == TYPE_TEXT_INPUT) {
                                    mHomeworkContent.get(position - 1).setInputContent(mHomeworkContent.get(position - 1).getInputContent() + mHomeworkContent.get(position + 1).getInputContent());
                                    mHomeworkContent.get(position + 1).setInputContent("");
                                    mHomeworkContent.remove(position + 1);
                                    isDeleting = true;
                                }
                            }
                            mHomeworkContent.remove(position);
                            mGroupLayout.removeViewAt(position);
                            if (isDeleting) {     //合并A、B文本
                                HomeworkEditText prioEdit = (HomeworkEditText) mGroupLayout.getChildAt(position - 1);
                                // setText runs with isDeleting set, so afterTextChanged does not
                                // save the merged text into a stale focus index.
                                prioEdit.setText(mHomeworkContent.get(position - 1).getInputContent());
                                mGroupLayout.removeViewAt(position);
                                // Two entries before the focused box were removed, so its index
                                // drops by two.
                                if (position < saveEditPosition) {
                                    saveEditPosition -= 2;
                                }
                                isDeleting = false;
                            } else {
                                // One entry before the focused box was removed, so its index drops
                                // by one.
                                if (position < saveEditPosition) {     //集合是否后移一位
                                    saveEditPosition--;
                                }
                            }
                            // Refocuses the recorded box with the cursor at its end, when that
                            // child is a text box.
                            if (mGroupLayout.getChildAt(saveEditPosition) instanceof HomeworkEditText) {
                                requestFocusEdit((HomeworkEditText) mGroupLayout.getChildAt(saveEditPosition), false, mHomeworkContent.get(saveEditPosition).getInputContent().length());
                            }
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
            });
        }
    }

    /**
     * 保存键盘点击位置信息
     * 同时，返回当前点击edittext中光标位置
     */
    public int saveEditContent() {
        // Returns 0 for empty text, 1 for cursor at start, 2 for cursor at end, 3 otherwise.
        // Example: "hello" with cursor 2 stores "he" and "llo" and returns 3; a cursor beyond the
        // length is logged and treated as at end, still returning 3.
        String str = mEditInput.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            if (cursorIndex == 0) {
                cursorContent[0] = "";
                cursorContent[1] = str;
                return 1;
            } else if (cursorIndex == str.length()) {
                cursorContent[0] = str;
                cursorContent[1] = "";
                return 2;
            } else {
                if (cursorIndex < str.length()) {
                    cursorContent[0] = str.substring(0, cursorIndex);
                    cursorContent[1] = str.substring(cursorIndex, str.length());
                } else {
                    AppLog.d(TAG, "error ---- Exception" + "cursorIndex = " + cursorIndex + "text = " + str);
                    cursorContent[0] = str;
                    cursorContent[1] = "";
                }
                return 3;
            }
        } else {
            cursorContent[0] = "";
            cursorContent[1] = "";
            return 0;
        }
    }

    /**
     * Scales each loaded bitmap to the screen width minus the dp100 dimension and keeps the aspect
     * ratio. Example: a 1080-pixel screen with a 300-pixel inset gives 780, so a 1560x1040 image
     * becomes 780x520; a bitmap already that wide, or a null scale result, returns the original.
     */
    private class MyTransformation extends BitmapTransformation {

        MyTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = toTransform.getWidth();     //原图大小
            int height = toTransform.getHeight();
            int screenWidth = dm.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.dp100);
            if (width != screenWidth) {
                Bitmap bitmap = Bitmap.createScaledBitmap(toTransform, screenWidth, (int) (screenWidth / (double) width * height), true);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            return toTransform;
        }

        @Override
        public String getId() {
            // Constant id that identifies this transformation in Glide's cache keys.
            return "homework";
        }
    }
}
