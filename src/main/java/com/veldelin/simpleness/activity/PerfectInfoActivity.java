/*
 * Shows a list of profile fields for the user to complete for an online school, then submits them.
 * The field list comes from the launching intent, or is fetched on a pool thread and handed to the
 * main thread through mHandler. Tapping "完成" checks the fields, builds a JSON object keyed by each
 * field's key and posts it with an organization id; on success it can store the school in
 * preferences before opening MainActivity. Image fields go through camera or gallery, then a crop
 * into the sdCardPath file, then a resize and an upload; the returned photoPath is written into
 * the adapter item at the adapter's photo position.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.adapter.PerfectInfoAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.PerfectInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.DownloadIcoService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UploadUtil;
import com.veldelin.simpleness.utils.VerifyUtils;
import com.im.utils.SpUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SELECTED_INFO, PHOTOHRAPH, PHOTOZOOM and PHOTORESOULT are matched against requestCode in
 * onActivityResult; PHOTORESOULT is also the mHandler message code for a finished field-list load.
 */
public class PerfectInfoActivity extends BaseActivity {
    // 选择信息
    public static final int SELECTED_INFO = 3;
    /**
     * Compared with resultCode, not requestCode: any result whose code is 6 is dropped before the
     * request code is looked at.
     */
    public static final int NONE = 6;
    // 拍照
    public static final int PHOTOHRAPH = 7;
    // 结果
    public static final int PHOTORESOULT = 9;
    /**
     * MIME type given to the crop intent together with the source image Uri.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final int PHOTOZOOM = 8;// 相册

    /**
     * iniView shows exactly one of back and change_org; drawable_right2 is the "完成" submit button.
     */
    private TextView back, title, drawable_right2;
    private ImageView change_org;
    private ListView infoList;
    private RelativeLayout rel_no_data;

    /**
     * The default is overwritten in onCreate by the intent extra, which itself defaults to false.
     */
    private boolean isfromLogin = true;// 是否从登录进入
    private ArrayList<PerfectInfo> perfectInfoList = new ArrayList<>();
    private PerfectInfoAdapter infoAdapter;
    /**
     * Cleared at the start of each submit; verifyInfo appends one label plus "、" per invalid
     * field, and alertVerify trims the final separator.
     */
    private StringBuffer verifyInfos = new StringBuffer();
    private AppContext appContext;

    private Bitmap photo;
    /**
     * Camera image path, created lazily in onActivityResult as temp.jpg under external storage and
     * deleted after a crop result is processed.
     */
    public File temp;// 临时文件
    public FileUtils fileUtils;// 保存图片工具类
    /**
     * Crop output file, created lazily at the same fixed path by cropImageUri or the PHOTORESOULT
     * branch, uploaded, then deleted by the handler.
     */
    public File sdCardPath;// 压缩后文件
    private boolean fromWap = false;  //是否从wap页面而来.
    /**
     * When set, its id is used as organizationId in preference to the stored "netschoolId".
     */
    private MyNetSchoolInfo netSchoolInfo;//当前选择的网校

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before iniView, because iniView chooses which header buttons to
        // show from isfromLogin and fromWap.
        setBaseContentView(R.layout.activity_perfect_info, false);
        appContext = (AppContext) getApplication();
        isfromLogin = getIntent().getBooleanExtra("isfromLogin", false);
        fromWap = getIntent().getBooleanExtra("fromWap", false);
        iniView();
        // The adapter is built over perfectInfoList, so every later change to that list is
        // followed by notifyDataSetChanged.
        infoAdapter = new PerfectInfoAdapter(this, this, perfectInfoList);
        infoList.setAdapter(infoAdapter);

