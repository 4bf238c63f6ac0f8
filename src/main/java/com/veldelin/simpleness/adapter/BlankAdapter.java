/*
 * Backs a list of answer slots for fill-in-the-blank and open-answer questions, holding one answer
 * string per slot in blankAnswer and mirroring edits into the shared AppContext. The constructor
 * seeds blankAnswer from the answers AppContext stores under the pager position. getView then
 * shows each slot as an editable field, as a read-only HTML view in analysis mode, or as a picture
 * when the stored answer names a photo. Typing and deleting a photo rewrite blankAnswer and copy
 * the whole array into AppContext.answer and this page's record. Taking a photo only starts
 * TakePhoteActivity through the fragment, leaving the target path in fileName; a single space
 * marks an empty slot throughout.
 */
package com.veldelin.simpleness.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.TakePhoteActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.exercise.fragment.BlankFragment;
import com.veldelin.simpleness.utils.CameraUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.view.HtmlTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.im.ui.PicActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class BlankAdapter extends BaseAdapter {

    /**
     * Fragment used to request the camera permission and to start the camera activity, so both
     * results arrive at that fragment rather than at its activity.
     */
    private Fragment fragment;
    private Context context;
    private LayoutInflater mInflater;
    private List<AnswerSlot> answerSlotList;
    /**
     * One answer per slot, indexed like answerSlotList. An entry is typed text, a key into
     * AppContext.pictureQuestion, a photo path, an http(s) URL, or a single space meaning empty.
     * It is public, so other code can read or replace entries directly.
     */
    public String[] blankAnswer;
    private AppContext appContext;
    /**
     * Full path of the photo file picked by the last opCamera call; null until the camera has been
     * opened once.
     */
    public String fileName = null;
    // The slot whose camera waits for the permission answer.
    public int cameraPosition = 0;
    /**
     * Request code sent with the camera permission request, so the fragment can tell this answer
     * apart from others.
     */
    public static int REQUEST_PERMISSION_CAMERA_CODE = 0X5;
    private int adapterType;
    /**
     * Pager page of this question; its decimal string is the key into AppContext.answerQuestion.
     */
    private int pagerPosition;
    /**
     * Values for adapterType: blank slots are numbered and short, while qa slots are tall,
     * unnumbered and restore only the first stored answer.
     */
    public static final int blankAdapterType = 0X1;
    public static final int qaAdapterType = 0X2;

    public BlankAdapter(Fragment fragment, Context context, List<AnswerSlot> answerSlotList, int adapterType, int pagerPosition) {
        appContext = (AppContext) context.getApplicationContext();
        this.fragment = fragment;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.answerSlotList = answerSlotList;
        this.adapterType = adapterType;
        this.pagerPosition = pagerPosition;
        // Sized to the slot count before filling, so stored answers beyond it are dropped.
        // Example: 3 slots and stored [a, b, c, d] give [a, b, c]; stored [a] gives [a, null,
        // null], and getView turns those nulls into a single space when it first shows the slots.
        this.blankAnswer = new String[answerSlotList.size()];
        //考试或测验显示本地答题记录
        if (appContext.answerQuestion.get(pagerPosition + "") != null) {
            if (appContext.answerQuestion.get(pagerPosition + "").answer.size() > 0) {
                if (adapterType == qaAdapterType) {
                    blankAnswer[0] = appContext.answerQuestion.get(pagerPosition + "").answer.get(0);
                } else {
                    for (int k = 0; k < appContext.answerQuestion.get(pagerPosition + "").answer.size(); k++) {
                        if (blankAnswer.length > k) {
                            blankAnswer[k] = appContext.answerQuestion.get(pagerPosition + "").answer.get(k);
                        }
                    }
                }
            }
        } else {
            // With no stored record, every slot starts as a single space, the empty marker that
            // getView does not write into the views. A record with an empty answer list leaves the
            // slots null instead.
            for (int i = 0; i < blankAnswer.length; i++) {
                blankAnswer[i] = " ";
            }
        }
    }

    @Override
    public int getCount() {
        return answerSlotList.size();
    }

    @Override
    public Object getItem(int i) {
        return answerSlotList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call instead of reusing view, so the TextWatcher and
        // click listeners added below belong to this row only and cannot pile up on a recycled
        // one.
        view = mInflater.inflate(R.layout.exercise_blank_list_option, viewGroup, false);
        final TextView txtNumber = view.findViewById(R.id.txt_number);
        final EditText edt_blank_answer = view.findViewById(R.id.edt_blank_answer);
        final HtmlTextView htmlBlankAnswer = view.findViewById(R.id.txt_blank_answer);
        final ImageView img_answer = view.findViewById(R.id.img_answer);
        final ImageView img_delete_answer = view.findViewById(R.id.img_delete_answer);
        final ImageView img_take_photo = view.findViewById(R.id.img_take_photo);
        if (adapterType == blankAdapterType) {
            //填空题需要题号
            edt_blank_answer.setMinHeight(context.getResources().getDimensionPixelSize(R.dimen.dp100));
            edt_blank_answer.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp78), context.getResources().getDimensionPixelSize(R.dimen.dp30),
                    context.getResources().getDimensionPixelSize(R.dimen.dp74), 0);
            htmlBlankAnswer.setMinHeight(context.getResources().getDimensionPixelSize(R.dimen.dp100));
            htmlBlankAnswer.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp78), context.getResources().getDimensionPixelSize(R.dimen.dp30),
                    context.getResources().getDimensionPixelSize(R.dimen.dp74), 0);
            // Shows the 1-based slot number, so position 0 reads 1.
            txtNumber.setText((position + 1) + "");
        } else {
            //问答题没有题号
            txtNumber.setVisibility(View.GONE);
            edt_blank_answer.setMinHeight((int) context.getResources().getDimension(R.dimen.dp400));
            edt_blank_answer.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp24), context.getResources().getDimensionPixelSize(R.dimen.dp30),
                    context.getResources().getDimensionPixelSize(R.dimen.dp74), 0);
            htmlBlankAnswer.setMinHeight((int) context.getResources().getDimension(R.dimen.dp400));
            htmlBlankAnswer.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp24), context.getResources().getDimensionPixelSize(R.dimen.dp30),
                    context.getResources().getDimensionPixelSize(R.dimen.dp74), 0);

        }
        //解析
        boolean isShowAnalysis = false;
        // The per-question record's flag takes precedence; the global AppContext flag applies only
        // when this page has no record.
        if (appContext.answerQuestion.get(pagerPosition + "") != null) {
            isShowAnalysis = appContext.answerQuestion.get(pagerPosition + "").isShowAnalysis;
        } else {
            isShowAnalysis = appContext.isShowAnalysis;
        }
        // In analysis mode the photo and delete buttons stay as shown but ignore touches, so a
        // reviewed answer cannot be changed.
        if (isShowAnalysis) {
            img_delete_answer.setFocusable(false);
            img_delete_answer.setClickable(false);
            img_delete_answer.setEnabled(false);
            img_take_photo.setFocusable(false);
            img_take_photo.setClickable(false);
            img_take_photo.setEnabled(false);
        }
        //判断是图片还是文字
        if (blankAnswer != null && blankAnswer.length > position) {
            if (blankAnswer[position] != null) {
                // Image detection order: a pictureQuestion entry keyed by the answer gives a local
                // path. Otherwise an answer containing the slot id, an underscore and the
                // position, or starting with an http(s) scheme, is shown as a picture itself. This
                // is the suffix opCamera puts on photo names, so id 57 at position 1 matches 57_1.
                // Anything else is treated as text.
                if (appContext.pictureQuestion.get(blankAnswer[position]) != null) {
                    showAnswerImage(img_delete_answer, img_take_photo, edt_blank_answer, img_answer, appContext.pictureQuestion.get(blankAnswer[position]).path);
                } else if (blankAnswer[position].contains(answerSlotList.get(position).getId() + "_" + position) || blankAnswer[position].startsWith("http://") || blankAnswer[position].startsWith("https://")) {
                    showAnswerImage(img_delete_answer, img_take_photo, edt_blank_answer, img_answer, blankAnswer[position]);
                } else {
                    img_answer.setVisibility(View.GONE);
                    if (isShowAnalysis) {//解析
                        // The single-space empty marker is not rendered, so the view stays blank
                        // instead of showing a lone space.
                        if (!blankAnswer[position].equals(" ")) {
                            htmlBlankAnswer.setHtmlFromString(blankAnswer[position]);
                        }
                        htmlBlankAnswer.setVisibility(View.VISIBLE);
                        edt_blank_answer.setVisibility(View.GONE);
                    } else {
                        // The empty marker is not typed into the field, which keeps the field
                        // empty so its hint can show.
                        if (!blankAnswer[position].equals(" ")) {
                            edt_blank_answer.setText(blankAnswer[position]);
                        }
                        edt_blank_answer.setVisibility(View.VISIBLE);
                        htmlBlankAnswer.setVisibility(View.GONE);
                    }
                }
            } else {
                // Turns a null slot into the empty marker, so later lookups by this answer in
                // deletePicture get a string.
                blankAnswer[position] = " ";
            }
        }
        //输入结束后
        edt_blank_answer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                blankAnswer[position] = editable.toString();
                if (appContext.answer.size() > 0) {
                    appContext.answer.clear();
                }
                Collections.addAll(appContext.answer, blankAnswer);
                if (appContext.answerQuestion.get(pagerPosition + "") != null) {
                    appContext.answerQuestion.get(pagerPosition + "").answer.clear();
                    appContext.answerQuestion.get(pagerPosition + "").answer.addAll(appContext.answer);
                    appContext.answer.clear();
                }
            }
        });
        //照相
        img_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From Android 6.0 the runtime CAMERA permission decides: if it is missing, the
                // slot is remembered and the fragment asks; if granted, the camera opens at once.
                // Older versions probe the camera through CameraUtils and show a long toast when
                // it cannot be used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        cameraPosition = position;
                        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA_CODE);
                    } else {
                        opCamera(position);
                    }
                } else {
                    if (CameraUtils.isCameraCanUse())
                        opCamera(position);
                    else
                        ToastUtils.makeTip(context, "请打开相机权限", Toast.LENGTH_LONG);
                }
            }
        });
        //删除图片
        img_delete_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deletePicture resets the slot to a single space. The setText("") below then
                // fires this row's TextWatcher, which stores the empty string and syncs AppContext
                // again, so the slot ends as an empty string.
                deletePicture(position);
                edt_blank_answer.setVisibility(View.VISIBLE);
                img_answer.setVisibility(View.GONE);
                img_take_photo.setVisibility(View.VISIBLE);
                img_delete_answer.setVisibility(View.GONE);
                edt_blank_answer.setHint("填写答案");
                edt_blank_answer.setText("");
                System.gc();
            }
        });
        return view;
    }

    public void opCamera(int position) {
        // Timestamp with the hour as kk (1 to 24) and the minutes and seconds separated by dots.
        // The slot id and position appended after it make the name match the image check in
        // getView.
        String fileNameString = DateFormat.format("yyyyMMddkk.mm.ss", System.currentTimeMillis()).toString();
        fileName = getPhotopath(fileNameString, answerSlotList.get(position).getId(), position);

        Intent intent = new Intent(context, TakePhoteActivity.class);
        // The activity gets only the bare name, while fileName keeps the full path under the
        // external storage directory; both end in id_position.
        intent.putExtra("fileName", fileNameString + answerSlotList.get(position).getId() + "_" + position);
        // The result for PHOTORESOULT is delivered to the fragment's onActivityResult, not to this
        // adapter.
        fragment.startActivityForResult(intent, BlankFragment.PHOTORESOULT);
    }

    /**
     * Builds <external storage>/netschool/answerPic/<fileName><id>_<id_position> and creates the
     * directory if it is absent; the photo file itself is not created here.
     */
    private String getPhotopath(String fileName, String id, int id_position) {
        File sdCardDir;
        sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录
        String photoPath = sdCardDir.getPath() + "/netschool/" + "answerPic/" + fileName + id + "_" + id_position;
        File file = new File("" + sdCardDir.getPath() + "/netschool/" + "answerPic/");
        if (!file.exists())
            file.mkdirs();
        return photoPath;
    }

    /**
     * Switches a row to picture mode: the text input and camera button are hidden, and the hint
     * and text are cleared. getView calls this before attaching the TextWatcher, so clearing the
     * text does not change blankAnswer.
     */
    private void showAnswerImage(ImageView imageView_delete, ImageView imageView_take_photo, EditText edt_blank_answer, ImageView imageView_answer, final String path) {
        imageView_answer.setVisibility(View.VISIBLE);
        edt_blank_answer.setVisibility(View.GONE);
        imageView_take_photo.setVisibility(View.GONE);
        edt_blank_answer.setHint("");
        edt_blank_answer.setText("");
        if (path.contains("http://") || path.contains("https://")) {
            imageView_delete.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(path)) {
                Glide.with(appContext).load(path).transform(new MyTransformation(context)).error(R.drawable.img_default_load_course).placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(imageView_answer);
            } else {
                imageView_answer.setImageResource(R.drawable.img_default_load_course);
            }
        } else {
            imageView_delete.setVisibility(View.VISIBLE);
            Glide.with(appContext).load("file://" + path).into(imageView_answer);
        }

        // Tapping the picture opens PicActivity, passing the path as the url extra for web images
        // and as the file extra otherwise.
        imageView_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(path)) {
                    Intent intent = new Intent(context, PicActivity.class);
                    if (path.contains("http://") || path.contains("https://")) {
                        intent.putExtra("url", path);
                    } else
                        intent.putExtra("file", path);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Removes the photo behind a slot. A pictureQuestion entry is dropped and the file at its path
     * deleted; without an entry, the answer itself is taken as a file path, so a URL matches no
     * file. The slot then becomes the empty marker, and AppContext is synced the same way as in
     * afterTextChanged.
     */
    private void deletePicture(int position) {
        if (appContext.pictureQuestion != null && appContext.pictureQuestion.get(blankAnswer[position]) != null) {
            String path = appContext.pictureQuestion.get(blankAnswer[position]).path;
            appContext.pictureQuestion.remove(blankAnswer[position]);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } else {
            String path = blankAnswer[position];
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        blankAnswer[position] = " ";
        //同步本题答案
        if (appContext.answer.size() > 0) {
            appContext.answer.clear();
        }
        Collections.addAll(appContext.answer, blankAnswer);
        if (appContext.answerQuestion.get(pagerPosition + "") != null) {
            appContext.answerQuestion.get(pagerPosition + "").answer.clear();
            appContext.answerQuestion.get(pagerPosition + "").answer.addAll(appContext.answer);
            appContext.answer.clear();
        }
    }

    /**
     * Scales each loaded bitmap to the screen width minus dp40, keeping its aspect ratio. It uses
     * the adapter's context. Example: a 1080 px screen with dp40 at 120 px gives 960, so a 480x300
     * bitmap becomes 960x600.
     */
    public class MyTransformation extends BitmapTransformation {
        public MyTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Integer width = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.dp40);
            // Scaling happens only when the requested width differs from the target; otherwise the
            // bitmap is returned unchanged.
            if (outWidth != width) {
                Double height = width / Double.valueOf(toTransform.getWidth()) * toTransform.getHeight();
                return Bitmap.createScaledBitmap(toTransform, width, height.intValue(), true);
            }
            return toTransform;
        }

        @Override
        public String getId() {
            // Constant id that Glide uses when caching images produced by this transformation.
            return "blank";
        }
    }
}
