/*
 * Decides whether a course's courseware item can be opened and how, and fetches the server details
 * needed for a live room. The public playVideo checks login, purchase state, the list index and
 * the lesson and content types, then hands off to the private playVideo. That method uses a
 * downloaded copy when one exists and otherwise asks the statistic endpoint and then the
 * video-address endpoint; every outcome is packed into a VideoResult whose status is one of the
 * codes below. openPDF downloads a file on a pool thread and reports back through a Handler.
 * getCDNInfo makes three requests in order, each screened by isLiveServerError.
 */
package com.veldelin.simpleness.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.DocServer;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.IdcInfo;
import com.veldelin.simpleness.entity.Video;
import com.veldelin.simpleness.entity.VideoResult;
import com.veldelin.simpleness.service.SyncAuthorizeService;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DownFile;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The status codes 1000 to 1004 describe a VideoResult, while LOAD_PDF_SUCCESS and LOAD_PDF_FAIL
 * are used as the what field of Handler messages; all the codes share one number range, so they
 * never collide.
 */
public class PlayUtils implements DownloadConstant {
    // 正常
    public static final int VIDEO_STATUS_NORMAL = 1000;
    // 需要登录
    public static final int VIDEO_STATUS_NEEDLOGIN = 1001;
    // 需要购买
    public static final int VIDEO_STATUS_NEEDBUY = 1002;
    // 其他错误
    public static final int VIDEO_STATUS_ERROR_OTHER = 1003;
    // 类型错误
    public static final int VIDEO_STATUS_ERROR_TYPE = 1004;
    // pdf加载成功
    public static final int LOAD_PDF_SUCCESS = 1005;
    // pdf加载失败
    public static final int LOAD_PDF_FAIL = 1006;

    /**
     * 课程列表的课件点击跳转
     */
    public static VideoResult playVideo(Activity context, CourseInfo courseInfo, int positionInContentList, boolean isAudition, String pcid) {
        AppContext appContext = (AppContext) context.getApplication();
        Video video = new Video();
        VideoResult result = new VideoResult();
        // This purchase prompt is the default and stays set on every path that does not replace
        // it, including the not-logged-in and wrong-type cases, where the status tells the caller
        // what happened.
        String message = "购买后才可以观看哦~";
        // ERROR_OTHER remains unless a branch picks NEEDLOGIN, NEEDBUY or ERROR_TYPE; a playable
        // item never reaches the end because it returns the delegate's result.
        int status = VIDEO_STATUS_ERROR_OTHER;
        // A trial view skips the login check, and in the next line it also skips the price and
        // purchase check.
        if (isAudition || appContext.isLogin()) {
            // Access is granted for a trial, a free course (price 0) or a course the user can
            // already read; otherwise the sale branch below decides the outcome.
            if (isAudition || courseInfo.getPrice() == 0 || courseInfo.getCanRead()) {
                // Bounds check on the index: with 3 content items, positions 0 to 2 pass and
                // position 3 gives "课件不存在".
                if (courseInfo.getCourseContentLists().size() - 1 >= positionInContentList) {
                    int lessonType = courseInfo.getCourseContentLists().get(positionInContentList).getLessonType();
                    // Only lesson types 1 to 4 are handled; any other value yields
                    // VIDEO_STATUS_ERROR_TYPE.
                    if (lessonType != 3 &&
                            lessonType != 1 &&
                            lessonType != 4 &&
                            lessonType != 2) {
                        status = VIDEO_STATUS_ERROR_TYPE;
                    } else {
                        String threewinType = courseInfo.getCourseContentLists().get(positionInContentList).getThreewinType();
                        // Playback is tried only when the course has no threewinType, the item's
                        // threewinType is neither "document" nor "doubleVideo", and the lesson
                        // type is not 4; every other combination gets the computer-only message.
                        if (StringUtils.isEmpty(courseInfo.getThreewinType()) && !TextUtils.equals(threewinType, "document") && !TextUtils.equals(threewinType, "doubleVideo")
                                && lessonType != 4) {
                            // The conversion states "doing" and "done_fail" both produce the same
                            // retry message with ERROR_OTHER status.
                            if (TextUtils.equals(courseInfo.getCourseContentLists().get(positionInContentList).getConvertStatus(), "doing")) {
                                message = "课件正在转换，请稍后重试！";
                            } else if (TextUtils.equals(courseInfo.getCourseContentLists().get(positionInContentList).getConvertStatus(), "done_fail")) {
                                message = "课件正在转换，请稍后重试！";
                            } else if (TextUtils.equals(courseInfo.getCourseContentLists().get(positionInContentList).getContentType(), "swf")) {
                                message = "该课件仅支持电脑观看";
                            } else {
                                // The content id is passed as a string. When the course has a
                                // snapshot id, that id is sent with type "sc"; otherwise the
                                // course id is sent with type "nc". The item's remaining view
                                // count is passed on for the purchase messages.
                                return playVideo(context, lessonType, courseInfo.getCourseContentLists().get(positionInContentList).getContentTitle(), courseInfo.getCourseContentLists().get(positionInContentList).getId() + "",
                                        StringUtils.isEmpty(courseInfo.getSnapshotId()) ? courseInfo.getId() : courseInfo.getSnapshotId(), StringUtils.isEmpty(courseInfo.getSnapshotId()) ? "nc" : "sc", courseInfo.getCourseContentLists().get(positionInContentList).getTimesLeft(), isAudition, pcid);
                            }
                        } else {
                            message = "该课件仅支持电脑观看";
                        }
                    }
                } else {
                    message = "课件不存在";
                }
            } else {
                // The course is neither free nor readable. If it is sold online, the status
                // becomes NEEDBUY and the default purchase prompt is kept; otherwise the status
                // stays ERROR_OTHER with a "cannot buy online" message.
                if (courseInfo.isSaleOnline()) {
                    status = VIDEO_STATUS_NEEDBUY;
                } else {
                    message = "此课程不能在线购买!";
                }
            }
        } else {
            status = VIDEO_STATUS_NEEDLOGIN;
        }
        video.setMessage(message);
        result.setVideo(video);
        result.setStatus(status);
        return result;
    }

