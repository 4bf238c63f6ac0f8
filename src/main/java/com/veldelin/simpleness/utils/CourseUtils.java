/*
 * Backs two course-detail actions. changeCollect adds or removes a favourite over HTTP and turns
 * the server's JSON reply into either the string "true" or a message for the user. downlaodCourse
 * shows a panel over a given layout where the user picks course contents to cache. The panel reads
 * already-downloaded courseware ids from DownloadDao so the adapter and the select-all handler can
 * leave them out. The confirm button turns the chosen rows into DownloadItem records plus one
 * DownloadTask and hands both lists to DownloadService in an Intent, while removeDownloadLayout
 * takes the panel off the layout again.
 */
package com.veldelin.simpleness.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.MySetActivitty;
import com.veldelin.simpleness.adapter.CourseDetailDownloadCourseContentListAdapter;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.DownloadService;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseUtils implements DownloadConstant {

    /**
     * Returns "true" when the change took effect and otherwise a text to show, so callers must
     * compare against the literal "true". Every other outcome, including a network outage or a
     * thrown exception, comes back as a message.
     */
    public static String changeCollect(Context mContext, String courseId, boolean isAdd, int lessonType) {
        // Default failure text, kept when the request or JSON parsing throws; the prefix marks a
        // failed removal as opposed to a failed add.
        String result = (isAdd ? "" : "取消") + "收藏失败，请重试";
        if (UIUtils.isNetworkAvailable()) {
            String url = isAdd ? UrlHelper.addCollectUrl(courseId, lessonType) : UrlHelper.deleteCollectUrl(courseId, lessonType);
            try {
                String serverJson = HttpHelper.doCookieGet(mContext, url);
                JSONObject jsonObject = new JSONObject(serverJson);
                // A reply without a success field counts as a failure and falls through to the
                // message handling.
                boolean success = jsonObject.optBoolean("success", false);
                if (success) {
                    result = "true";
                } else {
                    String message = jsonObject.optString("message", "服务器异常，请重试");
                    // Messages saying the course is already in the requested state are treated as
                    // success, so repeating an add or a remove still reports "true". Two known
                    // server codes are mapped to readable text, and any other message is returned
                    // as it is.
                    switch (message) {
                        case "您已经收藏了！":
                        case "您已经取消过了":
                            result = "true";
                            break;
                        case "notLogin":
                            result = "未登录";
                            break;
                        case "courseId is not number":
                            result = "课件不存在";
                            break;
                        default:
                            result = message;
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception leaves the default failure text from above as the result.
                e.printStackTrace();
            }
        } else {
            // 网络不可用
            result = mContext.getResources().getString(R.string.network_not_connected);
        }
        return result;
    }

    /**
     * Builds the download picker and adds it to rl_layout. All further work happens in listeners
     * created here, which capture courseInfo, courseContents and the downloaded id list.
     * Selections are stored as indexes into courseContents, so that list must keep its order while
     * the panel is open.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void downlaodCourse(final Activity context, final RelativeLayout rl_layout, final CourseInfo courseInfo, final List<CourseContent> courseContents, final int accountid) {
        final String courseId;
        final String courseType;
        // Courses with a snapshot id are downloaded under that id and tagged "sc"; others use
        // their own id and are tagged "nc". Either id is later passed to Integer.parseInt, so it
        // must be a numeric string or confirming will throw.
        if (StringUtils.isEmpty(courseInfo.getSnapshotId())) {
            courseId = courseInfo.getId();
            courseType = "nc";
        } else {
            courseId = courseInfo.getSnapshotId();
            courseType = "sc";
        }
        final RelativeLayout rl_back = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.downloadpopwindow, null, false);
        double screenHeight = UIUtils.getScreenHeight(context);
        ListView rl_coursecontent = (ListView) rl_back.findViewById(R.id.courselist);
        ViewGroup.LayoutParams lp = rl_coursecontent.getLayoutParams();
        // Caps the list at 60% of the screen height, e.g. a 1920 px screen gives a 1152 px list.
        lp.height = (int) (screenHeight * (0.6));
        rl_coursecontent.setLayoutParams(lp);
        LinearLayout ll_checkall = (LinearLayout) rl_back.findViewById(R.id.checkAll);
        final CheckBox ckcheckall = (CheckBox) rl_back.findViewById(R.id.ck_checkall);
        Button quedingxiazai = (Button) rl_back.findViewById(R.id.quedingxiazai);
        Button quxiao = (Button) rl_back.findViewById(R.id.quxiao);
        // 已经下载过的课件列表
        DownloadDao mDownloadDao = new DownloadDao(context);
        // Ids already stored for this account and course; the adapter and the select-all handler
        // use them to keep those rows out of the selection.
        final List<Integer> downloadedCoursewareIds = mDownloadDao.getCoursewareIdIncourseId(accountid + "", courseId);
        final CourseDetailDownloadCourseContentListAdapter courseDetailDownloadCourseContentListAdapter = new CourseDetailDownloadCourseContentListAdapter(context, courseContents, downloadedCoursewareIds, ckcheckall);
        // Cancel and a tap on the panel's root view share this one listener, which closes the
        // panel without queuing anything.
        View.OnClickListener quxiaoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDownloadLayout(context, rl_layout, rl_back);
            }
        };
        quxiao.setOnClickListener(quxiaoListener);
        rl_back.setOnClickListener(quxiaoListener);
        ll_checkall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all first clears the selection. If the box is unchecked at the moment of
                // the tap, it refills the selection with every row that has times left and is not
                // yet downloaded, stored as string indexes such as "3". Otherwise the selection
                // stays empty, so repeated taps toggle between all and none.
                courseDetailDownloadCourseContentListAdapter.userChoosePosition.clear();
                if (!ckcheckall.isChecked()) {
                    for (int i = 0; i < courseContents.size(); i++) {
                        if (courseContents.get(i).getTimesLeft() != 0) {
                            if (!downloadedCoursewareIds.contains(courseContents.get(i).getId())) {
                                courseDetailDownloadCourseContentListAdapter.userChoosePosition.add(i + "");
                            }
                        }
                    }
                }
                courseDetailDownloadCourseContentListAdapter.notifyDataSetChanged();
            }
        });
        rl_coursecontent.setAdapter(courseDetailDownloadCourseContentListAdapter);
        quedingxiazai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is queued when no row is selected; the else branch shows a toast
                // instead.
                if (courseDetailDownloadCourseContentListAdapter.userChoosePosition.size() != 0) {
                        ArrayList<DownloadTask> courselist = new ArrayList<>();
                        ArrayList<DownloadItem> coursewarelist_net = new ArrayList<>();
                        // 是不是移动网络
                        boolean needPoupAlert = false;
                        // On network state 1, a false or missing netStatus preference makes the
                        // items queue with status 2 instead of 1, and the dialog below is shown
                        // after queuing.
                        if (UIUtils.getNetState() == 1) {
                            needPoupAlert = !(boolean) SpUtils.getInstance(context).get("netStatus", false);
                        }
                        for (int i = 0; i < courseDetailDownloadCourseContentListAdapter.userChoosePosition.size(); i++) {
                            // Selected positions are kept as strings and are parsed back into
                            // indexes of courseContents.
                            CourseContent courseContent = courseContents.get(Integer.parseInt(courseDetailDownloadCourseContentListAdapter.userChoosePosition.get(i)));//课件
                            // Each file goes under the preferred download root, or external
                            // storage by default, in netschool, named by the MD5 of the account id
                            // and content id joined by an underscore, e.g. account 7 and content
                            // 42 hash the string "7_42".
                            String path_temp = SpUtils.getInstance(context).get("downloadPath", Environment.getExternalStorageDirectory().getPath());
                            String softPath_temp = path_temp + "/netschool/" + MD5Util.getMD5(accountid + "_" + courseContent.getId());

                            int type;
                            // Lesson types 1 and 3 map to download type 0, type 2 maps to 1, and
                            // any other value passes through unchanged, so a lesson type 0 ends up
                            // with the same value as types 1 and 3.
                            switch (courseContent.getLessonType()) {
                                case 1:
                                case 3:
                                    type = 0;
                                    break;
                                case 2:
                                    type = 1;
                                    break;
                                default:
                                    type = courseContent.getLessonType();
                                    break;
                            }
                            // Each item records the chosen status, the parsed course id, its file
                            // path, the time of the tap and the content's times left.
                            DownloadItem downloadItem = new DownloadItem(accountid, courseInfo.getOrganizationId(),
                                    courseContent.getId(), courseContent.getContentTitle(), 0L, 0L, needPoupAlert ? 2 : 1, Integer.parseInt(courseId), softPath_temp, System.currentTimeMillis(), courseContent.getTimesLeft(), type, false, 0, 0L
                            );
                            coursewarelist_net.add(downloadItem);
                        }
                        // One task describes the whole course for this batch; its last argument is
                        // true only when the price is exactly 0.0.
                        DownloadTask downloadTask = new DownloadTask(accountid, courseInfo.getOrganizationId(), courseInfo.getCourseTitle(), courseType, Integer.parseInt(courseId), Integer.parseInt(courseInfo.getId()), courseInfo.getLargeCoursePhoto(), System.currentTimeMillis(), courseInfo.getPrice() == 0.0d);
                        courselist.add(downloadTask);
                        // Both lists go to DownloadService as extras of a single start request.
                        Intent intent = new Intent(context, DownloadService.class);
                        intent.putExtra("courselist", courselist);
                        intent.putExtra("coursewarelist", coursewarelist_net);
                        context.startService(intent);
                        // The mobile-data dialog takes the place of the confirmation toast. Its
                        // cancel button opens MySetActivitty, and its ok button only dismisses it.
                        if (needPoupAlert) {
                            final DialogUtils dialogUtils = new DialogUtils(context, R.style.dialog_user);
                            dialogUtils.setDialog_ok("只在wifi下载");
                            dialogUtils.setDialog_cancel("去\"网络设置\"");
                            dialogUtils.setDialog_text(context.getResources().getString(R.string.network_mobile_pause_tips));
                            dialogUtils.setOnCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogUtils.dismiss();
                                    context.startActivity(new Intent(context, MySetActivitty.class));
                                }
                            });
                            dialogUtils.setOnOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogUtils.dismiss();
                                }
                            });
                            dialogUtils.show();
                        } else {
                            ToastUtils.makeTip(context, "已经缓存到下载列表", Toast.LENGTH_SHORT);
                        }
                        // The panel closes after queuing in both branches.
                        removeDownloadLayout(context, rl_layout, rl_back);
                } else {
                    ToastUtils.makeTip(context, "还没有选择课件哦~", Toast.LENGTH_SHORT);
                }
            }
        });
        // The backdrop colour is set only when the show animation ends, so the panel animates in
        // without it.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.download_layout_show);
        rl_back.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                rl_back.setBackgroundResource(R.color.loading_dialog);
            }
        });
        // Added last, the panel sits above rl_layout's existing children.
        rl_layout.addView(rl_back);
    }

    /**
     * Shared by cancel, the root-view tap and confirm. The backdrop colour is cleared before the
     * exit animation starts, and the panel is then removed from rl_layout.
     */
    private static void removeDownloadLayout(Context context, RelativeLayout rl_layout, RelativeLayout rl_back) {
        rl_back.setBackgroundResource(R.color.transparent);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.download_layout_exit);
        rl_back.startAnimation(anim);
        rl_layout.removeView(rl_back);
    }
}
