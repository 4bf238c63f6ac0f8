/*
 * Shows one course's detail screen. It reads the course ids from the launching intent, fetches the
 * course on a pool thread, and builds a collapsing header with tabbed fragment pages; the set of
 * pages depends on the course type, the live flag and UrlHelper.netSchoolId. Every background task
 * posts a numbered Message to the nested CourseDetailHandler, which runs on the main thread,
 * updates the fragments and the bottom action bar, and starts follow-up screens such as the
 * player, payment, live room and exam pages. The bottom bar's label and tap behaviour come from
 * price, read permission, online status and, for live courses, the server's operationState.
 * Results from child screens and from playback trigger reloads through requestData(true).
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.live.GiftUtil;
import com.veldelin.live.LiveDetailActivity;
import com.veldelin.simpleness.adapter.CourseDetailFragmentPagerAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.customerservice.CustomServiceActivity;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseEvaluate;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.FaceClassInfo;
import com.im.bean.FirstLayerComment;
import com.veldelin.simpleness.entity.IdcInfo;
import com.veldelin.simpleness.entity.SecondLayerComment;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.entity.Video;
import com.veldelin.simpleness.entity.VideoResult;
import com.veldelin.simpleness.fragment.BaseMagicFragment;
import com.veldelin.simpleness.fragment.CourseDetailClassStartInfolFragment;
import com.veldelin.simpleness.fragment.CourseDetailCommentFragment;
import com.veldelin.simpleness.fragment.CourseDetailCourseContentListFragment;
import com.veldelin.simpleness.fragment.CourseDetailCourseListFragment;
import com.veldelin.simpleness.fragment.CourseDetailEvaluateFragment;
import com.veldelin.simpleness.fragment.CourseDetailInfolFragment;
import com.veldelin.simpleness.fragment.CourseDetailRecommendFragment;
import com.veldelin.simpleness.fragment.CourseDetailStudentCommentFragment;
import com.veldelin.simpleness.fragment.WebFragment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.PlayUtils;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.listener.CourseDetailPageChangeListener;
import com.veldelin.simpleness.swipebacklayout.SwipeBackActivity;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.CourseUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.IntentUtils;
import com.veldelin.simpleness.utils.PdfUtils;
import com.veldelin.simpleness.utils.RedPointUtils;
import com.veldelin.simpleness.utils.StatisticsPVAndUVUtil;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.NoEmojiEditText;
import com.veldelin.simpleness.view.TintImageButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calravo.mhvp.core.MagicHeaderUtils;
import com.calravo.mhvp.core.MagicHeaderViewPager;
import com.im.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.share.ShareUtils;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SwipeBackActivity so a swipe can close the screen; onSwipeFinish and onBackPressed both
 * set the COLLECT result. The activity is its own OnClickListener for the bottom bar, mask, share
 * and send views, and onClick dispatches on the view id.
 */
public class CourseDetailActivity extends SwipeBackActivity implements OnClickListener {

	public static final int FRESH_SELF = 0;
	/**
	 * Message code posted by liveCourseSignUP when the sign-up response reports success. It is
	 * sent before the 3006 message carrying the same response, and the handler processes the two
	 * in that order.
	 */
	private static final int SHOW_LIVE_REDPOINT = 901;
	/**
	 * Request code for the web sign-up page opened for faceteach courses. onActivityResult
	 * switches on the result code only, so this value is not compared there.
	 */
	private static final int FACE_SING_UP = 100;
	/**
	 * Request code used by goToLiveDetail. Like the other request codes here, it is not read back
	 * in onActivityResult.
	 */
	private static final int LIVE_DETAIL = 101;
	public static int playLocalport;
	public String parentCourseId;
	private String courseId;
	/**
	 * Set from the 'isLive' extra before any UI is built. It selects the tab set, the bottom-bar
	 * logic, the statistics key, the collect type, the comment item type and the share URL base,
	 * so it must not change after onCreate.
	 */
	public boolean isLive = false;

	/**
	 * Request parameters from the launching intent that are passed unchanged to
	 * appContext.getCourseInfo on every load; commentType is read from the 'recommendType' extra.
	 */
	private String snapShotId, orgId, commentType,uuid;
	public RelativeLayout control_layout;
	public String source;
	/**
	 * Never null: initIntent substitutes an empty string when the 'goods_source' extra is missing
	 * or empty.
	 */
	public String goodsSource;
	/**
	 * Defaults to -1 when the extra is absent. It is copied onto courseInfo after every successful
	 * load (message 98), and from there into the copy sent to the purchase page.
	 */
	public long themeId;
	public RelativeLayout mainLayout;
	public MagicHeaderViewPager tabPagers;
	public RelativeLayout layout_send;
	public RelativeLayout bottomLayout;
	public RelativeLayout maskView;
	private RelativeLayout layout_buyCourse;
	private LinearLayout layout_share, layout_download, layout_collect, layout_customService;
	public NoEmojiEditText editText_content;
	private TextView textView_replyName;
	private AppContext appContext;
	/**
	 * Created in initUI. Every background Runnable in this class posts to it, so requestData may
	 * only run after initUI has finished.
	 */
	public CourseDetailHandler handler;
	private CourseDetailCommentFragment commentFragment;
	/**
	 * Set when the customer-service entry is tapped before the chat client has finished
	 * initializing. InitializedReceiver clears it and then opens the chat.
	 */
	private boolean isClickCustomerServiceLayout;

	/**
	 * Filled by the 'intoClass' worker in onClick from PlayUtils.getCDNInfo. Handler case 3005
	 * reads it to choose between opening the live room and showing its error message.
	 */
	public IdcInfo idcInfo;
	/**
	 * Read by handler case 2001, whose status picks play, login, purchase, toast or fragment
	 * handling. onClick builds synthetic results with status 1002 or 1003 so that the purchase and
	 * toast branches can be reused.
	 */
	public VideoResult courseWareResult;
	/**
	 * Recomputed on each successful load: false when the user is not logged in, otherwise
	 * courseInfo.getCanRead(). getSelectItem reads it to open unreadable courses on the second
	 * tab.
	 */
	public boolean coursePermission;
	private LinearLayout request_layout;
	private TextView title_header;
	private TextView txt_error_tip;
	/**
	 * Replaced by requestData only when the fetch returns a non-null object, and also restored
	 * from the saved-instance Bundle. Most UI code here assumes it is non-null once message 98 has
	 * arrived.
	 */
	public CourseInfo courseInfo;
	/**
	 * Created on first use by inputLiveCoursePwd and reused for later password attempts.
	 */
	private DialogUtils pwddialogUtils;
	RelativeLayout head_layout;
	/**
	 * Hidden together with maskView by handleDelaySuccessUI.
	 */
	public RelativeLayout head_mask;
	ImageView statusBar_mask;
	/**
	 * Created lazily, at most once, by registerCustomerServiceReceiver, and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver customerService_InitializedReceiver;

	/**
	 * Cached by initStatusBar so that the header scroll listener does not repeat the vendor system
	 * checks on every scroll event.
	 */
	private boolean isMIUI;
	private boolean isFLYME;

	/**
	 * Main-thread dispatcher for every result posted by this activity's worker threads, keyed by
	 * msg.what. It holds a WeakReference and also a direct reference taken in the constructor.
	 * onDestroy sets that direct reference to null, after which handleMessage drops every message.
	 * It also owns the mobile-network confirmation dialog, so a second tap does not open another
	 * one on top.
	 */
	public static class CourseDetailHandler extends Handler {
		private WeakReference<CourseDetailActivity> mOuter;
		private CourseDetailActivity context;
		/**
		 * The current mobile-network confirmation dialog. Case 2001 checks it so that no new
		 * dialog is opened while one is showing.
		 */
		private DialogUtils dialogUtils;

		CourseDetailHandler(CourseDetailActivity mOuter){
			this.mOuter = new WeakReference<>(mOuter);
			this.context = this.mOuter.get();
		}