        Bundle bundle = getIntent().getExtras();
        ArrayList<PerfectInfo> perfectInfoList2 = null;
        if (bundle != null) {
            perfectInfoList2 = (ArrayList<PerfectInfo>) bundle.getSerializable("perfectInfoList");
            netSchoolInfo = (MyNetSchoolInfo) bundle.getSerializable("currentSelectNetschool");
        }
        // A non-empty list passed in the extras is shown directly, with no loading dialog or
        // empty-view check; otherwise the list is requested from the server.
        if (perfectInfoList2 != null && perfectInfoList2.size() > 0) {
            perfectInfoList.addAll(perfectInfoList2);
            infoAdapter.notifyDataSetChanged();
        } else {
            requestPerfectData();
        }
        initListener();
    }

    private void iniView() {
        back = (TextView) findViewById(R.id.drawable_left);
        change_org = (ImageView) findViewById(R.id.change_org);
        // Case table: a positive netSchoolId always shows back; otherwise from login shows
        // change_org, from wap shows back, and neither shows change_org.
        if (UrlHelper.netSchoolId > 0) { //netSchoolId 为0时才能切换
            back.setVisibility(View.VISIBLE);
            change_org.setVisibility(View.GONE);
        } else {
            if (isfromLogin) {
                back.setVisibility(View.GONE);
                change_org.setVisibility(View.VISIBLE);
            } else if (fromWap) {
                back.setVisibility(View.VISIBLE);
                change_org.setVisibility(View.GONE);
            } else {
                back.setVisibility(View.GONE);
                change_org.setVisibility(View.VISIBLE);
            }
        }


        title = (TextView) findViewById(org.xwalk.core.R.id.title);
        title.setText("完善信息");
        drawable_right2 = (TextView) findViewById(R.id.drawable_right2);
        drawable_right2.setText("完成");
        drawable_right2.setVisibility(View.VISIBLE);
        infoList = (ListView) findViewById(R.id.list);
        rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With netSchoolId 0 and the screen opened from login, this opens MyOnlineSchoolActivity
        // and leaves this activity open; every other case just closes the screen.
        change_org.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UrlHelper.netSchoolId > 0) {
                    finish();
                } else {
                    if (isfromLogin) {
                        Intent intent = new Intent(PerfectInfoActivity.this, MyOnlineSchoolActivity.class);
                        intent.putExtra("isfromLogin", isfromLogin);
                        startActivity(intent);
                    } else {
                        finish();
                    }
                }

            }
        });
        drawable_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields with status "1" are required: image fields need an imageUrl and other
                // fields need a value. Required text fields, and optional fields that are not
                // empty, also go through verifyInfo. Each field the loop reaches is written into
                // json under its key.
                final JSONObject json = new JSONObject();
                boolean isDataNull = false;
                boolean hasError = false;
                // Removes labels left from an earlier submit, so the alert lists only this pass's
                // errors.
                if (verifyInfos.length() > 0) {
                    verifyInfos.delete(0, verifyInfos.length());
                }
                for (int i = 0; i < infoAdapter.data.size(); i++) {
                    if ("1".equals(infoAdapter.data.get(i).status)) {
                        // 部分数据不能为空
                        if (infoAdapter.data.get(i).imageType) {
                            if (TextUtils.isEmpty(infoAdapter.data.get(i).imageUrl)) {
                                isDataNull = true;
                                ToastUtils.makeText(PerfectInfoActivity.this, "部分数据不能为空", Toast.LENGTH_SHORT);
                                // Stops at the first empty required field, so later fields are
                                // neither checked nor added to json; isDataNull then blocks
                                // sending.
                                break;
                            }
                        } else {
                            if (TextUtils.isEmpty(infoAdapter.data.get(i).value)) {
                                isDataNull = true;
                                ToastUtils.makeText(PerfectInfoActivity.this, "部分数据不能为空", Toast.LENGTH_SHORT);
                                break;
                            } else {
                                if (!verifyInfo(infoAdapter.data.get(i).key, infoAdapter.data.get(i).value)) {
                                    hasError = true;
                                }
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(infoAdapter.data.get(i).value)) {
                            if (!verifyInfo(infoAdapter.data.get(i).key, infoAdapter.data.get(i).value)) {
                                hasError = true;
                            }
                        }
                    }
                    try {
                        // Image fields contribute their uploaded imageUrl, other fields their
                        // typed or selected value; on Android a null value removes the key instead
                        // of storing it.
                        if (infoAdapter.data.get(i).imageType)
                            json.put(infoAdapter.data.get(i).key, infoAdapter.data.get(i).imageUrl);
                        else
                            json.put(infoAdapter.data.get(i).key, infoAdapter.data.get(i).value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Format errors take priority: the alert lists them even if the loop also stopped
                // on an empty required field, whose toast has already shown. With neither flag
                // set, the form is sent.
                if (hasError) {
                    alertVerify();
                } else {
                    if (!isDataNull && !hasError) {
                        DialogUtils.loading(PerfectInfoActivity.this, "正在提交...");
                        final Map<String, String> map = new HashMap<>();
                        // Falls back to the stored "netschoolId" preference, or "" when none is
                        // stored.
                        String orgId = "";
                        if (netSchoolInfo != null) {
                            orgId = netSchoolInfo.getId() + "";
                        } else {
                            orgId = SpUtils.getInstance(PerfectInfoActivity.this).get("netschoolId", "");
                        }
                        try {
                            // The whole JSON text is URL-encoded as UTF-8 into a single "info"
                            // parameter; the raw text is sent only if encoding throws.
                            map.put("info", URLEncoder.encode(json.toString(), "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            map.put("info", json.toString());
                            e.printStackTrace();
                        }
                        map.put("organizationId", orgId);
                        AppLog.d("PerfectInfoActivity", json.toString() + "-------organizationId=" + orgId);
                        ThreadPoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Runs off the main thread. Any result that is not a JSON object
                                // makes the JSONObject constructor throw, which ends in the
                                // generic failure toast below.
                                String result = HttpHelper.doCookiePost(PerfectInfoActivity.this, UrlHelper.saveRegisterInfoUrl, map);
                                try {
                                    JSONObject jo = new JSONObject(result);
                                    boolean success = jo.optBoolean("success");
                                    if (success) {
                                        // This runs on a pool thread, so the dialog, the school
                                        // and the screens are handled on the main thread, and
                                        // this thread returns to the pool.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogUtils.dismissLoading();
                                                //保存网校信息
                                                if (netSchoolInfo != null && !fromWap) {
                                                    savenetSchoolInfo();
                                                }
                                                startActivity(new Intent(PerfectInfoActivity.this, MainActivity.class));
                                                PerfectInfoActivity.this.finish();
                                            }
                                        });
                                    } else {
                                        String message = jo.optString("message");
                                        // A missing message, or the literal text "null", is
                                        // replaced by the generic retry text.
                                        if (TextUtils.isEmpty(message) || "null".equals(message)) {
                                            message = "提交失败，请重新尝试";
                                        }
                                        // A final copy is needed so the anonymous Runnable can
                                        // capture the message.
                                        final String failure = message;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogUtils.dismissLoading();
                                                ToastUtils.makeText(PerfectInfoActivity.this, failure, Toast.LENGTH_SHORT);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtils.dismissLoading();
                                            ToastUtils.makeText(PerfectInfoActivity.this, "提交失败，请重新尝试", Toast.LENGTH_SHORT);
                                        }
                                    });
                                    e.printStackTrace();
                                }

                                // Logged after the UI work has been posted, whatever the outcome.
                                AppLog.d("PerfectInfoActivity", "json=" + result);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Only mobile, postcode, QQ and IDNo are checked; any other key passes. For example, a bad
     * mobile and a bad QQ leave verifyInfos as "手机号码、QQ、".
     */
    private boolean verifyInfo(String key, String value) {
        boolean isright = true;
        if ("mobile".equals(key)) {
            if (!VerifyUtils.isMobile(value)) {
                isright = false;
                verifyInfos.append("手机号码、");
            }
        } else if ("postcode".equals(key)) {
            if (!VerifyUtils.isPostcode(value)) {
                isright = false;
                verifyInfos.append("邮编、");
            }
        } else if ("QQ".equals(key)) {
            if (!VerifyUtils.isQQ(value)) {
                isright = false;
                verifyInfos.append("QQ、");
            }
        } else if ("IDNo".equals(key)) {
            if (!VerifyUtils.isIDNo(value)) {
                isright = false;
                verifyInfos.append("身份证、");
            }
        }
        return isright;
    }

    private void alertVerify() {

        final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
        dialogUtils.setDialog_ok("确定");
        dialogUtils.hideCancel();
        // Drops the trailing "、": "手机号码、QQ、" becomes "手机号码、QQ格式不正确!". It is only called when
        // hasError is set, so at least one label is present and the length is never zero.
        dialogUtils.setDialog_text((verifyInfos.toString()).substring(0, verifyInfos.toString().length() - 1) + "格式不正确!");
        dialogUtils.setOnOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogUtils.dismiss();
            }
        });
        dialogUtils.show();
    }

    /**
     * Message codes for the upload outcome; 21 and 22 do not clash with PHOTORESOULT (9), which
     * shares this handler.
     */
    private final int UPLOAD_IMG_SUCCESS = 21;
    private final int UPLOAD_IMG_FAIL = 22;
    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main looper, and messages sent from pool threads are handled here on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PHOTORESOULT:
                    if (msg.obj != null) {
                        // obj is null when the request returned nothing; initListData then shows
                        // the empty view and dismisses the loading dialog either way.
                        perfectInfoList.addAll((ArrayList<PerfectInfo>) msg.obj);
                    }
                    initListData();
                    break;
                case UPLOAD_IMG_SUCCESS:
                    // The upload thread has already written imageUrl into the adapter item, so
                    // only a refresh is needed; the photo position is then reset to -1.
                    infoAdapter.notifyDataSetChanged();
                    infoAdapter.setPhotoPosition(-1);
                    try {
                        if (sdCardPath != null && sdCardPath.isFile() && sdCardPath.exists()) {
                            // The cropped file is deleted after both success and failure; the next
                            // crop writes a new file at the same path.
                            sdCardPath.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sdCardPath = null;
                    }
                    break;
                case UPLOAD_IMG_FAIL:
                    try {
                        if (sdCardPath != null && sdCardPath.isFile() && sdCardPath.exists()) {
                            sdCardPath.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sdCardPath = null;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == NONE) {
            return;
        }
        try {
            // 选择信息返回
            if (SELECTED_INFO == requestCode && RESULT_OK == resultCode) {
                if (data.getExtras() != null) {
                    // position is the list index the picker returns; -1 or an empty selection
                    // leaves the list unchanged.
                    int position = data.getExtras().getInt("position", -1);
                    String info = data.getExtras().getString("selectinfo", "");
                    if (-1 != position && !TextUtils.isEmpty(info)) {
                        infoAdapter.data.get(position).value = info;
                        infoAdapter.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == PHOTOHRAPH) {
                // 设置文件保存路径这里放在跟目录下
                if (temp == null) {
                    // The camera capture file is then cropped into sdCardPath, and the crop result
                    // comes back with request code PHOTORESOULT.
                    temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                }
                Uri data2 = Uri.fromFile(temp);
                cropImageUri(data2, PHOTORESOULT);
                // These returns skip super.onActivityResult for the camera and gallery branches.
                return;
            } else if (requestCode == PHOTOZOOM) {
                // For a gallery pick, the chosen image Uri comes from the returned intent's data.
                cropImageUri(data.getData(), PHOTORESOULT);
                return;
            } else if (requestCode == PHOTORESOULT) {
                if (sdCardPath == null) {
                    sdCardPath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/uploadRegisterPic.jpg");
                }
                // 设置图片
                photo = BitmapFactory.decodeFile(sdCardPath.getAbsolutePath());
                photo = setImageSize(photo, 650);
                if (fileUtils == null)
                    fileUtils = new FileUtils(this);
                fileUtils.writeImage(photo, ".jpg", 80);
                photo = setImageSize(photo, 220);
                // 删除temp临时文件
                if (temp != null && temp.exists()) {
                    fileUtils.deleteFile(temp.getAbsolutePath());
                }
                // 上传图片至服务器
                ThreadPoolUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Upload runs on a pool thread. The JSON response must report success
                            // and give a non-empty photoPath, which is stored into the adapter
                            // item at the remembered photo position.
                            String json = UploadUtil.uploadFile(PerfectInfoActivity.this, sdCardPath, "files",
                                    UrlHelper.uploadRegisterPic);
                            AppLog.d("PerfectActivity", "上传完善图片返回的json=" + json);
                            JSONObject jo = new JSONObject(json);
                            boolean success = jo.optBoolean("success");
                            if (success) {
                                String photoPath = jo.optString("photoPath");
                                if (!TextUtils.isEmpty(photoPath)) {
                                    infoAdapter.data.get(infoAdapter.getPhotoPosition()).imageUrl = photoPath;
                                    Message msg = new Message();
                                    msg.what = UPLOAD_IMG_SUCCESS;
                                    mHandler.sendMessage(msg);
                                } else {
                                    mHandler.sendEmptyMessage(UPLOAD_IMG_FAIL);
                                }
                            } else {
                                mHandler.sendEmptyMessage(UPLOAD_IMG_FAIL);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(UPLOAD_IMG_FAIL);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only by the SELECTED_INFO and PHOTORESULT paths or an unmatched request code,
        // since the camera and gallery branches return early.
        if (data == null) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The PHOTORESOULT parameter hides the constant of the same name and is used as the request
     * code. The crop is fixed at a 1:1 aspect ratio and writes JPEG output.
     */
    private void cropImageUri(Uri uriData, int PHOTORESOULT) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        if (sdCardPath == null) {
            sdCardPath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/uploadRegisterPic.jpg");
        }
        // The "output" extra tells the crop activity to write to sdCardPath, the file the
        // PHOTORESOULT branch decodes.
        intent.putExtra("output", Uri.fromFile(sdCardPath));

        intent.setDataAndType(uriData, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputFormat", android.graphics.Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, PHOTORESOULT);
    }

    private void requestPerfectData() {
        // Needs both a stored school id and a logged-in account id. Without them it returns with
        // no dialog and no message, so the list stays empty and the empty view is never shown.
        final String netschoolId = SpUtils.getInstance(PerfectInfoActivity.this).get("netschoolId", "");
        String id = appContext.userInfo == null ? "" : appContext.userInfo.accountId + "";
        if (TextUtils.isEmpty(netschoolId) || TextUtils.isEmpty(id)) {
            return;
        }
        final String userId = id;
        DialogUtils.loading(this, "正在加载");
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //请求完善信息数据
                String perfectJson = HttpHelper.doCookieGet(PerfectInfoActivity.this, UrlHelper.getPerfectInfo(userId, netschoolId));
                // Stays null when the GET returns null; the message is still sent, so the loading
                // dialog is dismissed.
                ArrayList<PerfectInfo> perfectInfoList2 = null;
                if (perfectJson != null) {
                    perfectInfoList2 = JsonParse.getPerfectInfo(perfectJson, true);
                }
                // Sent whether or not the request returned data, so the loading dialog is always
                // dismissed. The list shared with the adapter is filled on the main thread, where
                // the adapter is notified, in the handler.
                mHandler.obtainMessage(PHOTORESOULT, perfectInfoList2).sendToTarget();
            }
        });

    }

    /**
     * An empty list hides the list and the "完成" button and shows the no-data layout; otherwise the
     * adapter is refreshed. The loading dialog is dismissed in both cases.
     */
    private void initListData() {

        if (perfectInfoList.size() <= 0) {
            infoList.setVisibility(View.GONE);
            drawable_right2.setVisibility(View.GONE);
            rel_no_data.setVisibility(View.VISIBLE);
        } else {
            infoAdapter.notifyDataSetChanged();
        }
        if (!DialogUtils.isDissMissLoading()) {
            DialogUtils.dismissLoading();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once camera permission is granted, the camera reopens for the row the adapter remembered
        // when it asked.
        if (requestCode == PerfectInfoAdapter.CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                infoAdapter.openCamera(infoAdapter.getPhotoPosition());
            } else {
                ToastUtils.makeTip(this, "请打开相机权限", Toast.LENGTH_LONG);
            }
        }

    }

    /**
     * 对bitmap进行优化压缩
     */
    private Bitmap setImageSize(Bitmap bitmap, int maxSize) {

        // The bitmap must be non-null. Each dimension above maxSize is cut down to
        // maxSize. With 650, 1000x800 becomes 650x650, and 1000x400 becomes 1000x650. If
        // either side equals 650 exactly, the bitmap is returned unchanged, e.g. 650x900.
        if (bitmap.getWidth() > maxSize && bitmap.getHeight() > maxSize) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, maxSize,
                    maxSize);
        } else if (bitmap.getWidth() > maxSize && bitmap.getHeight() < maxSize) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth(),
                    maxSize);
        } else if (bitmap.getWidth() < maxSize && bitmap.getHeight() > maxSize) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, maxSize,
                    bitmap.getHeight());
        }
        return bitmap;
    }

    /**
     * Runs on the main thread just before MainActivity starts. It stores the school and account
     * under the keys the rest of this screen reads ("netschoolId" among them), starts the two
     * download services, sends the switch broadcast and finishes the current main activity.
     */
    private void savenetSchoolInfo() {
        //保存当前课堂ID
        SpUtils.getInstance(this).put("netschoolId", String.valueOf(netSchoolInfo.getId()));
        // appContext.userInfo must be non-null here, or this line throws.
        SpUtils.getInstance(this).put("accountId", String.valueOf(appContext.userInfo.accountId));
        SpUtils.getInstance(this).put("companyName", netSchoolInfo.getCompanyName());
        SpUtils.getInstance(this).put("logoUrl", netSchoolInfo.getStartPictureUrl());//启动页图片
        SpUtils.getInstance(this).put("shareLogoUrl", netSchoolInfo.getLogoUrl());  //分享图片


        Intent serviceintent = new Intent(this, DownloadService.class);
        serviceintent.putExtra("LoginUpdate", true);
        this.startService(serviceintent);
        this.startService(new Intent(this, DownloadIcoService.class));
        this.sendBroadcast(new Intent("com.veldelin.netSchool.switch.org.receiver"));

        ExitAppUtils.getInstance().finishMainActivity();
    }
}