    /**
     * type
     * nc 课程没有快照
     * sc 课程有快照
     **/
    private static VideoResult playVideo(final Activity context, int lessonType, String title, String contentId, String courseId, String type, int timesLeft, boolean isAudition, String pcid) {
        AppContext appContext = (AppContext) context.getApplication();
        Video video = new Video();
        video.setVideo_title(title);
        // This parse runs outside the try block, so a non-numeric content id throws to the caller.
        video.setCoursewareId(Integer.parseInt(contentId));
        VideoResult result = new VideoResult();
        String message = "服务器异常，请重试";
        int status = VIDEO_STATUS_ERROR_OTHER;
        DownloadDao downloadDao = new DownloadDao(appContext);
        DownloadItem downloadItem = null;
        if (appContext.isLogin()) {
            // The downloaded copy is looked up by the account id, the content id and the fixed "4"
            // argument; it stays null when the user is not logged in.
            downloadItem = downloadDao.getDownLoadItem(appContext.userInfo.accountId + "", contentId, "4");
            // The offline branch applies only to logged-in users; a guest without a network still
            // falls through to the HTTP request, which then fails into the catch block.
            if (!UIUtils.isNetworkAvailable()) {
                if (downloadItem != null) {
                    // The downloaded file is played only if SyncAuthorizeService allows offline
                    // viewing of this item; otherwise the result is NEEDBUY with the views-used-up
                    // message.
                    if (SyncAuthorizeService.offlineClaspAuthorized(downloadDao, downloadItem)) {
                        video.setUri(downloadItem.getFilePath());
                        // 课件类型为 1 时是 pdf
                        video.setPdf((downloadItem.getCoursewareType() == 1) ? true : false);
                        video.setAccountid(downloadItem.getAccountid());
                        video.setCoursewareId(downloadItem.getCoursewareId());
                        video.setUuid(downloadItem.getUuid());
                        result.setPlayerWay(ConstantUtils.PlayerWay.LOCAL_PLAY);
                        result.setVideo(video);
                        result.setStatus(VIDEO_STATUS_NORMAL);
                        return result;
                    } else {
                        video.setMessage("课程观看次数已用完,请重新购买");
                        result.setVideo(video);
                        result.setStatus(VIDEO_STATUS_NEEDBUY);
                        return result;
                    }
                } else {
                    video.setMessage("网络连接失败,请检查您的网络");
                    result.setVideo(video);
                    result.setStatus(VIDEO_STATUS_ERROR_OTHER);
                    return result;
                }
            }
        }
        // The type parameter carries "nc" or "sc" from the caller, and pcid is appended only when
        // it is non-empty.
        String url = UrlHelper.statistic + "&src=android&id=" + contentId + "&courseId=" + courseId + "&type=" + type;
        try {
            if (!TextUtils.isEmpty(pcid)) {
                url = url + "&pcid=" + pcid;
            }
            String response;
            if (isAudition) {
                response = HttpHelper.doCookiePost(appContext, url + "&pt=trial", null);
            } else {
                response = HttpHelper.doCookiePost(appContext, url, null);
            }
            // A null or non-JSON response throws here. The catch then leaves the default "服务器异常"
            // message with ERROR_OTHER.
            JSONObject statictisysJson = new JSONObject(response);
            if (statictisysJson.optBoolean("success", false) == true) {
                if (isAudition) {
                    // A trial takes the path from this first reply and returns at once, without a
                    // second request and without setting a player way.
                    status = VIDEO_STATUS_NORMAL;
                    video.setUri(statictisysJson.optString("path", ""));
                    result.setAutidition(true);
                    result.setVideo(video);
                    result.setStatus(VIDEO_STATUS_NORMAL);
                    return result;
                } else {
                    boolean showOrgLogo = statictisysJson.optBoolean("showPlayLogo", false);
                    if (showOrgLogo) {
                        // The logo is applied only when showPlayLogo is true and playLogoPath is
                        // present and not JSON null; the location falls back to 1.
                        if (!statictisysJson.isNull("playLogoPath")) {
                            video.setOrgLogoUri(statictisysJson.optString("playLogoPath", ""));
                            video.setOrgLogoLocation(statictisysJson.optInt("playLogoLocation", 1));
                        }
                    }
                    video.setShowOrgLogo(showOrgLogo);
                    boolean showMarquee = statictisysJson.optBoolean("showMarquee", false);
                    if (showMarquee) {
                        // The marquee font size and colour are read only when the marquee is on;
                        // the show flag itself is always copied.
                        video.getVideoMarqueeAnalysis().setMarqueeFontSize(statictisysJson.optInt("marqueeFontSize"));
                        video.getVideoMarqueeAnalysis().setMarqueeColor(statictisysJson.optString("marqueeColor"));
                    }
                    video.getVideoMarqueeAnalysis().setShowMarquee(showMarquee);
                    String uuid = statictisysJson.optString("uuid", "");
                    video.setUuid(uuid);
                    // A logged-in user who has a downloaded copy and is online still gets the
                    // statistic call, then plays the local file. The uuid returned by the server
                    // is saved to the download record when it is non-empty.
                    if (downloadItem != null) {
                        status = VIDEO_STATUS_NORMAL;
                        video.setUri(downloadItem.getFilePath());
                        video.setPdf((downloadItem.getCoursewareType() == 1) ? true : false);
                        video.setAccountid(downloadItem.getAccountid());
                        video.setCoursewareId(downloadItem.getCoursewareId());
                        result.setPlayerWay(ConstantUtils.PlayerWay.LOCAL_PLAY);
                        result.setVideo(video);
                        result.setStatus(VIDEO_STATUS_NORMAL);
                        if (!StringUtils.isEmpty(uuid))
                            downloadDao.updateUuid(downloadItem.getAccountid() + "", contentId, uuid);
                        return result;
                    }
                    //播放地址
                    String path = HttpHelper.doCookieGet(appContext, UrlHelper.videoUrl + "&id=" + statictisysJson.optString("path", "") + "&courseId=" + contentId + "&src=android&type=" + type + "&isOutSide=false" + "&uuid=" + statictisysJson.optString("uuid", ""));
                    if (path != null) {
                        // Any body containing "error" is treated as an error marker and not parsed
                        // as JSON. Exactly "error404" means the course is still being prepared;
                        // anything else gets the contact-support message.
                        if (!path.contains("error")) {
                            JSONObject json = new JSONObject(path);
                            if (json.optBoolean("success", false)) {
                                String finalUrl = json.optString("path");
                                Log.d("finalUrl", finalUrl + "");
                                status = VIDEO_STATUS_NORMAL;
                                // Lesson type 2 is returned as a PDF URL without a player way; the
                                // other types are marked for online play.
                                if (lessonType == 2) {
                                    video.setPdf(true);
                                    video.setUri(finalUrl);
                                    result.setVideo(video);
                                    result.setStatus(VIDEO_STATUS_NORMAL);
                                    return result;
                                } else {
                                    video.setUri(finalUrl);
                                    result.setPlayerWay(ConstantUtils.PlayerWay.ONLINE_PLAY);
                                    result.setVideo(video);
                                    result.setStatus(VIDEO_STATUS_NORMAL);
                                    return result;
                                }
                            } else {
                                message = json.optString("message", "服务器有问题哦，请稍后重试");
                            }
                        } else {
                            if (path.equals("error404")) {
                                message = "课程正在准备,请您稍后再试";
                            } else {
                                message = "播放失败,请您联系网校客服";
                            }
                        }
                    } else {
                        message = "播放失败,请重试或联系网校客服";
                    }
                }
            } else {
                // The server's own message is used unless isNeedBuy is set. With isNeedBuy and
                // timesLeft 0, the views-used-up text is shown; with isNeedBuy and any other
                // timesLeft, the expired text is shown. Both set NEEDBUY, while the remaining
                // failures keep ERROR_OTHER.
                message = statictisysJson.optString("message", "服务器异常，请重试");
                boolean isNeedBuy = statictisysJson.optBoolean("isNeedBuy", false);
                if (timesLeft == 0 && isNeedBuy) {
                    message = "课程观看次数已用完,请重新购买";
                    status = VIDEO_STATUS_NEEDBUY;
                } else {
                    if (isNeedBuy) {
                        message = "课程已过期,请重新购买";
                        status = VIDEO_STATUS_NEEDBUY;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception after the offline branch ends with whatever message and status had
            // been set before it, which by default are the server-error text and ERROR_OTHER.
            e.printStackTrace();
        }
        video.setMessage(message);
        result.setVideo(video);
        result.setStatus(status);
        return result;
    }

    public static void openPDF(final String url, final Handler handler) {
        // When no storage path can be created, the failure message is sent at once on the calling
        // thread and carries its text in obj.
        final String path = DownFile.CreateSdCardPath();
        if (!TextUtils.isEmpty(path)) {
            ThreadPoolUtil.getLoadPdfExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Success and failure from the pool thread are sent as empty messages, so
                        // obj is null. The Handler delivers them on its own looper, and any
                        // exception counts as a failure.
                        if (DownFile.iniDownload(url, path)) {
                            handler.sendEmptyMessage(LOAD_PDF_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(LOAD_PDF_FAIL);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(LOAD_PDF_FAIL);
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Message msg = new Message();
            msg.what = LOAD_PDF_FAIL;
            msg.obj = "无法打开文件,请您重启手机后再试";
            handler.sendMessage(msg);
        }
    }

    private static boolean isPDF(String path) {
        // In the pattern, the dot matches any character, so the test is a substring search
        // anywhere in the path. For example, "a/xpdf/b" also matches.
        Pattern pattern = Pattern.compile(".pdf");
        Matcher matcher = pattern.matcher(path);
        return matcher.find();
    }

    private static boolean isNormalVideo(String path) {
        // The path counts as a normal video if any of the five patterns occurs anywhere in it. As
        // in isPDF, each leading dot matches any character.
        boolean flag1 = Pattern.compile(".asa").matcher(path).find();
        boolean flag2 = Pattern.compile(".flv").matcher(path).find();
        boolean flag3 = Pattern.compile(".asi").matcher(path).find();
        boolean flag4 = Pattern.compile(".aka").matcher(path).find();
        boolean flag5 = Pattern.compile(".aki").matcher(path).find();
        return (flag1 || flag3 || flag2 || flag4 || flag5);
    }

    /**
     * 获取cdn的信息,包括消息服务器和文档服务器
     */
    public static IdcInfo getCDNInfo(AppContext appContext, int roomId) {
        // The IdcInfo is filled step by step. Each failed step returns it early with success false
        // and a message ending in a code: -1 for live info, -2 for the message server, -3 for the
        // document server, and -4 for any exception.
        IdcInfo idcInfo = new IdcInfo();
        try {
            /* 拿视频的品质和用户的性别信息 */
            String liveInfo = HttpHelper.doCookieGet(appContext, UrlHelper.startLive + roomId);

            if (isLiveServerError(idcInfo, liveInfo, -1)) {
                return idcInfo;
            }
            JSONObject jsonObjectForLiveInfo = new JSONObject(liveInfo);
            // The quality arrives as a string inside liveCourseClientDTO and is parsed to an int.
            // A missing key or a non-numeric value throws, which gives the -4 message.
            idcInfo.quality = Integer
                    .parseInt(jsonObjectForLiveInfo.getJSONObject("liveCourseClientDTO").getString("quality"));

            String sexType = jsonObjectForLiveInfo.getJSONObject("liveCourseClientDTO").getString("sex");
            // Sex is matched case-insensitively: "male" gives 1 and "female" gives 2. Any other
            // value leaves the field at its default.
            if (sexType.equalsIgnoreCase("male")) {
                idcInfo.sex = 1;
            } else if (sexType.equalsIgnoreCase("female")) {
                idcInfo.sex = 2;
            }

            /* 获取消息服务器 */
            String liveServer = HttpHelper.doCookieGet(appContext, UrlHelper.getLiveServer());
            if (isLiveServerError(idcInfo, liveServer, -2)) {
                return idcInfo;
            }
            /* 获取文档服务器 */
            String docServer = HttpHelper.doCookieGet(appContext, UrlHelper.getDocServer());
            if (isLiveServerError(idcInfo, docServer, -3)) {
                return idcInfo;
            }

            // Success is set before the two bodies are parsed. If parsing throws afterwards, the
            // catch sets it back to false with the -4 message.
            idcInfo.success = true;
            /* 获取消息端口号 */
            JSONObject jsonObjectForLiveServer = new JSONObject(liveServer);
            idcInfo.chatPort = jsonObjectForLiveServer.getInt("port");
            /* 设置网络阵列 */
            idcInfo.chatserver = jsonObjectForLiveServer.getString("idcList");

            /* 文档服务器的部分,需要解析 */
            JSONObject addresseJsonObject = new JSONObject(docServer);
            // A missing address or list key throws, which gives -4. An empty list leaves
            // docServers unassigned by this method.
            JSONArray addresses = addresseJsonObject.getJSONObject("address").getJSONArray("list");
            if (addresses != null && addresses.length() > 0) {

                idcInfo.docServers = new ArrayList<DocServer>();
                for (int i = 0; i < addresses.length(); i++) {
                    DocServer docServerTemp = new DocServer();
                    docServerTemp.domain = addresses.getJSONObject(i).getString("domain");
                    docServerTemp.ip = addresses.getJSONObject(i).getString("ip");
                    // The port arrives as a string and is parsed. A malformed entry throws and
                    // discards the whole result with -4.
                    docServerTemp.port = Integer.parseInt(addresses.getJSONObject(i).getString("port"));
                    idcInfo.docServers.add(docServerTemp);
                }
                // The document servers are shuffled, so their order differs from call to call.
                Collections.shuffle(idcInfo.docServers);
            }
        } catch (Exception e) {
            idcInfo.success = false;
            idcInfo.message = "网络或服务器异常，请稍后再试！(-4)";
        }

        return idcInfo;
    }

    /**
     * Returns false only for a body that parses as JSON and whose success flag is true or absent.
     * A false flag with a non-empty message shows that message. A null body, unparsable JSON or an
     * empty message gets the generic text with the caller's code, for example "（-2)" for the
     * message server.
     */
    private static boolean isLiveServerError(IdcInfo idcInfo, String msg, int code) {
        if (msg != null) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                if (jsonObject.optBoolean("success", true)) {
                    return false;
                }

                msg = jsonObject.optString("message");
                int netSchoolId = UrlHelper.netSchoolId;
                // 服务器返回了消息时，直接显示该消息
                if (!TextUtils.isEmpty(msg)) {
                    idcInfo.success = false;
                    idcInfo.message = msg;
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 无返回、解析失败或返回消息为空时，显示异常，code为该函数指定的code（第三个参数）
        idcInfo.success = false;
        idcInfo.message = "网络或服务器异常，请稍后再试！（" + code + ")";
        return true;
    }

}
