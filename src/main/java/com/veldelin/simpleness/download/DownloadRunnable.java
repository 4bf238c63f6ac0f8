/*
 * Prepares one courseware download on a shared singleton instance and then hands the final video
 * path to Downloader. Before each run, updateData must load the service, context, account, item
 * and dao, because run reads only these fields. run first checks the network and login. It then
 * reads the course type, posts a request to obtain an access key and uuid, and requests the video
 * path, which is classified by keywords it contains. Each failure sets appContext.errorCode,
 * broadcasts status 3 (or 5 with no network) through DownloadService, and posts a message to
 * handler, which dismisses the loading dialog, may show a toast, and may restart DownloadService.
 */
package com.veldelin.simpleness.download;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DownloadRunnable implements  Runnable, DownloadConstant{

    private static final String TAG = "DownloadRunnable";
    private DownloadService downloadService;
    private AppContext appContext;
    private int accountId;
    /**
     * Two slots filled per run: [0] holds a status string, which is "200", "-200" or an error
     * response with "error" removed, and [1] holds the path or an empty string.
     */
    private String[] mDownloadUrl;
    private DownloadItem downloadItem;
    private DownloadDao dao;

    /**
     * Private, so the only instance is the one held by Inner.
     */
    private DownloadRunnable(){

    }

    /**
     * 对外提供的方法
     * @return 获取实例
     */
    public static DownloadRunnable getInstance(){
        // Inner is initialized on the first call here, and JVM class initialization creates
        // exactly one instance even under concurrent calls.
        return Inner.downloadRunnable;
    }


    /**
     * 更新成员变量
     * @param downloadService downloadService
     * @param appContext appContext
     * @param accountId accountId
     * @param downloadInfo downloadInfo
     * @param dao dao
     */
    public void updateData(DownloadService downloadService, AppContext appContext,
                           int accountId, DownloadItem downloadInfo, DownloadDao dao){
        // Overwrites the state of the shared instance, so each call replaces what the previous
        // download used.
        this.downloadService = downloadService;
        this.appContext = appContext;
        this.accountId = accountId;
        this.downloadItem = downloadInfo;
        this.dao = dao;
    }

    @Override
    public synchronized void run() {
        readyDownload();
    }

    /**
     * 准备下载
     */
    private void readyDownload(){
        if (UIUtils.isNetworkAvailable()){
            // One pooled message carries toast text as what=0; every path sends it at most once,
            // because each sending branch ends the method.
            Message message = Message.obtain();
            message.what = 0;   //更新dialog
            //1.判断登录
            if (appContext.isLogin()){
                //2.查询类型
                String type = dao.getCourseType("" +accountId, downloadItem.getCourseId() + "");
                AppLog.d(TAG, "type = " + type);
                if (TextUtils.isEmpty(type)){
                    // Common failure pattern: after 1500 ms, what=1 dismisses the dialog and
                    // restarts DownloadService; errorCode 1002 is set and status 3 is broadcast
                    // for this courseware.
                    handler.sendEmptyMessageDelayed(1, 1500);
                    appContext.errorCode = 1002;
                    downloadService.sendBroadcast(true, 3, downloadItem.getCoursewareId());
                    return;
                }
                //3.获取accessKey
                String accessUrl = UrlHelper.statistic + "&id=" + downloadItem.getCoursewareId()
                        +"&courseId=" + downloadItem.getCourseId() + "&type=" + type + "&src=android" +"&dt=download";
                try {
                    // Expects JSON with success, path, uuid and message; null is passed as the
                    // post body.
                    String urlJson = HttpHelper.doCookiePost(appContext, accessUrl, null);
                    AppLog.d(TAG, "urlJson = " + urlJson);
                    if (!TextUtils.isEmpty(urlJson)){
                        JSONObject jsonObject = new JSONObject(urlJson);
                        if (jsonObject.optBoolean("success", false)){
                            // The "path" field here is not a file path; it is sent as the id
                            // parameter of the video-path request.
                            String accessKey = jsonObject.optString("path", "");
                            String uuid = jsonObject.optString("uuid","");
                            // uuid is stored only when non-empty, but it is appended to the next
                            // URL either way.
                            if (!StringUtils.isEmpty(uuid)) {
                                dao.updateUuid("" + accountId, downloadItem.getCoursewareId()
                                        + "", uuid);
                            }

                            //4.获取视频下载路径
                            String urlDown = UrlHelper.videoUrl + "&id=" + accessKey
                                    + "&courseId=" + downloadItem.getCoursewareId()
                                    + "&src=android&type=" + type
                                    + "&isOutSide=false&uuid=" + uuid;
                            String response = HttpHelper.doCookieGetVideoPath(appContext, urlDown);
                            if (!TextUtils.isEmpty(response)){
                                // A fresh array is created on each run, so a value from an earlier
                                // item never survives once this point is reached.
                                mDownloadUrl = new String[2];
                                // Any response containing "error" skips JSON parsing; for example
                                // "error404" leaves [0]="404" and [1]="", which falls through to
                                // the generic 1002 failure below.
                                if (!response.contains("error")){
                                    JSONObject jo = new JSONObject(response);
                                    // With a path present, success decides whether [0] becomes
                                    // "200" or "-200"; with no path, the server message is toasted
                                    // if there is one.
                                    if (!TextUtils.isEmpty(jo.optString("path"))){
                                        if (jo.optBoolean("success", false)){
                                            mDownloadUrl[0] = "200";
                                        } else {
                                            mDownloadUrl[0] = "-200";
                                        }
                                        mDownloadUrl[1] = jo.optString("path");
                                    } else {
                                        if (!TextUtils.isEmpty(jo.optString("message"))) {
                                            message.obj = jo.optString("message");
                                            handler.sendMessageDelayed(message, 1500);
                                        } else {
                                            handler.sendEmptyMessageDelayed(1, 1500);
                                        }
                                        appContext.errorCode = 1002;
                                        downloadService.sendBroadcast(true, 3, downloadItem.getCoursewareId());
                                        return;
                                    }
                                } else {
                                    mDownloadUrl[0] = response.replace("error","");
                                    mDownloadUrl[1] = "";
                                }
                            } else {
                                handler.sendEmptyMessageDelayed(1, 1500);
                                appContext.errorCode = 1002;
                                downloadService.sendBroadcast(true, 3, downloadItem.getCoursewareId());
                                return;
                            }
                        } else {
                            if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
                                message.obj = jsonObject.optString("message");
                                handler.sendMessageDelayed(message, 1500);
                            } else {
                                handler.sendEmptyMessageDelayed(1, 1500);
                            }
                            appContext.errorCode = 1002;
                            downloadService.sendBroadcast(true, 3, downloadItem.getCoursewareId());
                            return;
                        }

                    } else {
                        handler.sendEmptyMessageDelayed(1, 1500);
                        appContext.errorCode = 1002;
                        downloadService.sendBroadcast(true, 3, downloadItem.getCoursewareId());
                        return;
                    }
                } catch (Exception e) {
                    // Network or JSON parse exceptions all end in the same generic 1002 failure.
                    AppLog.d(TAG, "" + e);
                    handler.sendEmptyMessageDelayed(1, 1500);
                    appContext.errorCode = 1002;
                    downloadService.sendBroadcast(true, 3, downloadItem.getCoursewareId());
                    return;
                }
                AppLog.d(TAG, "mDownloadUrl != null ... " + (mDownloadUrl != null));

                if (mDownloadUrl != null) {
                    // The server signals problems as keywords inside the path; find() matches
                    // substrings, and the checks run in the order no_auth, not_login, not_exist,
                    // doing, done_fail, with the first match winning.
                    Pattern p1 = Pattern.compile("no_auth");
                    Matcher m1 = p1.matcher(mDownloadUrl[1]);
                    boolean b1 = m1.find();

                    Pattern p2 = Pattern.compile("not_login");
                    Matcher m2 = p2.matcher(mDownloadUrl[1]);
                    boolean b2 = m2.find();

                    Pattern p3 = Pattern.compile("not_exist");
                    Matcher m3 = p3.matcher(mDownloadUrl[1]);
                    boolean b3 = m3.find();

                    Pattern p4 = Pattern.compile("doing");
                    Matcher m4 = p4.matcher(mDownloadUrl[1]);
                    boolean b4 = m4.find();

                    Pattern p5 = Pattern.compile("done_fail");
                    Matcher m5 = p5.matcher(mDownloadUrl[1]);
                    boolean b5 = m5.find();

                    if (b1) {
                        //无下载权限的错误码以及提示
                        message.obj = "您没有下载权限,请重新登录或联系网校客服";
                        handler.sendMessageDelayed(message, 1500);
                        // Keyword failures use their own error codes: 1006 no permission, 1005
                        // login expired, 1007 removed, 1008 still converting, 1009 conversion
                        // failed.
                        appContext.errorCode = 1006;
                        downloadService.sendBroadcast(true, 3, downloadItem.getCoursewareId());
                    } else if (b2) {
                        // The comma in this text differs from the not-logged-in text below, so
                        // handleMessage does restart DownloadService for this message.
                        message.obj = "登录信息获取失效,请重新登录或联系客服";
                        handler.sendMessageDelayed(message, 1500);
                        appContext.errorCode = 1005;
                        downloadService.sendBroadcast(true, 3, downloadItem.getCoursewareId());
                    } else if (b3) {
                        message.obj = "该课程已下架,请返回刷新页面";
                        handler.sendMessageDelayed(message, 1500);
                        appContext.errorCode = 1007;
                        downloadService.sendBroadcast(true, 3, downloadItem.getCoursewareId());
                    } else if (b4) {
                        message.obj = "课件正在转换,请您稍后再试";
                        handler.sendMessageDelayed(message, 1500);
                        appContext.errorCode = 1008;
                        downloadService.sendBroadcast(true, 3, downloadItem.getCoursewareId());
                    } else if (b5) {
                        message.obj = "课件转换失败,请您联系网校客服";
                        handler.sendMessageDelayed(message, 1500);
                        appContext.errorCode = 1009;
                        downloadService.sendBroadcast(true, 3, downloadItem.getCoursewareId());
                    } else if (mDownloadUrl[0].equals("200")){
                        //5.开始下载
                        startDownload();
                    } else {
                        handler.sendEmptyMessageDelayed(1, 1500);
                        appContext.errorCode = 1002;
                        downloadService.sendBroadcast(true, 3, downloadItem.getCoursewareId());
                    }
                } else {
                    handler.sendEmptyMessageDelayed(1, 1500);
                    appContext.errorCode = 1002;
                    downloadService.sendBroadcast(true, 3, downloadItem.getCoursewareId());
                }
            } else {
                // This text must stay equal to the one compared in handleMessage, because that
                // comparison is what keeps the service from restarting when the user is not logged
                // in.
                message.obj = "登录信息获取失效，请重新登录或联系客服";
                handler.sendMessageDelayed(message, 1500);
                appContext.errorCode = 1005;
                downloadService.sendBroadcast(true, 3, downloadItem.getCoursewareId());
            }
        } else {
            // With no network, what=2 is sent at once and only dismisses the dialog, with no
            // service restart; errorCode 1001 and status 5 are broadcast.
            handler.sendEmptyMessage(2);
            appContext.errorCode = 1001;
            downloadService.sendBroadcast(true, 5, downloadItem.getCoursewareId());
        }
    }

    /**
     * 开始下载
     */
    private void startDownload(){
        // Downloader resets its own state from the item and starts the native download with this
        // path.
        Downloader.getInstance().updateDownloadParam(appContext, mDownloadUrl[1], downloadItem, dao);
    }


    /**
     * Created with the instance. what=0 dismisses the dialog; with text, it toasts the text and
     * restarts DownloadService unless the text is the not-logged-in one. what=1 always restarts,
     * and what=2 only dismisses.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0: //更新dialog
                    DialogUtils.dismissLoading();
                    if (msg.obj != null){
                        ToastUtils.makeText(appContext, (String)msg.obj, Toast.LENGTH_SHORT);
                        if (!"登录信息获取失效，请重新登录或联系客服".equals(msg.obj)){
                            Intent intent = new Intent(appContext, DownloadService.class);
                            appContext.startService(intent);
                        }

                    }
                    break;
                case 1:
                    DialogUtils.dismissLoading();
                    Intent intent = new Intent(appContext, DownloadService.class);
                    appContext.startService(intent);
                    break;
                case 2:
                    DialogUtils.dismissLoading();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 单例
     */
    private static class Inner{
        /**
         * Built when Inner is first loaded, which happens inside getInstance.
         */
        static DownloadRunnable downloadRunnable = new DownloadRunnable();
    }
}