		@Override
		public void handleMessage(Message msg) {
			// context is cleared in onDestroy, so results from workers that finish after the
			// screen is gone are ignored here.
			if(context == null) return;
			switch (msg.what) {
				case 1:// 拉取相关课程列表成功
					// Stores the fetched list on the recommend fragment first, because the
					// fragment's render method reads it from that field.
					context.courseDetailRecommendFragment.courseRecommendEntity = (CourseRecommendEntity) msg.obj;
					context.courseDetailRecommendFragment.handleRecommendCourseSuccessUI();
					break;
				case 2:// 拉取课程评价成功
					if (context.courseDetailStudentCommentFragment != null
							&& context.courseDetailStudentCommentFragment.isAdded()) {
						context.courseDetailStudentCommentFragment.courseEvaluate = (CourseEvaluate) msg.obj;
						context.courseDetailStudentCommentFragment.handleEvaluateSuccessUI();
					}
					break;
				case 3:// 课程评价加载到没有更多课程评价
					if (context.courseDetailStudentCommentFragment != null
							&& context.courseDetailStudentCommentFragment.isAdded())
						context.courseDetailStudentCommentFragment.handleEvaluateSuccessUI();
					break;
				case 4:// 拉取课程评论成功
					// faceteach courses show their comments inside the info fragment, while every
					// other type uses the student comment fragment. arg1 carries the total comment
					// count.
					if (context.courseInfo.getCourseType().equals("faceteach")) {
						if (context.infoFragment != null
								&& context.infoFragment.isAdded()) {
							context.infoFragment.commentEntity = (CourseCommentEntity) msg.obj;
							context.infoFragment.totalComment = msg.arg1;
							context.infoFragment.handleCommnetSuccessUI();
						}

					} else {
						if (context.courseDetailStudentCommentFragment != null
								&& context.courseDetailStudentCommentFragment.isAdded()) {
							context.courseDetailStudentCommentFragment.commentEntity = (CourseCommentEntity) msg.obj;
							context.courseDetailStudentCommentFragment.totalComment = msg.arg1;
							context.courseDetailStudentCommentFragment.handleCommnetSuccessUI();
						}
					}
					break;
				case 5:// 课程评论加载到没有更多评论
					if (context.courseInfo.getCourseType().equals("faceteach")) {
						if (context.infoFragment != null
								&& context.infoFragment.isAdded())
							context.infoFragment.handleCommnetSuccessUI();
					} else {
						if (context.courseDetailStudentCommentFragment != null
								&& context.courseDetailStudentCommentFragment.isAdded())
							context.courseDetailStudentCommentFragment.handleCommnetSuccessUI();
					}
					break;
				case 17:// 拉取课程评价成功
					if (context.courseDetailStudentCommentFragment != null
							&& context.courseDetailStudentCommentFragment.isAdded()) {
						context.courseDetailStudentCommentFragment.courseEvaluate = (CourseEvaluate) msg.obj;
						context.courseDetailStudentCommentFragment.handleEvaluateSuccessUI();
					}
					break;
				case 18:// 拉取课程评论成功
					// Same routing as case 4, but arg1 carries no total here, so totalComment
					// keeps its previous value.
					if (context.courseInfo.getCourseType().equals("faceteach")) {
						if (context.infoFragment != null
								&& context.infoFragment.isAdded()) {
							context.infoFragment.commentEntity = (CourseCommentEntity) msg.obj;
							context.infoFragment.handleCommnetSuccessUI();
						}
					} else {
						if (context.courseDetailStudentCommentFragment != null
								&& context.courseDetailStudentCommentFragment.isAdded()) {
							context.courseDetailStudentCommentFragment.commentEntity = (CourseCommentEntity) msg.obj;
							context.courseDetailStudentCommentFragment.handleCommnetSuccessUI();
						}
					}
					break;
				case 19://拉取延迟信息成功
					handleDelaySuccessUI();
					break;

				case 20://免费报名成功
					String messgage = (String) msg.obj;
					ToastUtils.makeTip(context, messgage, Toast.LENGTH_SHORT);
					// After a successful free enrollment the bar switches to its enrolled state
					// and canRead is set locally. Later taps on buy or download therefore stop
					// offering free sign-up, even before any reload.
					context.yibaoming();
					context.courseInfo.setCanRead(true);
					// isDissMissLoading guards the call, so dismissLoading runs only while the
					// loading dialog is reported open.
					if (!DialogUtils.isDissMissLoading()) DialogUtils.dismissLoading();
					break;
				case 21://免费报名失败
					String msg_fail = (String) msg.obj;
					// An empty failure text shows no toast; signUp always posts a non-empty
					// default when the server gives no message.
					if (!StringUtils.isEmpty(msg_fail)) {
						ToastUtils.makeText(context, msg_fail, Toast.LENGTH_SHORT);
					}
					if (!DialogUtils.isDissMissLoading()) DialogUtils.dismissLoading();
					break;
				case 24:
					// Reopens the free sign-up confirmation dialog and closes any loading dialog.
					context.signUp();
					if (!DialogUtils.isDissMissLoading()) DialogUtils.dismissLoading();
					break;
				case 98:// 课程详情加载成功
					// Must be set before handleLoadSuccessUI runs, because getSelectItem reads
					// coursePermission while the pages are built. A user who is not logged in gets
					// false whatever getCanRead() returns.
					context.coursePermission = !context.appContext.isLogin() ? false : context.courseInfo.getCanRead();
					// The intent values are copied onto each loaded courseInfo so that
					// getPayCourseInfo and the fragments can read them from it.
					context.courseInfo.setThemeId(context.themeId);
					context.courseInfo.setGoodsSource(context.goodsSource);
					// obj carries requestData's flag. false builds the pages for the first time;
					// true only refreshes a screen that is already built.
					boolean isUpDateData = (boolean) msg.obj;
					if (isUpDateData && context.courseContentListFragment != null) {
						context.courseContentListFragment.notifyDataSetChanged();
					}
					try {
						// If building the UI throws, the activity is restarted with recreate().
						// The break skips the dismissal below, and the new instance shows its own
						// loading dialog in initUI.
						context.handleLoadSuccessUI(isUpDateData);
					} catch (Exception e) {
						e.printStackTrace();
						context.recreate();
						break;
					}

					if (context.courseInfo != null) DialogUtils.dismissLoading();
					break;
				case 99:// 课程详情加载失败
					// A failed refresh keeps the existing pages. handleLoadFailUI only adds the
					// error mask and keeps this flag for its retry.
					boolean isUpDateData2 = (boolean) msg.obj;
					context.handleLoadFailUI(isUpDateData2);
					DialogUtils.dismissLoading();
					break;
				case 100:// 拉取评论成功
					// When arg2 is not -1, a reply list was fetched for one top-level comment. The
					// second-layer replies of the first returned item replace those of the comment
					// at index arg1. Otherwise the list is merged: with existing items, arg1 0
					// prepends and any other arg1 appends, and an empty list simply receives
					// everything.
					if (msg.arg2 != -1) {
						context.commentFragment.firstLayerComments.get(msg.arg1)
								.setSecondLayerComments(((List<FirstLayerComment>) msg.obj).get(0).getSecondLayerComments());
					} else {
						if (context.commentFragment.firstLayerComments.size() > 0) {
							if (msg.arg1 == 0) {// 下拉刷新
								context.commentFragment.firstLayerComments.addAll(0, (List<FirstLayerComment>) msg.obj);
							} else {// 加载更多
								context.commentFragment.firstLayerComments.addAll((List<FirstLayerComment>) msg.obj);
							}
						} else {
							context.commentFragment.firstLayerComments.addAll((List<FirstLayerComment>) msg.obj);
						}
					}
					context.commentFragment.handleCommentLoadSuccessUI();
					break;
				case 101:// 拉取评论失败，到底了
					// End of the comment list. The 'more' footer is removed and the fragment is
					// flagged as fully loaded, so it stops asking for further pages.
					context.commentFragment.listView_courseComment.removeFooterView(context.commentFragment.moreView);
					context.commentFragment.setLoadOver(true);
					context.commentFragment.notifyDataSetChanged();

					if (!DialogUtils.isDissMissLoading())
						DialogUtils.dismissLoading();
					break;
				case 110:
					context.commentFragment.handleCommentLoadSuccessUI();
					break;

				case 111://开始考试
					DialogUtils.dismissLoading();
					JSONObject courseTestObj = (JSONObject) msg.obj;
					// obj is the exam-start JSON, and missing keys fall back to the opt defaults.
					// An absent isExercise therefore opens the paper as type 2. examId goes under
					// the 'recordId' extra and courseTestRecordId under its own key. A return with
					// EXAMDETAIL_BACK reloads the course in onActivityResult.
					boolean isExercise = courseTestObj.optBoolean("isExercise");
					int examId = courseTestObj.optInt("examId");
					int recordId = courseTestObj.optInt("courseTestRecordId");
					Intent examIntent = new Intent(context, ExamDetailsActivity.class);
					examIntent.putExtra("recordId", examId);
					examIntent.putExtra("courseTestRecordId", recordId);
					if (isExercise) {
						examIntent.putExtra(ConstantUtils.examPaperType, 1);// 练习
					} else {
						examIntent.putExtra(ConstantUtils.examPaperType, 2);// 考试
					}
					context.startActivityForResult(examIntent, 2333);
					break;
				case 112:
					DialogUtils.dismissLoading();
					// Exam start failed; obj holds the text to show.
					ToastUtils.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT);
					break;
				case 120://拉取课程评价成功
					if (context.courseDetailEvaluateFragment != null && context.courseDetailEvaluateFragment.isAdded()) {
						// Same merge rule as the comment list in case 100: with existing items,
						// arg1 0 prepends and any other value appends; an empty list receives
						// everything.
						if (context.courseDetailEvaluateFragment.evaluateList.size() > 0) {
							if (msg.arg1 == 0) {// 下拉刷新
								context.courseDetailEvaluateFragment.evaluateList.addAll(0, (Collection) msg.obj);
							} else {// 加载更多
								context.courseDetailEvaluateFragment.evaluateList.addAll((Collection) msg.obj);
							}
						} else {
							context.courseDetailEvaluateFragment.evaluateList.addAll((Collection) msg.obj);
						}
						context.courseDetailEvaluateFragment.handleEvaluateLoadSuccessUI();
					}
					break;
				case 121://拉取课程评价失败，到底了
					if (context.courseDetailEvaluateFragment != null && context.courseDetailEvaluateFragment.isAdded()) {
						// End of the evaluation list: the footer is removed and loading is marked
						// as over.
						context.courseDetailEvaluateFragment.listView_courseEvaluate.removeFooterView(context.courseDetailEvaluateFragment.moreView);
						context.courseDetailEvaluateFragment.setLoadOver(true);
						context.courseDetailEvaluateFragment.notifyDataSetChanged();
					}

					if (!DialogUtils.isDissMissLoading() && context.courseDetailEvaluateFragment.evaluateFlag) {
						DialogUtils.dismissLoading();
					}
					break;
				case 130:
					if (context.courseDetailEvaluateFragment != null && context.courseDetailEvaluateFragment.isAdded()) {
						context.courseDetailEvaluateFragment.handleEvaluateLoadSuccessUI();
					}
					break;
				case 1000:// 问题、问题点评论成功
					// Successful post from the send button. arg1 1 inserts the new question at the
					// top; any other value replaces the reply list of the comment at index arg2
					// with the full answer list from the server. In both cases the input is
					// cleared and the reply target is reset.
					UIUtils.hideSoftInput(context, context.editText_content);
					// Creates the list on demand so the insert below works even before the comment
					// fragment has loaded anything.
					if (context.commentFragment.firstLayerComments == null)
						context.commentFragment.firstLayerComments = new ArrayList<FirstLayerComment>();
					if (msg.arg1 == 1) {
						context.editText_content.setText("");
						context.commentFragment.firstLayerComments.add(0, (FirstLayerComment) msg.obj);
					} else {
						int groupPosition = msg.arg2;
						context.editText_content.setText("");
						context.commentFragment.firstLayerComments.get(groupPosition).setSecondLayerComments((List<SecondLayerComment>) msg.obj);
					}
					context.hideReplyName();
					ToastUtils.makeTip(context, "发布成功！", Toast.LENGTH_SHORT);
					context.commentFragment.handleCommentLoadSuccessUI();
					break;
				case 1001://问题、回复的评论失败
					// Posting failed. obj holds either the server message with a failure prefix or
					// a generic failure text. The input keeps its text, so the user can send it
					// again.
					DialogUtils.dismissLoading();
					ToastUtils.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT);
					break;
				case 2001:
					// Status 1000 means the courseware may be opened. 1001 sends the user to
					// login, 1002 to the purchase page, and 1003 shows the server message. 1004
					// passes arg1 to courseContentListFragment.studyOtherTypesCourseware. Other
					// statuses do nothing.
					switch (context.courseWareResult.getStatus()) {
						case 1000:
							int currentClickPosition = msg.arg1;
							// 点播课
							if (!context.courseWareResult.getVideo().isPdf()) {
								// getNetState() == 1 is treated as mobile data. Without the
								// 'netStatus' preference set, the user is asked first, and no
								// second dialog opens while one is showing. With the preference
								// set, playback starts with isPrompt false. On any other network
								// state isPrompt is true.
								if (UIUtils.getNetState() == 1) { // 手机网络
									if (!SpUtils.getInstance(context).get("netStatus", false)) {
										if (dialogUtils == null || !dialogUtils.isShowing()) {
											setDialog(currentClickPosition, false);
										}
									} else {
										gotoIJKPlayer(currentClickPosition, false);
									}
								} else {
									gotoIJKPlayer(currentClickPosition, true);
								}
							} else {
								// A uri containing 'http' is opened directly. Otherwise the file
								// is looked up as a local download by account id, courseware id
								// and item type '4', and passed to PdfUtils.pdfDecode with its
								// title.
								if (context.courseWareResult.getVideo().getUri().contains("http")) {
									PlayUtils.openPDF(context.courseWareResult.getVideo().getUri(), this);
								} else {
									DownloadDao downDao = new DownloadDao(context);
									DownloadItem donwloadItem = downDao.getDownLoadItem(
											context.appContext.userInfo.accountId + "",
											context.courseWareResult.getVideo().getCoursewareId()+ "", "4");
									PdfUtils.pdfDecode(context,
											context.courseWareResult.getVideo().getUri(),
											donwloadItem.getCoursewareId(), context.appContext,
											context.courseWareResult.getVideo().getVideo_title());
								}
							}
							break;
						case 1001:
							DialogUtils.dismissLoading();
							// 请先登录
							IntentUtils.goToLogin(context);
							break;
						case 1002:
							DialogUtils.dismissLoading();
							if (context.courseWareResult.getVideo() != null && context.courseWareResult.getVideo().getMessage() != null) {
								ToastUtils.makeTip(context, context.courseWareResult.getVideo().getMessage(), Toast.LENGTH_LONG);
							}
							// The purchase page gets the trimmed copy built by getPayCourseInfo. A
							// purchase that returns result code 4000 triggers a reload in
							// onActivityResult.
							CourseInfo payCourseInfo = getPayCourseInfo();
							// 跳转购买页面
							Intent confirmInfoIntent = new Intent(context, ConfirmInfoActivity.class);
							confirmInfoIntent.putExtra("courseInfo", payCourseInfo);
							context.startActivityForResult(confirmInfoIntent, 3001);
							break;
						case 1003:
							DialogUtils.dismissLoading();
							ToastUtils.makeText(context, context.courseWareResult.getVideo().getMessage(), Toast.LENGTH_LONG);
							break;
						case 1004:
							context.courseContentListFragment.studyOtherTypesCourseware(msg.arg1);
							break;
						default:
							break;
					}
					break;
				case 1005:
					// Decodes the PDF found at a fixed temp path under external storage, using the
					// current courseware's id and title.
					String path5 = Environment.getExternalStorageDirectory().getPath() + "/netschool/temp/temp";
					PdfUtils.pdfDecode(context, path5, context.courseWareResult.getVideo().getCoursewareId(), context.appContext, context.courseWareResult.getVideo().getVideo_title());
					break;
				case 1006:
					DialogUtils.dismissLoading();
					// Shows the message from obj, or a fixed PDF download failure text when obj is
					// null.
					if (msg.obj != null)
						ToastUtils.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT);
					else
						ToastUtils.makeText(context, "PDF下载失败,请您重新下载", Toast.LENGTH_SHORT);
					break;
				case 3001:// 收藏状态改变
					DialogUtils.dismissLoading();
					// Posted after the collect toggle succeeded, once the worker thread has
					// already flipped courseInfo's flag. The button is redrawn from that flag in
					// the same two states as colletionSettings.
					if (context.courseInfo.getCollected()) {
						context.image_collect.setImageResource(R.drawable.collect_coursedetail_selected);
						context.textView_collect.setText("已收藏");
						context.textView_collect.setTextColor(ApiUtils.getColor(context,R.color.collected_course));
					} else {
						context.image_collect.setImageResource(R.drawable.collect_coursedetail);
						context.textView_collect.setText("收藏");
						context.textView_collect.setTextColor(ApiUtils.getColor(context,R.color.dark_gray));
					}
					break;
				case 3002:
					DialogUtils.dismissLoading();
					ToastUtils.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT);
					break;
				case 3003:// 删除评论、回复成功
					ToastUtils.makeTip(context, "删除成功！", Toast.LENGTH_SHORT);
					context.commentFragment.notifyDataSetChanged();
					break;
				case 3004:// 删除评论、回复失败
					// The failure reason in obj is appended to the fixed delete-failure prefix.
					ToastUtils.makeText(context, "删除失败，" + msg.obj, Toast.LENGTH_SHORT);
					break;
				case 3005:
					DialogUtils.dismissLoading();
					// arg1 is the lesson index found by the intoClass worker. On mobile data the
					// user confirms first through setDialog with isLive true; otherwise the live
					// room opens directly. A failed CDN lookup shows idcInfo.message instead.
					if (context.idcInfo.success) {
						if (UIUtils.getNetState() == 1) {
							setDialog(msg.arg1, true);
						} else {
							// 进入直播页面
							goToLiveDetail(msg.arg1);
						}
					} else {
						ToastUtils.makeText(context, context.idcInfo.message, Toast.LENGTH_SHORT);
					}
					break;
				case 3006:// 报名完成
					// obj is the raw sign-up response. Success reloads the page with
					// requestData(true) so the bar reflects the enrollment. A password course
					// whose response flags pwError offers to reopen the password dialog. Other
					// failures show the server message, and text that is not JSON shows a generic
					// failure toast.
					String data = (String) msg.obj;
					DialogUtils.dismissLoading();
					try {
						JSONObject jsonObject = new JSONObject(data);
						if (jsonObject.optBoolean("success")) {
							DialogUtils.loading(context);
							context.requestData(true);
						} else {
							if (context.courseInfo.isPassword()) {
								if (jsonObject.optBoolean("pwError")) {
									final DialogUtils dialogUtils = new DialogUtils(context, R.style.dialog_user);
									dialogUtils.setDialog_cancel("取消");
									dialogUtils.setDialog_ok("重新输入");
									dialogUtils.setDialog_text("密码输入错误");
									dialogUtils.setOnOkListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialogUtils.dismiss();
											context.inputLiveCoursePwd();
										}
									});
									dialogUtils.setOnCancelListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialogUtils.dismiss();
										}
									});
									dialogUtils.show();
								} else {
									ToastUtils.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT);
								}
							} else {
								ToastUtils.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.makeText(context, "报名失败，请稍候再试！", Toast.LENGTH_SHORT);
					}
					break;
				case SHOW_LIVE_REDPOINT: //成功报名一个直播

					//如果课程是直播课 并且是免费开放的课
					if (context.courseInfo.isLive() && context.courseInfo.isFree()) {

						//判断是当前机构的课 还是其他机构的课
						String netschoolidStr = SpUtils.getInstance(context.appContext).get("netschoolId", "");
						// The course belongs to another organisation when the stored 'netschoolId'
						// is non-empty and differs from the course's organisation id. An empty
						// stored id counts as the current organisation.
						if (!TextUtils.isEmpty(netschoolidStr) && context.courseInfo.getOrganizationId() != Long.parseLong(netschoolidStr)) { //其他机构
							//更新机构数量并标记为多机构
							if (context.appContext.userInfo.orgNumbers <= 1) {
								context.appContext.userInfo.orgNumbers += 1;
								SpUtils.getInstance(context.appContext).put("isMultipeNetchool", true);
							}
							//发送网校变更广播
							Intent mIntent = new Intent();
							mIntent.setAction("com.veldelin.netSchool.changenetschool");
							context.appContext.sendBroadcast(mIntent);

							ToastUtils.makeTip(context.appContext, "报名成功！", Toast.LENGTH_SHORT);

							//给其他机构添加小红点
							RedPointUtils.getInstance(context.appContext).saveOtherOrgRedPoint(context.courseInfo,null);
						} else { //当前机构
							ToastUtils.makeTip(context.appContext, "报名成功！", Toast.LENGTH_SHORT);
						}
					}

					break;
			}
		}

		/**
		 * Builds a new CourseInfo for the purchase page that holds only price, owner, live flag,
		 * length, title, ids, theme, goods source, organisation, type, photo and the yike flag,
		 * instead of passing the whole loaded object.
		 */
		private CourseInfo getPayCourseInfo() {
			CourseInfo courseInfo = new CourseInfo();
			courseInfo.setPrice(context.courseInfo.getPrice());
			courseInfo.setOwner(context.courseInfo.getOwner());
			courseInfo.setLive(context.courseInfo.isLive());
			courseInfo.setTotalLength(context.courseInfo.getTotalLength());
			courseInfo.setCourseTitle(context.courseInfo.getCourseTitle());
			courseInfo.setId(context.courseInfo.getId());
			courseInfo.setThemeId(context.courseInfo.getThemeId());
			courseInfo.setGoodsSource(context.courseInfo.getGoodsSource());
			courseInfo.setOrganizationId(context.courseInfo.getOrganizationId());
			courseInfo.setCourseType(context.courseInfo.getCourseType());
			courseInfo.setLargeCoursePhoto(context.courseInfo.getLargeCoursePhoto());
			courseInfo.setOrganizationName(context.courseInfo.getOrganizationName());
			courseInfo.setYike(context.courseInfo.isYike());
			return courseInfo;
		}

		/**
		 * Opens the live room for the lesson at currentClickPosition, which comes from the
		 * intoClass search and defaults to 0. getCourseContentLists() must hold an entry at that
		 * index. Title, start and end time come from that lesson, while coursewareId is the
		 * course's current classTimeId.
		 */
		private void goToLiveDetail(int currentClickPosition) {
			Intent intent = new Intent(context, LiveDetailActivity.class);
			intent.putExtra("live_info", context.idcInfo);
			intent.putExtra("orgid", context.courseInfo.getOrganizationId());
			intent.putExtra("coursewareId", context.courseInfo.getClassTimeId());
			intent.putExtra("courseware_title", context.courseInfo.getCourseContentLists().get(currentClickPosition).getContentTitle());
			intent.putExtra("course_domain", context.courseInfo.getDomain());
			intent.putExtra("course_description", context.courseInfo.getDescription());
			intent.putExtra("course_title", context.courseInfo.getCourseTitle());
			intent.putExtra("course_photo", context.courseInfo.getLargeCoursePhoto());
			intent.putExtra("course_id", context.courseInfo.getId());
			intent.putExtra("startTime", context.courseInfo.getCourseContentLists().get(currentClickPosition).getStartTime());
			intent.putExtra("endTime", context.courseInfo.getCourseContentLists().get(currentClickPosition).getEndTime());
			context.startActivityForResult(intent, LIVE_DETAIL);
		}

		/**
		 * Builds a fresh confirmation dialog on each call, for playing or joining over mobile
		 * data. isLive picks the texts and decides whether OK opens the live room or the player.
		 * Cancel and the back key also close the global loading dialog.
		 */
		private void setDialog(final int currentClickPosition, final boolean isLive) {
			dialogUtils = new DialogUtils(context, R.style.dialog_user);
			dialogUtils.setDialog_text(isLive ? context.getString(R.string.tips_mobile_network_live) : context.getString(R.string.tips_mobile_network_play));
			dialogUtils.setDialog_ok(isLive ? "继续" : "播放");
			dialogUtils.setDialog_cancel(isLive ? "暂不" : "取消");
			dialogUtils.setCanceledOnTouchOutside(false);
			dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialogUtils.dismiss();
							DialogUtils.dismissLoading();
						}
					}
					// Returning false lets the dialog go on with its own back-key handling after
					// the dismissals above.
					return false;
				}
			});
			dialogUtils.setOnCancelListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogUtils.dismiss();
					DialogUtils.dismissLoading();
				}
			});
			dialogUtils.setOnOkListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogUtils.dismiss();
					if (isLive) {
						goToLiveDetail(currentClickPosition);
					} else {
						// isPrompt is recomputed at tap time, because the network may change while
						// the dialog is open. It is true only when the device is no longer on
						// mobile data.
						boolean netState = UIUtils.getNetState() != 1;
						gotoIJKPlayer(currentClickPosition, netState);
					}
				}
			});
			if (dialogUtils.isShowing()) {
				dialogUtils.dismiss();
			} else {
				dialogUtils.show();
			}
		}

		private void gotoIJKPlayer(int currentClickPosition, boolean netState) {
			// Sets isUpdateData so that onResume reloads the course once the user returns from the
			// player; the player is started with request code 5.
			context.isUpdateData = true;
			Intent intent = new Intent(context, IJKPlayerActivity.class);
			intent.putExtra("playerWay", context.courseWareResult.getPlayerWay());
			intent.putExtra("url", context.courseWareResult.getVideo().getUri());
			intent.putExtra("video_title", context.courseWareResult.getVideo().getVideo_title());
			// Audition playback gets no marquee, logo or progress-sync data. Otherwise a
			// SyncCourceProgress is attached with the lesson id at currentClickPosition, type 'sc'
			// when the course has a snapshot id ('nc' otherwise), and the video uuid.
			if (!context.courseWareResult.isAutidition()) {
				intent.putExtra("marqueeFontSize", context.courseWareResult.getVideo().getVideoMarqueeAnalysis().getMarqueeFontSize());
				intent.putExtra("marqueeColor",
						context.courseWareResult.getVideo().getVideoMarqueeAnalysis().getMarqueeColor());
				intent.putExtra("showMarquee",
						context.courseWareResult.getVideo().getVideoMarqueeAnalysis().isShowMarquee());
				intent.putExtra("orgLogoUrl", context.courseWareResult.getVideo().getOrgLogoUri());
				intent.putExtra("showOrgLogo", context.courseWareResult.getVideo().isShowOrgLogo());
				intent.putExtra("orgLogoLocation", context.courseWareResult.getVideo().getOrgLogoLocation());
				SyncCourceProgress syncCourceProgress = new SyncCourceProgress();
				syncCourceProgress.setId(
						context.courseInfo.getCourseContentLists().get(currentClickPosition).getId());
				syncCourceProgress.setIsPdf(false + "");
				syncCourceProgress.setType(StringUtils.isEmpty(context.courseInfo.getSnapshotId()) ? "nc" : "sc");
				syncCourceProgress.setUuid(context.courseWareResult.getVideo().getUuid());
				intent.putExtra("aynccourceprogress", syncCourceProgress);
			} else {
				intent.putExtra("showMarquee", false);
			}
			intent.putExtra("isPrompt", netState);
			DialogUtils.dismissLoading();
			context.jumpToPlayer(intent, 5);
		}

		/**
		 * Lifts both masks and turns the light status-bar mode off. It uses the vendor-specific
		 * call on the two systems detected by UIUtils, and the plain layout flags from Android 6.0
		 * on.
		 */
		private void handleDelaySuccessUI() {
			DialogUtils.dismissLoading();
			context.maskView.setVisibility(View.GONE);
			context.head_mask.setVisibility(View.GONE);
			if (UIUtils.isOverMIUIV6()) {//设置沉浸式状态栏
				UIUtils.MIUISetStatusBarLightMode(context.getWindow(), false);
			} else if (UIUtils.isOverFlymeV5()) {
				UIUtils.FlymeSetStatusBarLightMode(context.getWindow(), false);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				context.getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}
		}

	}

	/**
	 * Only the fragments for the current course type are created in handleLoadSuccessUI; the
	 * others stay null. That is why most handler cases check a fragment for null and isAdded()
	 * before using it.
	 */
	private CourseDetailInfolFragment infoFragment;
	private CourseDetailClassStartInfolFragment classStartInfolFragment;
	private CourseDetailCourseContentListFragment courseContentListFragment;
	private CourseDetailCourseListFragment courseDetailCourseListFragment;
	private CourseDetailRecommendFragment courseDetailRecommendFragment;
	private CourseDetailEvaluateFragment courseDetailEvaluateFragment;
	private CourseDetailStudentCommentFragment courseDetailStudentCommentFragment;

	private LinearLayout layout_parent;

	//--start-----------动态绘制标签使用
	private int screenWidth;
	/**
	 * tabs holds only the visible tabs, in page order. Its size drives the indicator offset and
	 * the page change listener.
	 */
	private TextView firstTab, secondTab, thirdTab, fourTab,fifthTab;
	public ImageView line_scroll;
	private ViewGroup scrollBars;
	public List<TextView> tabs;
	//--end-----------动态绘制标签使用


	private ImageView image_buyCourse, coursePhoto;
	private LinearLayout lne_live_nums;
	private TextView already_signup_nums;
	private TextView all_nums;
	private TintImageButton btn_share;
	private ImageView drawable_left;
	private TextView textView_buyCourse;
	/**
	 * Header height in pixels, set by initCoursePhoto. The title fade divides the scroll distance
	 * by it after subtracting the dp88 dimension and the status bar.
	 */
	private int headerHight;
	/**
	 * Set by gotoIJKPlayer. onResume clears it and reloads once with requestData(true) after
	 * playback.
	 */
	public boolean isUpdateData = false;
	/**
	 * Last scroll position that was actually handled. Smaller moves from it are skipped by the
	 * header listener.
	 */
	private int lastHeaderTransitionY;
	private boolean isShowMultiSpeed = false;
	public boolean isFirstShow = true;

	// 收藏UI控件
	private ImageView image_collect;
	private TextView textView_collect;

	// 软键盘弹出的高度
	private int editTextHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. The saved course is restored before anything reads it, the content
		// view must exist before initUI looks up views, and initUI creates the handler and
		// appContext that requestData and the gift request use.
		super.onCreate(savedInstanceState);

		// Registers with ExitAppUtils. onDestroy removes this entry, and goToCustomerService uses
		// the list to clear repeated instances.
		ExitAppUtils.getInstance().addActivity(CourseDetailActivity.this);

		if(savedInstanceState != null){
			courseInfo = savedInstanceState.getParcelable("courseInfo");
		}

		initStatusBar();

		setContentView(R.layout.activity_coursedetail_main);

		initIntent();
		initUI();
		requestData();
		if(isLive){
			GiftUtil.getInstance().requestGifts(appContext);
		}
	}

	private void initStatusBar(){
		isMIUI = UIUtils.isOverMIUIV6();
		isFLYME = UIUtils.isOverFlymeV5();

		// From Android 5.0 the window draws its own transparent status bar with the content laid
		// out beneath it, so the header image shows through. initUI then pads the title bar by the
		// status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(ApiUtils.getColor(this, R.color.transparent));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only courseInfo is saved. The intent extras are read again by initIntent when the screen
		// is recreated, and the pages are rebuilt after the next load.
		outState.putParcelable("courseInfo",courseInfo);
		AppLog.e("debug-FC-CDA","onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		AppLog.e("debug-FC-CDA","onRestoreInstanceState");
		courseInfo = savedInstanceState.getParcelable("courseInfo");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The statistics key depends on the live flag, so live and normal course pages are counted
		// separately.
		if (isLive) {
			StatisticsPVAndUVUtil.getInstance(this).statisticPVAndUV("liveCourseDetail");
		} else {
			StatisticsPVAndUVUtil.getInstance(this).statisticPVAndUV("coursedetail");
		}
		// When logged in and the chat client is already initialized, the entry is hidden if
		// CustomerService already has an org id. Otherwise a receiver waits for the initialization
		// broadcast to do the same check.
		if (appContext.isLogin()) {
			if (CustomServiceChatClient.getInstance().getInitializationState() == CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZED) {
				hideCustomServiceLayout();
			} else {
				registerCustomerServiceReceiver();
			}
		}
		MobclickAgent.onResume(this);
		// Reloads once after returning from the player. The flag is cleared first, so later
		// resumes do not repeat the reload.
		if (isUpdateData) {
			isUpdateData = false;
			requestData(true);
		}
	}

	private void registerCustomerServiceReceiver(){
		// The null check keeps onResume and repeated taps from registering the receiver more than
		// once.
		if(customerService_InitializedReceiver == null){
			customerService_InitializedReceiver = new InitializedReceiver();
			registerReceiver(customerService_InitializedReceiver, new IntentFilter("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED"));
		}
	}

	private boolean hideCustomServiceLayout(){
		// Hides the customer-service entry when CustomerService already has an organisation id.
		// Returns false in that case and true when the entry stays visible.
		if(CustomerService.getInstance().getOrgId() > 0){
			layout_customService.setVisibility(View.GONE);
			return false;
		}
		return true;
	}

	private void goToCustomerService(){
		//隐藏loading框
		if(!DialogUtils.isDissMissLoading()){
			DialogUtils.dismissLoading();
		}

		if(CustomerService.getInstance().getOrgId() > 0){
			ToastUtils.makeText(this,"当前身份不可用",Toast.LENGTH_SHORT);
			return;
		}

		ExitAppUtils.getInstance().clearRepeatedActivity(CourseDetailActivity.class);
		Intent intent = new Intent(this, CustomServiceActivity.class);

		intent.putExtra("orgId", courseInfo.getOrganizationId());
		intent.putExtra("orgLogo", courseInfo.getOrganizationLogo());
		intent.putExtra("orgName", courseInfo.getOrganizationName());
		intent.putExtra("fromCourseDetail", true);
		intent.putExtra("id", Long.parseLong(courseInfo.getId()));
		intent.putExtra("url", courseInfo.getLargeCoursePhoto());
		intent.putExtra("tt", courseInfo.getCourseTitle());
		intent.putExtra("pr", courseInfo.getPrice() + "");
		if (isLive) {
			intent.putExtra("tp", 5);
		} else {
			switch (courseInfo.getCourseType()) {

				case "course":
				case "normal":
					intent.putExtra("tp", 1);
					break;
				case "package":
					intent.putExtra("tp", 2);
					break;
				case "presell_package":
					intent.putExtra("tp", 3);
					break;
				case "faceteach":
					intent.putExtra("tp", 4);
					break;
			}
		}
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		UIUtils.hideSoftInput(CourseDetailActivity.this, editText_content);
		// Clearing the handler's reference makes it ignore results from workers still running
		// after this point.
		handler.context = null;

		ExitAppUtils.getInstance().delActivity(CourseDetailActivity.this);

		// Wrapped because the receiver may never have been created or registered, and
		// unregisterReceiver throws in that case.
		try{
			unregisterReceiver(customerService_InitializedReceiver);
		}catch (Exception e){

		}
	}

	private void initIntent() {
		// Reads every launch parameter. themeId falls back to -1 and isLive to false.
		Intent intent = getIntent();
		parentCourseId = intent.getStringExtra("parent_course_id");
		courseId = intent.getStringExtra("course_id");
		snapShotId = intent.getStringExtra("snapshot_id");
		orgId = intent.getStringExtra("orgid");
		themeId = intent.getLongExtra("themeId", -1);
		isLive = intent.getBooleanExtra("isLive", false);
		themeId = intent.getLongExtra("themeId", -1);
		commentType = intent.getStringExtra("recommendType");
		uuid = intent.getStringExtra("uuid");
		source = intent.getStringExtra("source");
		goodsSource=TextUtils.isEmpty(intent.getStringExtra("goods_source"))?"":intent.getStringExtra("goods_source");
	}

	private void initUI() {
		txt_error_tip = (TextView) findViewById(R.id.txt_error_tip);
		maskView = (RelativeLayout) findViewById(R.id.maskView);
		maskView.setOnClickListener(this);

		request_layout = (LinearLayout) findViewById(R.id.request_layout);

		appContext = (AppContext) getApplication();

		System.out.println(appContext.userInfo);
		handler = new CourseDetailHandler(this);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;

		// 请求数据时显示加载动画
		DialogUtils.loading(this);

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		head_mask = (RelativeLayout) findViewById(R.id.head_mask);
		statusBar_mask = (ImageView)findViewById(R.id.statusBar_mask);

		title_header = (TextView) findViewById(R.id.title);

		bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
		layout_send = (RelativeLayout) findViewById(R.id.layout_send);
		control_layout = (RelativeLayout) findViewById(R.id.control_layout);
		layout_buyCourse = (RelativeLayout) findViewById(R.id.layout_buyCourse);
		textView_buyCourse = (TextView) findViewById(R.id.textView_buyCourse);
		image_buyCourse = (ImageView) findViewById(R.id.image_buyCourse);

		drawable_left = (ImageView) findViewById(R.id.drawable_left_white);

		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		btn_share = (TintImageButton) findViewById(R.id.btn_share);

		// Sharing is hidden when UrlHelper.netSchoolId is positive. handleLoadSuccessUI checks the
		// same id before it shows the share button again.
		if(UrlHelper.netSchoolId>0){
			layout_share.setVisibility(View.GONE);
			btn_share.setVisibility(View.GONE);
		}

		layout_download = (LinearLayout) findViewById(R.id.layout_download);
		layout_collect = (LinearLayout) findViewById(R.id.layout_collect);
		textView_collect = (TextView) findViewById(R.id.textView_collect);
		image_collect = (ImageView) findViewById(R.id.image_collect);

		layout_customService = (LinearLayout) findViewById(R.id.layout_customService);

		// Hidden for live courses and whenever CustomerService.isCustomService() is true. onResume
		// may also hide it later.
		if(CustomerService.getInstance().isCustomService() || isLive){
			layout_customService.setVisibility(View.GONE);
		}

		layout_customService.setOnClickListener(this);
		drawable_left.setOnClickListener(this);
		layout_buyCourse.setOnClickListener(this);
		layout_collect.setOnClickListener(this);
		layout_download.setOnClickListener(this);
		layout_share.setOnClickListener(this);
		btn_share.setOnClickListener(this);

		editText_content = (NoEmojiEditText) findViewById(R.id.editText_content);
		layout_send = (RelativeLayout) findViewById(R.id.layout_send);
		textView_replyName = (TextView) findViewById(R.id.textView_replyName);
		Button imageView_send = (Button) findViewById(R.id.send);

		imageView_send.setOnClickListener(this);

		// Live courses have no download entry, so the buy area is widened to dp400 and its icon
		// and text are cleared until handleLoadSuccessUI sets the live status label.
		if (isLive) {
			textView_buyCourse.setText("");
			image_buyCourse.setVisibility(View.GONE);
			layout_download.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_buyCourse
					.getLayoutParams();
			layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp400);
			layout_buyCourse.setLayoutParams(layoutParams);
		}

		// Because initStatusBar lets content draw under the status bar, the title bar gets top
		// padding of that height, and both the bar and the status-bar mask grow by the same
		// amount.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			//给titlebar添加足够的paddingtop或者设置高度
			head_layout.setPadding(0,UIUtils.getStatusBarHeight(CourseDetailActivity.this),0,0);
			((RelativeLayout.LayoutParams) head_layout.getLayoutParams()).height += UIUtils.getStatusBarHeight(CourseDetailActivity.this);
			statusBar_mask.getLayoutParams().height += UIUtils.getStatusBarHeight(CourseDetailActivity.this);
		}

		initEditText();
	}

	private void initEditText(){
		editText_content.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// A delete key pressed with the cursor at position 0 also cancels the reply
					// target, so deleting past the start switches back to posting a new question.
					if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
						// 检查是否到达开头
						if (editText_content.getSelectionStart() == 0) {
							//删除当前回复对象
							hideReplyName();
						}
					}
				}
				return false;
			}
		});

		// 键盘弹出监听
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			editText_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
					// heightDiff is the part of the display below the visible frame, which is the
					// keyboard height. Example: a 1920-pixel display whose visible frame ends at
					// 1100 gives 820, and bottomLayout gets an 820-pixel bottom margin so it sits
					// above the keyboard. When the keyboard closes the difference drops to 0 and
					// the margin is removed.
					int heightDiff = getWindowManager().getDefaultDisplay().getHeight() - r.bottom;
					// Global layout callbacks fire often; returning when the height has not
					// changed avoids applying the same margin again.
					if (heightDiff == editTextHeight) return;
					editTextHeight = heightDiff;
					AppLog.d("Keyboard Size", "Size: " + heightDiff);

					if (heightDiff > 0) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
						params.setMargins(0, 0, 0, heightDiff);
						bottomLayout.setLayoutParams(params);
					} else {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
						params.setMargins(0, 0, 0, 0);
						bottomLayout.setLayoutParams(params);
					}
				}
			});
		}
	}

	public void hideReplyName() {
		// Resets the reply target. replyQuestionId 0 tells the send worker to post a new question
		// instead of a reply.
		if (commentFragment != null) {
			commentFragment.replyQuestionId = 0;
			commentFragment.replyGroupPosition = 0;
		}
		textView_replyName.setText("");
		textView_replyName.setVisibility(View.GONE);
	}

	public void replySomeOne(int groupPosition) {// 回复某人
		// Targets the top-level comment at groupPosition. Its id is used by the send worker, and
		// the position travels in arg2 so case 1000 knows whose reply list to replace.
		// commentFragment must be set and groupPosition must lie within its list.
		editText_content.requestFocus();
		UIUtils.showSoftInput(appContext);
		commentFragment.replyQuestionId = commentFragment.firstLayerComments.get(groupPosition).getId();
		commentFragment.replyGroupPosition = groupPosition;
		textView_replyName.setText(
				"回复" + commentFragment.firstLayerComments.get(groupPosition).getOnlineQAUserScreenName() + ":");
		textView_replyName.setVisibility(View.VISIBLE);
	}

	private void initTabPages() {
		// Builds the pager with its tab strip. It reads courseInfo.getCourseType(), so it can only
		// run after a successful load, and handleLoadSuccessUI calls it on the first load only.
		// The visible tabs must match the fragments added there, in both count and order.
		tabPagers = new MagicHeaderViewPager(this) {
			@SuppressLint("InflateParams")
			@Override
			protected void initTabsArea(LinearLayout tabsArea) {
				scrollBars = (ViewGroup) LayoutInflater.from(CourseDetailActivity.this)
						.inflate(R.layout.layout_coursedetail_scrolltabs, tabsArea,false);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.dp91));
				tabsArea.addView(scrollBars,params);

				line_scroll = (ImageView) tabsArea.findViewById(R.id.line_scroll);
				tabs = new ArrayList<TextView>();
				firstTab = (TextView) tabsArea.findViewById(R.id.firstTab);
				tabs.add(firstTab);
				secondTab = (TextView) tabsArea.findViewById(R.id.secondTab);
				tabs.add(secondTab);
				thirdTab = (TextView) tabsArea.findViewById(R.id.thirdTab);
				// Visible tabs per case: live shows two; faceteach shows three when
				// UrlHelper.netSchoolId is 0 and two otherwise; the other types show four when it
				// is 0 and three otherwise. Each count equals the fragment list built for that
				// case in handleLoadSuccessUI.
				if (!isLive) {
					if(UrlHelper.netSchoolId>0 && courseInfo.getCourseType().equals("faceteach")){
						thirdTab.setVisibility(View.GONE);//面授课
					}else {
						tabs.add(thirdTab);
					}

				} else {
					thirdTab.setVisibility(View.GONE);
				}
				fourTab = (TextView) tabsArea.findViewById(R.id.fourTab);
				if (!isLive && !courseInfo.getCourseType().equals("faceteach") && UrlHelper.netSchoolId == 0) {
					tabs.add(fourTab);
				} else {
					fourTab.setVisibility(View.GONE);
				}
				fifthTab = (TextView) tabsArea.findViewById(R.id.fifthTab);

				// The fifth tab is never shown.
				fifthTab.setVisibility(View.GONE);

				for (int i = 0; i < tabs.size(); i++) {
					// Copied into a final local so each listener keeps its own page index.
					final int position = i;
					tabs.get(i).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							tabPagers.mViewPager.setCurrentItem(position);
						}
					});
				}
				// Centres the indicator under the first tab by shifting it half of (tab width
				// minus indicator bitmap width). Example: a 1080-pixel screen with 4 tabs and a
				// 100-pixel line gives (270 - 100) / 2 = 85 pixels.
				Matrix matrix = new Matrix();
				matrix.postTranslate(
						(screenWidth / tabs.size() - BitmapFactory.decodeResource(getResources(),
								R.drawable.line_scroll).getWidth()) / 2,
						0);
				line_scroll.setImageMatrix(matrix);
				setTabsArea(scrollBars);
			}
		};
		// tabs is filled only inside initTabsArea, so this line relies on the MagicHeaderViewPager
		// constructor having already called it.
		tabPagers.mViewPager.addOnPageChangeListener(new CourseDetailPageChangeListener(this, screenWidth, tabs.size()));
		// 标题栏的透明度跟着滚动距离改变
		tabPagers.setOnHeaderScrollListener(new MagicHeaderViewPager.OnHeaderScrollListener() {
			@Override
			public void onHeaderScroll(int headerTransitionY) {
				// Moves of less than 10 pixels since the last handled position are ignored, which
				// limits how often the colour work below runs.
				if(Math.abs(lastHeaderTransitionY - headerTransitionY) < 10){//优化重复调用次数
					return;
				}

				lastHeaderTransitionY = headerTransitionY;

				// alpha is the scroll progress of the header: scroll distance divided by header
				// height minus the dp88 dimension and, from Android 5.0, the status bar. Example:
				// header 600, dp88 at 88 and status bar 50 give 462, so a scroll of 231 gives 0.5.
				// It is capped at 1, so further scrolling keeps the bar fully opaque.
				float alpha = headerTransitionY / ((float)headerHight - getResources().getDimensionPixelOffset(R.dimen.dp88) - (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? UIUtils.getStatusBarHeight(CourseDetailActivity.this) : 0));
				alpha = Math.min(alpha, 1f);
				AppLog.e("headerTransitionY","alpha = " + alpha);
				// The title grey goes from white to black as alpha grows. At 0.5, 255 * 0.5
				// truncates to 127, which is hex '7f', so the colour is #7f7f7f.
				int allAlpha = (int) (255*(1-alpha));
				String allalpha16 = Integer.toHexString(allAlpha);
				AppLog.e("titleColor","#" + allalpha16 + allalpha16 + allalpha16);
				// Integer.toHexString drops leading zeros, so values below 16 get a '0' prefix to
				// keep a two-digit component: 10 becomes '0a'.
				if(allalpha16.length() < 2){
					allalpha16 = "0" + allalpha16;
				}

				String titleColor = "#" + allalpha16 + allalpha16 + allalpha16;
				title_header.setTextColor(Color.parseColor(titleColor));

				int colorAlpha = (int) (255*alpha);
				String alpha16 = Integer.toHexString(colorAlpha);
				if(alpha16.length() < 2){
					alpha16 = "0" + alpha16;
				}

				// The same progress used as an alpha prefix. At 0.5 it is '7f', so the title bar
				// background becomes #7fffffff, half-transparent white.
				String normalColor = "#" + alpha16 + "E2E2E2";
				String whiteColor = "#" + alpha16 + "ffffff";

				// The back arrow switches only near the ends, blue above 0.96 and white below
				// 0.04. In between it keeps its last image.
				if(alpha > 0.96){
					drawable_left.setImageResource(R.drawable.back_blue);
					drawable_left.setColorFilter(ApiUtils.getColor(CourseDetailActivity.this,R.color.theme_blue));
				} else if(alpha < 0.04){
					drawable_left.setImageResource(R.drawable.back_white);
					drawable_left.setColorFilter(ApiUtils.getColor(CourseDetailActivity.this,R.color.white_color));
				}

				// The status-bar mask fades out as the header scrolls, from 0.6 opacity at alpha 0
				// to none at alpha 1.
				statusBar_mask.setAlpha((1-alpha)*0.6f);

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					// Dark status-bar icons are turned on above 0.7 and off below 0.3, and nothing
					// changes in between, so small scrolls around one value do not flip the mode
					// back and forth. The two vendor systems use their own calls, Android 6.0 and
					// later uses the light-status-bar flag, and 5.x only recolours the bar.
					if(alpha > 0.7){
						if(isFLYME){
							UIUtils.FlymeSetStatusBarLightMode(getWindow(),true);
						}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
						}else{
							getWindow().setStatusBarColor(Color.parseColor(normalColor));
						}
						if(isMIUI){
							UIUtils.MIUISetStatusBarLightMode(getWindow(),true);
						}
					} else if(alpha < 0.3){
						if (isFLYME) {
							UIUtils.FlymeSetStatusBarLightMode(getWindow(), false);
						} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
						} else {
							getWindow().setStatusBarColor(Color.parseColor(normalColor));
						}
						if (isMIUI) {
							UIUtils.MIUISetStatusBarLightMode(getWindow(), false);
						}
					}
				}

				head_layout.setBackgroundColor(Color.parseColor(whiteColor));
			}
		});
		layout_parent = (LinearLayout) findViewById(R.id.layout_parent);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dp100);
		layout_parent.addView(tabPagers, params);
	}

	private void initCoursePhoto() {
		// Inflates the header with the course photo and, for live courses, the signed-up count
		// row.
		View headView = LayoutInflater.from(this).inflate(R.layout.course_detail_headview, null,false);
		coursePhoto = (ImageView) headView.findViewById(R.id.img_coursephoto);
		lne_live_nums = (LinearLayout) headView.findViewById(R.id.lne_live_nums);
		if (isLive) {
			already_signup_nums = (TextView) headView.findViewById(R.id.already_signup_nums);
			all_nums = (TextView) headView.findViewById(R.id.all_nums);
		} else {
			lne_live_nums.setVisibility(View.GONE);
		}
		// The header height is the height the default course image would have at full screen
		// width, so the photo loaded later fills the same box. This value is also the base of the
		// title fade.
		headerHight = MagicHeaderUtils.getHeightWhenFullWidth(this,
				ContextCompat.getDrawable(CourseDetailActivity.this, R.drawable.img_default_load_course));

		AppLog.e("headerTransitionY","setheaderHight = " + headerHight);
		tabPagers.addHeaderView(headView, headerHight);
	}

	private void requestData() {
		// First-load variant; message 98 will build the pages.
		requestData(false);
	}

	private void requestData(final boolean isUpDateData) {
		// Runs appContext.getCourseInfo on a pool thread and reports through the handler: 98 when
		// the resulting courseInfo reports success, otherwise 99. A null fetch keeps the previous
		// courseInfo, so the outcome then follows that earlier object. The flag travels in
		// message.obj so the handler knows whether to build or to refresh.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {

				CourseInfo info = appContext.getCourseInfo(courseId, snapShotId, isLive,themeId,goodsSource,source,commentType,uuid);
				if(info != null){
					courseInfo = info;
				}
				Message message = Message.obtain();
				message.what = courseInfo != null && courseInfo.isSuccess() ? 98 : 99;
				message.obj = isUpDateData;
				handler.sendMessage(message);
			}
		});
	}

	private void handleLoadSuccessUI(boolean isUpDateData) {
		// On the first load this builds the tab strip, header and pages for the course type and
		// selects the start page. A refresh instead reloads the comment, evaluation, info and
		// student-comment data already on screen. Both paths then set the photo, the share button
		// and the bottom bar.
		colletionSettings();
		if (!isUpDateData) {
			initTabPages();
			initCoursePhoto();
			List<Fragment> fragments = new ArrayList<>();

			// infoFragment is created for every type and always added: at index 0 for faceteach
			// and at index 1 for every other case.
			infoFragment = new CourseDetailInfolFragment();
			if (isLive) {
				firstTab.setText("课时");
				secondTab.setText("详情");
				courseContentListFragment = new CourseDetailCourseContentListFragment();
				fragments.add(courseContentListFragment);
				fragments.add(infoFragment);

			} else if (courseInfo!=null && (courseInfo.getCourseType().equals("normal") || courseInfo.getCourseType().equals("course"))) {
				firstTab.setText("目录");
				secondTab.setText("详情");
				thirdTab.setText("学员评论");
				if (UrlHelper.netSchoolId == 0) {
					fourTab.setText("相关课程");
				}
				courseContentListFragment = new CourseDetailCourseContentListFragment();
				courseDetailStudentCommentFragment = new CourseDetailStudentCommentFragment();
				fragments.add(courseContentListFragment);
				fragments.add(infoFragment);
				fragments.add(courseDetailStudentCommentFragment);
				if (UrlHelper.netSchoolId == 0) {
					courseDetailRecommendFragment = new CourseDetailRecommendFragment();
					fragments.add(courseDetailRecommendFragment);
				}

			} else if (courseInfo != null && courseInfo.getCourseType().equals("faceteach")) {
				firstTab.setText("班级详情");
				secondTab.setText("开课信息");
				if (UrlHelper.netSchoolId == 0) {
					thirdTab.setText("相关课程");
				}
				classStartInfolFragment = new CourseDetailClassStartInfolFragment();
				fragments.add(infoFragment);
				fragments.add(classStartInfolFragment);
				if (UrlHelper.netSchoolId == 0) {
					courseDetailRecommendFragment = new CourseDetailRecommendFragment();
					fragments.add(courseDetailRecommendFragment);
				}

				setClassLayout();// 布局渲染

			} else if (courseInfo!=null && (courseInfo.getCourseType().equals("presell_package") || courseInfo.getCourseType().equals("package"))) {
				firstTab.setText("目录");
				secondTab.setText("详情");
				thirdTab.setText("学员评论");
				if (UrlHelper.netSchoolId == 0) {

					fourTab.setText("相关课程");
				}
				courseDetailCourseListFragment = new CourseDetailCourseListFragment();
				courseDetailStudentCommentFragment = new CourseDetailStudentCommentFragment();
				fragments.add(courseDetailCourseListFragment);
				fragments.add(infoFragment);
				fragments.add(courseDetailStudentCommentFragment);
				if (UrlHelper.netSchoolId == 0) {

					courseDetailRecommendFragment = new CourseDetailRecommendFragment();
					fragments.add(courseDetailRecommendFragment);
				}
				setClassLayout();// 布局渲染
			}
			// Each page receives this activity through setCourseDetailContext. Every fragment
			// added here must extend BaseMagicFragment, or the cast fails.
			for (int i = 0; i < fragments.size(); i++) {
				((BaseMagicFragment) fragments.get(i)).setCourseDetailContext(this);
			}
			CourseDetailFragmentPagerAdapter myAdapter = new CourseDetailFragmentPagerAdapter(getSupportFragmentManager(), fragments);
			tabPagers.setPagerAdapter(myAdapter);
			// The start page comes from getSelectItem, which depends on coursePermission as set by
			// case 98 just before this call.
			tabPagers.mViewPager.setCurrentItem(getSelectItem());
			title_header.setText(courseInfo.getCourseTitle());
		} else { // 更新
			// Live courses skip this data refresh; their bar state below is recomputed from the
			// reloaded courseInfo.
			if(!isLive){
				if (commentFragment != null) {
					commentFragment.clearAllComment();
					commentFragment.requestData(commentFragment.start, commentFragment.limit);
				}
				if (courseDetailEvaluateFragment != null) {
					courseDetailEvaluateFragment.clearAllEvaluate();
					courseDetailEvaluateFragment.requestData(courseDetailEvaluateFragment.start, courseDetailEvaluateFragment.limit);
				}
				// The info and student-comment pages fetch again only when a network is available
				// and only once they are attached.
				if(UIUtils.isNetworkAvailable()) {
					if(infoFragment != null && infoFragment.isAdded()){
						infoFragment.requestData();
					}
					if(courseDetailStudentCommentFragment != null && courseDetailStudentCommentFragment.isAdded()){
						courseDetailStudentCommentFragment.requestData();
					}
				}
			}
		}
		// coursePhoto is null until initCoursePhoto has run on the first successful load.
		if (coursePhoto != null) {
			if (!TextUtils.isEmpty(courseInfo.getLargeCoursePhoto())) {
				Glide.with(appContext).load(courseInfo.getLargeCoursePhoto()).placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(coursePhoto);
			} else {
				coursePhoto.setImageResource(R.drawable.img_default_load_course);
			}
		}

		// The share button appears only for courses with a share activity and when
		// UrlHelper.netSchoolId is 0. An image URL containing '.gif' is played as a looping GIF
		// and anything else is shown as a still drawable; both are sized by adaptShareBtnSize.
		if(courseInfo.getShareInfo() != null && courseInfo.getShareInfo().isHasShareActivity()){
			if(UrlHelper.netSchoolId == 0){
				btn_share.setVisibility(View.VISIBLE);
				final String imgUrl = courseInfo.getShareInfo().getShareButtonImgUrl();
				if(imgUrl.contains(".gif")){
					Glide.with(appContext).load(imgUrl).asGif().crossFade(0).into(new SimpleTarget<GifDrawable>() {
						@Override
						public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
							adaptShareBtnSize(resource.getIntrinsicHeight(),resource.getIntrinsicWidth());
							btn_share.setImageDrawable(resource);
							// A loop count of Integer.MAX_VALUE keeps the GIF animating.
							resource.setLoopCount(Integer.MAX_VALUE);
							resource.start();
						}
					});
				}else{
					Glide.with(appContext).load(imgUrl).dontAnimate().into(new SimpleTarget<GlideDrawable>() {
						@Override
						public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
							adaptShareBtnSize(resource.getIntrinsicHeight(),resource.getIntrinsicWidth());
							btn_share.setImageDrawable(resource);
						}
					});
				}
			}
		}

		if (isLive) {
			// The counter row is shown only when the course allows the student count, as signed-up
			// number followed by '/' and the maximum.
			if(courseInfo != null && courseInfo.isShowStudentCnt()){
				lne_live_nums.setVisibility(View.VISIBLE);
				already_signup_nums.setText(courseInfo.getStudyNumber());
				all_nums.setText("/" + courseInfo.getStudentMaxNum() + "人");
			}

			// -1 remains for an unknown operationState, which leaves the bar as initUI set it.
			// Each known state maps to a code from 0 to 8 handled by the switch below.
			int status = -1;
			String operationState = courseInfo == null ? "" : courseInfo.getOperationState();
			switch (operationState){
				case "intoClass":
					status = 3;// 进入课堂
					break;
				case "buy":
					status = 7;// 购买
					break;
				case "hide":
					status = 0;// 隐藏
					break;
				case "signUp":
					status = 8;// 报名
					break;
				case "overflow":
					status = 1;// 人数已满
					break;
				case "videoDetail":
					status = 6;// 展示课程详情
					break;
				case "over":
					status = 4;// 直播结束
					break;
				case "watchVideo":
					status = 5;// 点播
					break;
				case "toBegin":
					status = 2;// 即将开始
					break;
			}

			// States 0, 1, 2 and 4 to 6 remove the click listener. Only 3, 7 and 8 keep onClick,
			// and onClick reads operationState again to decide what the tap does.
			switch (status) {
				case 0: {
					// 隐藏
					textView_buyCourse.setTextColor(ApiUtils.getColor(CourseDetailActivity.this,R.color.theme_blue));
					layout_buyCourse.setBackgroundResource(R.color.white_color);
					textView_buyCourse.setText("已报名");
					layout_buyCourse.setOnClickListener(null);
					break;
				}
				case 1: {
					// 人数已满状态
					textView_buyCourse.setTextColor(ApiUtils.getColor(CourseDetailActivity.this,R.color.white_color));
					layout_buyCourse.setBackgroundResource(R.color.live_status_gray);
					textView_buyCourse.setText("人数已满");
					layout_buyCourse.setOnClickListener(null);
					break;
				}
				case 2: {
					// 即将开始状态
					textView_buyCourse.setTextColor(ApiUtils.getColor(CourseDetailActivity.this,R.color.theme_blue));
					layout_buyCourse.setBackgroundResource(R.color.white_color);
					textView_buyCourse.setText("即将开始");
					layout_buyCourse.setOnClickListener(null);
					break;
				}
				case 3: {
					// 可进入课堂
					textView_buyCourse.setTextColor(ApiUtils.getColor(CourseDetailActivity.this,R.color.white_color));
					layout_buyCourse.setBackgroundResource(R.color.theme_blue);
					textView_buyCourse.setText("进入课堂");
					layout_buyCourse.setOnClickListener(this);
					break;
				}
				case 4://课程结束
				case 5://学员点播状态
				case 6: {
					// 直播结束后的显示状态
					textView_buyCourse.setText("课程结束");
					textView_buyCourse.setTextColor(ApiUtils.getColor(CourseDetailActivity.this,R.color.white_color));
					layout_buyCourse.setBackgroundResource(R.color.live_status_gray);
					layout_buyCourse.setOnClickListener(null);
					break;
				}
				case 7: {
					// 可购买状态
					textView_buyCourse.setText("立即报名");
					textView_buyCourse.setTextColor(ApiUtils.getColor(CourseDetailActivity.this, R.color.white_color));
					layout_buyCourse.setBackgroundResource(R.color.theme_blue);
					layout_buyCourse.setOnClickListener(this);
					break;
				}
				case 8: {// 可报名状态
					textView_buyCourse.setText("免费报名");
					textView_buyCourse.setTextColor(ApiUtils.getColor(CourseDetailActivity.this, R.color.white_color));
					layout_buyCourse.setBackgroundResource(R.color.theme_blue);
					layout_buyCourse.setOnClickListener(this);
					break;
				}
			}
		} else {
			// Non-live decision tree. Free courses: faceteach shows enrolled, full or free
			// sign-up, and other types show free sign-up only while unreadable. Paid readable
			// courses show enrolled for non-normal types, or member-free or purchased for normal
			// ones. Paid unreadable courses show off-shelf, full, sign-up or buy, or the
			// no-online-sale state.
			boolean isNormalCourse = courseInfo != null && (courseInfo.getCourseType().equals("normal")
					|| courseInfo.getCourseType().equals("course"));
			if (courseInfo.getPrice() == 0) {
				if (courseInfo != null && courseInfo.getCourseType().equals("faceteach")) {
					FaceClassInfo faceClassInfo = courseInfo.getFaceClassInfo();
					// Organisation managers, meaning descendant users with auth or super managers,
					// of the course's own organisation always see the enrolled state for free
					// faceteach courses.
					if (appContext.userInfo != null && (appContext.userInfo.isDescendantUserWithAuth || appContext.userInfo.isSuperOrganizationManager)
							&& appContext.userInfo.getOrgId().equals(courseInfo.getOrganizationId() + "")) {
						yibaoming();
					} else {
						if (faceClassInfo.isHasSignUp()) {
							yibaoming();
						} else if (faceClassInfo.getSignUpNumber() >= faceClassInfo.getClassPeopleNum()) {
							yibaoman();
						} else {
							textView_buyCourse.setText("免费报名");
						}
					}
				} else {
					if (courseInfo.isFree() && !courseInfo.getCanRead()) {
						textView_buyCourse.setText("免费报名");
					} else {
						yibaoming();
					}
				}
			} else {
				if (courseInfo.getCanRead()) {// 可读
					if (!isNormalCourse) {
						yibaoming();
					} else {
						// A member viewing a member course sees the member-free state; any other
						// readable normal course shows the purchased state.
						if (appContext.userInfo.isMember && courseInfo.isMemberCourse()) {
							vipFreeLayout();
						} else {
							kechenyigoumai();
						}
					}
				} else {
					if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {
						if (!isNormalCourse) {
							if (courseInfo != null && courseInfo.getCourseType().equals("faceteach")) {
								FaceClassInfo faceClassInfo = courseInfo.getFaceClassInfo();
								if (courseInfo.getOnlineStatus().equals("offline")) {
									yixiajia();
								} else {
									if (faceClassInfo.getSignUpNumber() >= faceClassInfo.getClassPeopleNum()) {
										yibaoman();
									} else {
										textView_buyCourse.setText("立即报名");
									}
								}
							} else {
								if (courseInfo.getOnlineStatus().equals("offline")) {
									yixiajia();
								} else {
									textView_buyCourse.setText("立即报名");
								}
							}
						} else {
							// Normal courses, for example: price 50, not readable and isSaleOnline
							// true shows the buy label; with isSaleOnline false the bar turns grey
							// through canNotBuyOnline.
							if (courseInfo.isSaleOnline()) {
								textView_buyCourse.setText("立即购买");
							} else {
								canNotBuyOnline();
							}
						}
					}
				}
			}
			// The download entry follows the course's download flag after every load; a null
			// courseInfo leaves it visible.
			if (courseInfo!=null && !courseInfo.getDownload()) {
				layout_download.setVisibility(View.GONE);
			} else {
				layout_download.setVisibility(View.VISIBLE);
			}
		}
	}

	// 动态修改分享按钮大小
	private void adaptShareBtnSize(int iHeight, int iWidth){
		// Scales the share button to the image's aspect ratio. Portrait images get the dp60 height
		// and all others dp50, and the width follows from the ratio. Example: a 200-wide, 100-high
		// image with dp50 at 50 pixels gives a width of 50 / 100 * 200 = 100. The values are
		// written into the existing LayoutParams object.
		int targetHeight = iHeight > iWidth ? getResources().getDimensionPixelOffset(R.dimen.dp60) : getResources().getDimensionPixelOffset(R.dimen.dp50);
		ViewGroup.LayoutParams params = btn_share.getLayoutParams();
		params.height = targetHeight;
		params.width = (int)(((float)targetHeight/(float)iHeight)*iWidth);
	}

	private void colletionSettings() {
		// Draws the collect button from courseInfo.getCollected(); handler case 3001 repeats the
		// same two states after a toggle.
		if (courseInfo.getCollected()) {
			image_collect.setImageResource(R.drawable.collect_coursedetail_selected);
			textView_collect.setText("已收藏");
			textView_collect.setTextColor(ApiUtils.getColor(this,R.color.collected_course));
		} else {
			image_collect.setImageResource(R.drawable.collect_coursedetail);
			textView_collect.setText("收藏");
			textView_collect.setTextColor(ApiUtils.getColor(this,R.color.dark_gray));
		}
	}

	public int getSelectItem() {
		// Start tab for non-live courses. With isAllow_first_show it is 2 for faceteach and 3
		// otherwise. Without it, a non-faceteach course the user cannot read opens at 1, the
		// details tab in the normal and package layouts. Every other case, including all live
		// courses, returns 0.
		int index = 0;
		if (!isLive && courseInfo != null) {
			if(courseInfo.isAllow_first_show()){//权限优先
				index = courseInfo.getCourseType().equals("faceteach") ? 2 : 3;
			}else{
				if (!courseInfo.getCourseType().equals("faceteach")) {
					if (!coursePermission) {// 未购买
						index = 1;
					}
				}
			}
		}
		return index;
	}

	private void jumpToPlayer(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	private void yibaoming() {
		// Bar state reached from several enrolled cases: blue text on white, icon visible, taps
		// disabled.
		textView_buyCourse.setTextColor(ApiUtils.getColor(this,R.color.theme_blue));
		layout_buyCourse.setBackgroundResource(R.color.white_color);
		image_buyCourse.setVisibility(View.VISIBLE);
		textView_buyCourse.setText("已报名");
		layout_buyCourse.setOnClickListener(null);
	}

	private void yibaoman() {
		// Full-class state: white text on grey, icon hidden, taps disabled.
		textView_buyCourse.setTextColor(ApiUtils.getColor(this,R.color.white_color));
		layout_buyCourse.setBackgroundResource(R.color.live_status_gray);
		image_buyCourse.setVisibility(View.GONE);
		textView_buyCourse.setText("人数已满");
		layout_buyCourse.setOnClickListener(null);
	}

	private void yixiajia() {
		// State for courses whose online status is 'offline': grey bar, icon hidden, taps
		// disabled.
		textView_buyCourse.setText("已下架");
		image_buyCourse.setVisibility(View.GONE);
		textView_buyCourse.setTextColor(ApiUtils.getColor(this,R.color.white_color));
		layout_buyCourse.setBackgroundResource(R.color.live_status_gray);
		layout_buyCourse.setOnClickListener(null);
	}

	private void canNotBuyOnline() {
		// Used for paid normal courses without online sale. The longer label is drawn at the
		// smaller dp28 size, given in pixels.
		textView_buyCourse.setText("此课程不能在线购买");
		image_buyCourse.setVisibility(View.GONE);
		textView_buyCourse.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.dp28));
		textView_buyCourse.setTextColor(ApiUtils.getColor(this,R.color.white_color));
		layout_buyCourse.setBackgroundResource(R.color.live_status_gray);
		layout_buyCourse.setOnClickListener(null);
	}

	private void kechenyigoumai() {
		// Purchased state for readable paid normal courses; taps are disabled.
		textView_buyCourse.setText("课程已购买");
		textView_buyCourse.setTextColor(ApiUtils.getColor(this,R.color.theme_blue));
		layout_buyCourse.setBackgroundResource(R.color.white_color);
		image_buyCourse.setVisibility(View.VISIBLE);
		layout_buyCourse.setOnClickListener(null);
	}

	private void vipFreeLayout() {
		// Shown when a member views a readable member course; taps are disabled.
		textView_buyCourse.setText("会员免费");
		textView_buyCourse.setTextColor(ApiUtils.getColor(this,R.color.theme_blue));
		layout_buyCourse.setBackgroundResource(R.color.white_color);
		image_buyCourse.setVisibility(View.VISIBLE);
		layout_buyCourse.setOnClickListener(null);
	}

	private void setClassLayout() {
		// 如果是面授班底部按钮布局显示
		layout_download.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout_buyCourse.getLayoutParams();
		// 设置宽度
		params.width = getResources().getDimensionPixelOffset(R.dimen.dp408);
	}

	private void handleLoadFailUI(boolean isUpDateData) {
		// Covers the page with the mask and error text: a retry prompt when nothing was loaded,
		// otherwise the server's message. The retry listener replaces the activity's own mask
		// listener only when there is no course or the course is enabled. The retry keeps the
		// original isUpDateData, so a failed refresh does not rebuild the pages.
		if (this.coursePhoto != null)
			this.coursePhoto.setImageResource(R.drawable.img_default_load_course);
		maskView.setVisibility(View.VISIBLE);
		request_layout.setVisibility(View.VISIBLE);
		txt_error_tip.setText(courseInfo == null ? " 出问题了?点击重试" : courseInfo.getMessage());
		if (courseInfo == null || courseInfo.isEnable())
			maskView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.loading(CourseDetailActivity.this);
					request_layout.setVisibility(View.GONE);
					requestData(isUpDateData);
				}
			});
	}

	@Override
	public void onClick(View v) {
		// One handler for the bottom bar, mask, share and send views, chosen by view id.
		switch (v.getId()) {
			case R.id.layout_buyCourse:// 立即购买
				if (!UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT);
					return;
				}

				if (courseInfo == null) {
					return;
				}
				// Handled in this branch: paid courses not yet readable, every live course and
				// every faceteach course. Otherwise only free unreadable courses react, by
				// offering free sign-up.
				if ((courseInfo.getPrice() != 0 && !courseInfo.getCanRead()) || isLive
						|| courseInfo.getCourseType().equals("faceteach")) {
					if (isLive) {
						String operationState = courseInfo.getOperationState();
						switch (operationState){
							case "intoClass":
								// Teacher and assistant accounts are refused here with a toast
								// that points them to the desktop client.
								if(courseInfo.getCurrentLiveRole().equals("teacher")){
									ToastUtils.makeText(appContext, "您的账号身份为“老师”,请到PC端登录“能力直播”客户端上课", Toast.LENGTH_SHORT);
									return;
								}
								if(courseInfo.getCurrentLiveRole().equals("assistant")){
									ToastUtils.makeText(appContext, "您的账号身份为“助教”,请到PC端登录“能力直播”客户端上课", Toast.LENGTH_SHORT);
									return;
								}
								// 进入课堂
								DialogUtils.loading(CourseDetailActivity.this);
								// The CDN lookup runs off the main thread. It then searches for
								// the lesson whose classTimeId equals the course's current one,
								// using index 0 when none matches or the list is null, and case
								// 3005 receives that index.
								ThreadPoolUtil.getInstance().execute(new Runnable() {
									@Override
									public void run() {
										// 请求数据
										idcInfo = PlayUtils.getCDNInfo(appContext, courseInfo.getClassTimeId());
										int index = 0;
										if (courseInfo.getCourseContentLists() != null) {
											for (int i = 0; i < courseInfo.getCourseContentLists().size(); i++) {
												if (courseInfo.getCourseContentLists().get(i).getClassTimeId() == courseInfo.getClassTimeId()) {
													index = i;
													break;
												}
											}
										}
										Message message = Message.obtain();
										message.what = 3005;
										message.arg1 = index;
										handler.sendMessage(message);
									}
								});
								break;
							case "buy":
								// A synthetic result with status 1002 reuses case 2001's purchase
								// branch. getVideo() is null, so no message toast appears first.
								courseWareResult = new VideoResult();
								courseWareResult.setStatus(1002);
								handler.sendEmptyMessage(2001);
								break;
							case "signUp":
								if(courseInfo.isPassword()){
									inputLiveCoursePwd();
								}else{
									liveCourseSignUP(courseInfo.getId(),"");
								}
								break;
						}
					} else if (courseInfo != null && courseInfo.getCourseType().equals("faceteach")) {
						FaceClassInfo faceClassInfo = courseInfo.getFaceClassInfo();
						// The web sign-up opens only while the online status is not 'offline' and
						// sign-ups are below capacity; otherwise the tap does nothing.
						if (!courseInfo.getOnlineStatus().equals("offline") && faceClassInfo.getSignUpNumber() < faceClassInfo.getClassPeopleNum()) {
							Intent intent = new Intent(this, WebActivity.class);
							intent.putExtra("pageType", 120);
							intent.putExtra("webUrl", UrlHelper.buyWriteInfoUrl(courseId));
							intent.putExtra("webOrgId", courseInfo.getOrganizationId());
							startActivityForResult(intent, FACE_SING_UP);
						}
					} else {
						courseWareResult = new VideoResult();
						courseWareResult.setStatus(1002);
						handler.sendEmptyMessage(2001);
					}
				} else {
					if (courseInfo.isFree() && !courseInfo.getCanRead()) {
						signUp();
						return;
					}
				}
				break;
			case R.id.layout_collect:
				if (courseInfo == null)
					return;
				DialogUtils.loading(CourseDetailActivity.this);
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// Collect type is 5 for live courses and 1 otherwise, and the requested
						// state is the opposite of the current flag. A result of 'true' or 'false'
						// counts as success and flips the local flag before 3001 is posted; any
						// other text is shown as the error through 3002.
						int collectType = isLive ? 5 : 1;
						String result = CourseUtils.changeCollect(CourseDetailActivity.this, courseInfo.getId(), !courseInfo.getCollected(), collectType);
						if (TextUtils.equals("true", result) || TextUtils.equals("false", result)) {
							courseInfo.setCollected(!courseInfo.getCollected());
							handler.sendEmptyMessage(3001);
						} else {
							Message message = Message.obtain();
							message.what = 3002;
							message.obj = result;
							handler.sendMessage(message);
						}
					}
				});
				break;
			case R.id.layout_customService:
				if(!UIUtils.isNetworkAvailable()){
					ToastUtils.makeText(this,"请检查网络",Toast.LENGTH_SHORT);
					return;
				}
				if(appContext.isLogin()){
					DialogUtils.loading(this);
					// While the chat client is still initializing, the tap is remembered in
					// isClickCustomerServiceLayout, and InitializedReceiver opens the chat once
					// the broadcast arrives. The loading dialog stays up until goToCustomerService
					// dismisses it.
					if(CustomServiceChatClient.getInstance().getInitializationState() == CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZED){
						goToCustomerService();
					}else{
						isClickCustomerServiceLayout = true;
						registerCustomerServiceReceiver();
					}
				}else{
					IntentUtils.goToLogin(this);
				}
				break;
			case R.id.layout_download:
				if (courseInfo == null)
					return;
				if (!UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(this, "网络连接失败,请检查您的网络", Toast.LENGTH_SHORT);
					return;
				}
				// Courses that are paid and unread cannot be downloaded. A synthetic result
				// carries the message: status 1002 shows it and then opens the purchase page when
				// online sale is possible, and 1003 only shows it.
				if (courseInfo.getPrice() != 0 && !courseInfo.getCanRead()) {
					// 未购买不能下载
					courseWareResult = new VideoResult();
					Video video = new Video();
					if (courseInfo.isSaleOnline()) {
						video.setMessage("购买后才可以下载哦~");
						courseWareResult.setStatus(1002);
					} else {
						video.setMessage("此课程不支持在线购买,请联系网校客服哦");
						courseWareResult.setStatus(1003);
					}
					courseWareResult.setVideo(video);
					handler.sendEmptyMessage(2001);
					return;
				}
				if (courseInfo.isFree() && !courseInfo.getCanRead()) {
					signUp();
					return;
				}

				// 初始化下载课件列表
				List<CourseContent> courses = new ArrayList<>();
				boolean isHaveDownload = false;
				for (int i = 0; i < courseInfo.getCourseContentLists().size(); i++) {
					if (courseInfo.getCourseContentLists().get(i).getLessonType() == 1 || courseInfo.getCourseContentLists().get(i).getLessonType() == 3) {
						courses.add(courseInfo.getCourseContentLists().get(i));
						isHaveDownload = true;
					} else if (courseInfo.getCourseContentLists().get(i).getLessonType() == 2) {
						if (!TextUtils.equals(courseInfo.getCourseContentLists().get(i).getContentType(), "swf")) {
							courses.add(courseInfo.getCourseContentLists().get(i));
							isHaveDownload = true;
						}
					}
				}
				if (isHaveDownload) {
					CourseUtils.downlaodCourse(this, mainLayout, courseInfo, courses, appContext.userInfo.accountId);
				} else {
					ToastUtils.makeTip(this, "此课程没有可以下载的课件", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.drawable_left_white:
				onBackPressed();
				break;
			case R.id.send: // 点击发送按钮
				final String content = editText_content.getText().toString();
				// Only spaces are removed for the emptiness check, so text made of other
				// whitespace is still posted.
				if (!TextUtils.isEmpty(content.replace(" ", ""))) {
					DialogUtils.loading(CourseDetailActivity.this);
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							String errorMsg = "发布失败，请重试";
							Message message = Message.obtain();
							try {
								// replyQuestionId, set by replySomeOne and cleared by
								// hideReplyName, chooses between a reply (arg1 2, arg2 group
								// position) and a new question (arg1 1).
								int replyId = commentFragment.replyQuestionId;
								String result = null;
								if (replyId != 0) {
									message.arg1 = 2;
									message.arg2 = commentFragment.replyGroupPosition;
									result = appContext.saveReply(editText_content.getText().toString(), replyId);
								} else {
									message.arg1 = 1;
									// itemType is 'livecourse' for live courses, 'package' for
									// faceteach, presell_package and package, and 'course' for
									// every other type or a missing courseInfo.
									String itemType = isLive ? "livecourse"
											: courseInfo==null ? "course"
											: (courseInfo.getCourseType().equals("normal") || courseInfo.getCourseType().equals("course")) ? "course"
											: (courseInfo.getCourseType().equals("faceteach") || courseInfo.getCourseType().equals("presell_package") || courseInfo.getCourseType().equals("package")) ? "package"
											: "course";
									result = appContext.saveQuestion(editText_content.getText().toString(), courseInfo.getId(), itemType,
											courseInfo.getOrganizationId());
								}
								// A null or non-JSON result throws here and falls to the catch,
								// which ends in 1001 with the generic message.
								JSONObject data = new JSONObject(result);
								if (data.optBoolean("success")) {
									if(replyId == 0) {
										// The new question is rebuilt from the response's dto, and
										// its id comes from the top-level itemId. Missing fields
										// become empty strings or false through the opt accessors.
										JSONObject json = data.optJSONObject("dto");
										FirstLayerComment comment = new FirstLayerComment();
										comment.setOnlineQAUserName(json.optString("questionerName"));
										comment.setOnlineQAUserScreenName(json.optString("questionerScreenName"));
										comment.setContent(json.optString("content"));
										comment.setPhotoUrl(json.optString("questionerPhoroUrl"));
										comment.setPostTime(json.optString("issueTime"));
										comment.setCanDelete(json.optBoolean("myQuestion"));
										comment.setCanResponse(json.optBoolean("canResponse"));
										comment.setId(data.optInt("itemId"));

										message.obj = comment;
									}else{
										// For a reply the server returns the question's full
										// answer list, so case 1000 replaces the whole reply list
										// instead of appending one entry.
										JSONArray answerList = data.optJSONObject("dto").optJSONObject("answerList").optJSONArray("list");
										List<SecondLayerComment> secondLayerComments = new ArrayList<>();
										for (int i = 0; i < answerList.length(); i++) {
											JSONObject commentJsonObj = (JSONObject) answerList.opt(i);
											SecondLayerComment secondLayerComment = new SecondLayerComment();
											secondLayerComment.setContent(commentJsonObj.optString("answer"));
											secondLayerComment.setScreenName(commentJsonObj.optString("screenName"));
											secondLayerComment.setUserName(commentJsonObj.optString("userName"));
											secondLayerComment.setPostTime(commentJsonObj.optString("answerTime"));
											secondLayerComment.setId(commentJsonObj.optInt("id"));
											secondLayerComment.setCanDelete(commentJsonObj.optBoolean("canOperate"));
											secondLayerComments.add(secondLayerComment);
										}
										message.obj = secondLayerComments;
									}
									message.what = 1000;
									handler.sendMessage(message);
									// Returning here skips the failure post below. Every other
									// path, including exceptions, posts 1001.
									return;
								} else {
									errorMsg = "发布失败，" + data.optString("message");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							message.what = 1001;
							message.obj = errorMsg;
							handler.sendMessage(message);
						}
					});
				} else {
					ToastUtils.makeTip(this, "内容不能为空~", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.layout_share:
			case R.id.btn_share:
				// The header button opens the custom share board when a share activity exists,
				// while the bottom layout always uses the standard board.
				shareCourse(v.getId() == R.id.layout_share);
				break;
			case R.id.maskView:
				// Taps on the mask do nothing for a disabled course; with no course loaded, every
				// tap retries the first load.
				if(courseInfo != null){
					if(courseInfo.isEnable()){
						DialogUtils.loading(this);
						requestData();
					}
				}else{
					requestData(false);
				}
				break;
		}
	}

	private void shareCourse(boolean fromShareLayout){
		// Hides the keyboard, then shares. For a share activity it opens the custom board and
		// records the click; otherwise it builds the course link and shares it with the course
		// title and photo.
		UIUtils.hideSoftInput(CourseDetailActivity.this, editText_content);
		if(courseInfo == null)
			return;
		if(!fromShareLayout && courseInfo.getShareInfo() != null && courseInfo.getShareInfo().isHasShareActivity()){
			Class shareClass = CustomShareActivity.class;
			String title = courseInfo.getShareInfo().getShareTitle();
			String description = courseInfo.getShareInfo().getShareDescription();
			String imgUrl = courseInfo.getShareInfo().getShareThumbnailUrl();
			String shareUrl = courseInfo.getShareInfo().getShareUrl();
			String customImgUrl = courseInfo.getShareInfo().getShareInfoImgUrl();
			long activityId = courseInfo.getShareInfo().getActivityId();
			ShareUtils.openCustomShareBoard(this,shareClass,description,title,shareUrl,imgUrl,customImgUrl,activityId);
			appContext.shareActivityStatistic("click_share",activityId);
		}else{
			String finalUrl = "";
			if (isLive) {
				if (!TextUtils.isEmpty(courseInfo.getDomain())) {

					// Everything up to and including the slash after the host is replaced by the
					// course's domain.
					finalUrl = courseInfo.getDomain() + UrlHelper.liveCourseDetailShareUrl.substring(
							UrlHelper.liveCourseDetailShareUrl.indexOf("/", "http://".length()) + 1,
							UrlHelper.liveCourseDetailShareUrl.length());
				} else {
					finalUrl = UrlHelper.liveCourseDetailShareUrl;
				}
			} else {
				if (!TextUtils.isEmpty(courseInfo.getDomain())) {

					finalUrl = courseInfo.getDomain() + UrlHelper.getWEBCourseDetailUrl.substring(
							UrlHelper.getWEBCourseDetailUrl.indexOf("/", "http://".length()) + 1,
							UrlHelper.getWEBCourseDetailUrl.length());
				} else {
					finalUrl = UrlHelper.getWEBCourseDetailUrl;
				}
			}

			// Member courses share with their own share title and ad text; other courses use the
			// course title and description.
			if(courseInfo.isMemberCourse()){
				ShareUtils.openShareBoard(this, courseInfo.getShareAd(),
						courseInfo.getShareTitle(), finalUrl + courseInfo.getId(),
						courseInfo.getLargeCoursePhoto());
			}else{
				ShareUtils.openShareBoard(this, courseInfo.getDescription(),
						courseInfo.getCourseTitle(), finalUrl + courseInfo.getId(),
						courseInfo.getLargeCoursePhoto());
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Dispatches on resultCode only, so any child screen returning one of these codes triggers
		// the action whatever the request code was. UMShareAPI receives every result at the end,
		// so share callbacks still arrive.
		switch (resultCode) {
			case WebFragment.FACE_SIGN_UP_SUCCESS:// 报名成功
			case 4000:// 购买成功
				if (resultCode == WebFragment.FACE_SIGN_UP_SUCCESS) {
					ToastUtils.makeTip(appContext, "报名成功！", Toast.LENGTH_SHORT);
				} else {
					ToastUtils.makeTip(appContext, "购买成功！", Toast.LENGTH_SHORT);
				}
				if (UIUtils.isNetworkAvailable()) {
					DialogUtils.loading(CourseDetailActivity.this);
					requestData(true);
				}
				break;
			// Even a plain back from a child screen reloads the course when a network is
			// available.
			case RESULT_CANCELED:// 返回后刷新
				if (UIUtils.isNetworkAvailable()) {
					DialogUtils.loading(CourseDetailActivity.this);
					requestData(true);
				}
				break;
			case ConstantUtils.FRESH_COMMENT://刷新评论列表
				if (UIUtils.isNetworkAvailable()) {
					DialogUtils.loading(CourseDetailActivity.this);
					// faceteach comments live in infoFragment and all others in
					// courseDetailStudentCommentFragment; both are asked again with (0, 2).
					if(courseInfo.getCourseType().equals("faceteach")){
						infoFragment.requestCommentData(0,2);
					}else{
						courseDetailStudentCommentFragment.requestCommentData(0,2);
					}
				}
				break;

			case CommentDetailActivity.FINISH://刷新评论中的回复列表
				// The edited comment replaces the one at position 'start'; a null comment removes
				// that entry without a replacement.
				FirstLayerComment comment = (FirstLayerComment) data.getSerializableExtra("comment");

				int replyStartPosition = data.getIntExtra("start",0);

				commentFragment.firstLayerComments.remove(replyStartPosition);
				if(comment != null){
					commentFragment.firstLayerComments.add(replyStartPosition,comment);
				}

				commentFragment.notifyDataSetChanged();
				break;
			case ExamDetailsActivity.EXAMDETAIL_BACK:
				requestData(true);
				break;
			// Code 80000 carries a 'tips' message. The dialog ignores outside taps and the back
			// key, and reloads the course on OK when a network is available.
			case 80000:
				String msg = data.getStringExtra("tips");

				final DialogUtils dilaog = new DialogUtils(this, R.style.dialog_user);
				dilaog.setDialog_title("提示");
				dilaog.setDialog_text(msg);
				dilaog.setDialog_ok("确定");
				dilaog.hideCancel();
				dilaog.setCanceledOnTouchOutside(false);
				dilaog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Back presses are consumed, so the dialog can only be closed with OK.
						if (event.getRepeatCount() == 0) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return true;
							} else {
								return false;
							}
						}
						return false;

					}
				});

				dilaog.setOnOkListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 重新加载
						if (UIUtils.isNetworkAvailable()) {
							DialogUtils.loading(CourseDetailActivity.this);
							requestData(true);
						}

						dilaog.dismiss();
					}
				});
				dilaog.show();
				break;
		}

		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The COLLECT result lets the caller refresh after leaving by back or swipe. It is set
		// before super finishes the screen.
		this.setResult(ConstantUtils.COLLECT);
		super.onBackPressed();
		finish();
	}

	private void inputLiveCoursePwd() {
		// Reuses one password dialog for the activity and clears its field each time. OK with a
		// blank trimmed password only shows a toast; otherwise it signs up with the trimmed
		// password and closes the dialog. Case 3006 calls this again after a wrong password.
		if (pwddialogUtils == null) {
			pwddialogUtils = new DialogUtils(this);
		}
		pwddialogUtils.setOnCancelSignupListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwddialogUtils.dismiss();
			}
		});

		pwddialogUtils.edt_pwd.setText("");

		pwddialogUtils.setOnOkSignupListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(pwddialogUtils.edt_pwd.getText().toString().trim())) {
					ToastUtils.makeText(CourseDetailActivity.this, "请输入课程密码", Toast.LENGTH_SHORT);
				} else {
					liveCourseSignUP(courseInfo.getId(),pwddialogUtils.edt_pwd.getText().toString().trim());
					pwddialogUtils.dismiss();
				}
			}
		});
		pwddialogUtils.show();
	}

	private void liveCourseSignUP(final String courseId, final String password) {
		// Calls the live sign-up URL with a cookie GET on a pool thread. On a non-empty response,
		// a success flag first posts SHOW_LIVE_REDPOINT, and then the whole response goes to case
		// 3006. An empty response posts nothing.
		DialogUtils.loading(CourseDetailActivity.this);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String signUpUrl = UrlHelper.signUpForLiveCourse + "&id=" + courseId;
				// 日志中不输出密码
				AppLog.d("aaa", signUpUrl);
				// An empty password, as sent for courses without one, adds no password parameter.
				// Otherwise the password is URL-encoded as UTF-8, falling back to the raw text if
				// encoding throws.
				if (!TextUtils.isEmpty(password)) {
					try {
						signUpUrl += "&password=" + URLEncoder.encode(password,"utf-8");
					} catch (Exception e) {
						e.printStackTrace();
						signUpUrl += "&password="+password;
					}
				}
				String content = HttpHelper.doCookieGet(CourseDetailActivity.this, signUpUrl);
				if (!StringUtils.isEmpty(content)) {

					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject.optBoolean("success")) {
							handler.sendEmptyMessage(SHOW_LIVE_REDPOINT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Message message = Message.obtain();
					message.what = 3006;
					message.obj = content;
					handler.sendMessage(message);
				}
			}
		});
	}

	@Override
	public void onSwipeFinish() {
		// Gives the swipe-to-close gesture the same result as onBackPressed.
		this.setResult(ConstantUtils.COLLECT);
	}

	//免费报名
	public void signUp() {
		// Asks for confirmation, checks the network after closing the dialog, then enrolls on a
		// pool thread. The response is expected to wrap its JSON in parentheses, which
		// getJsonObject extracts. Success posts 20 with the server message; anything else,
		// including text that cannot be parsed, posts 21 with the server message or a default
		// retry text.
		final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
		dialogUtils.setDialog_title("提醒");
		dialogUtils.setDialog_text("该课程可免费报名,确认是否报名?");
		dialogUtils.setDialog_ok("确认");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setOnOkListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				if (!UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(CourseDetailActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT);
					return;
				}
				DialogUtils.loading(CourseDetailActivity.this);
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						String content = appContext.enrollForFreeCourse(courseInfo.getId());
						Message msg = Message.obtain();
						String message = "";
						String tip = getJsonObject(content);
						boolean ok = false;
						if (tip != null) {
							try {
								JSONObject json = new JSONObject(tip);
								ok = json.optBoolean("success");
								message = json.optString("message");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (ok) {// 报名成功
							msg.what = 20;
							msg.obj = message;
							handler.sendMessage(msg);
						} else {// 报名失败
							msg.what = 21;
							if (TextUtils.isEmpty(message))
								message = "报名失败，请重试~";
							msg.obj = message;
							handler.sendMessage(msg);
						}
					}
				});
			}
		});

		dialogUtils.setOnCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});
		dialogUtils.show();
	}

	/**
	 * 取出括号中的JSON字符串
	 */
	public String getJsonObject(String jsonString) {
		// The lookbehind and lookahead keep the parentheses out of the match, and the lazy group
		// stops at the first ')'. For cb({"a":1}) the result is {"a":1}. Empty parentheses do not
		// match, and null is returned when nothing matches.
		Pattern pattern = Pattern.compile("(?<=\\()(.+?)(?=\\))");
		Matcher matcher = pattern.matcher(jsonString);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}

	/**
	 * Registered while the chat client initializes. On the broadcast it hides the customer-service
	 * entry when needed and, if the user tapped the entry meanwhile, opens the chat once.
	 */
	private class InitializedReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//收到初始化完成消息 隐藏按钮
			hideCustomServiceLayout();
			if(isClickCustomerServiceLayout){
				isClickCustomerServiceLayout = false;
				goToCustomerService();
			}
		}
	}

}
