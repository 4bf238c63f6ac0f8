/*
 * Shows a course's lessons in an inner list view linked to an outer scroller, and turns a tap on a
 * lesson into the matching action. Course data and results both live on CourseDetailContext: the
 * click handler and studyOtherTypesCourseware read courseInfo and coursePermission from it.
 * Background work writes idcInfo or courseWareResult back to it, then posts a numbered Message to
 * handler, which shows the outcome. Network calls run on ThreadPoolUtil threads, not on the
 * caller's thread. notifyDataSetChanged has no effect until onCreateView has built the adapter
 * through initUI.
 */
package com.veldelin.simpleness.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.adapter.CourseDetailCourseContentListAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.Video;
import com.veldelin.simpleness.entity.VideoResult;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.PlayUtils;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.calravo.mhvp.core.InnerListView;
import com.calravo.mhvp.core.InnerScroller;

import org.json.JSONObject;

public class CourseDetailCourseContentListFragment extends BaseMagicFragment {
	/**
	 * Created once and kept across onCreateView calls, so the same list is returned each time the
	 * pager asks for the view again.
	 */
	private InnerListView listView_courseContent;
	private CourseDetailCourseContentListAdapter  courseDetailCourseContentListAdapter;
	private AppContext appContext;

	@Override
	public InnerScroller getInnerScroller() {
		return listView_courseContent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		appContext=(AppContext) CourseDetailContext.getApplication();
		// 解决ViewPager在获取View时重复加载问题
		if (listView_courseContent != null) {
			// A view can have only one parent, so the cached list is detached from its old
			// container before being handed back; adding it while still attached would throw.
			if (listView_courseContent.getParent() != null) {
				((ViewGroup) (listView_courseContent.getParent())).removeView(listView_courseContent);
			}
			return listView_courseContent;
		}

		listView_courseContent = (InnerListView) inflater.inflate(R.layout.layout_fragment_coursedetail_coursecontentlist, container, false);

		listView_courseContent.setDivider(null);
		listView_courseContent.setSelector(R.color.transparent);

		initUI();
		
		// Links this list's scrolling to mOuterScroller under page index mIndex.
		listView_courseContent.register2Outer(mOuterScroller, mIndex);
		return listView_courseContent;
	}
	
	/**
	 * Handles lessons that are not played as video, chosen by the lesson type at position: types
	 * 5, 6 and 9 open WebActivity, and 7 and 8 fetch exam parameters. For every type except 7 and
	 * 8, including unknown ones, it then calls the courseware study URL in the background.
	 */
	public void studyOtherTypesCourseware(final int position){
		boolean flag = true;//true:调用课件学习接口;false:不调用
		switch (CourseDetailContext.courseInfo.getCourseContentLists().get(position).getLessonType()) {
			case 5://文本
			{
				flag = true;
				Intent intent = new Intent(CourseDetailContext, WebActivity.class);
				intent.putExtra("pageType", WebFragmentUtils.OTHER);
				intent.putExtra("webUrl", CourseDetailContext.courseInfo.getCourseContentLists().get(position).getUrl());
				startActivity(intent);
			}
				break;
			case 6://链接
				{
					flag = true;
					Intent intent = new Intent(CourseDetailContext, WebActivity.class);
					intent.putExtra("pageType", WebFragmentUtils.OTHER);
					intent.putExtra("webUrl", CourseDetailContext.courseInfo.getCourseContentLists().get(position).getUrl());
					startActivity(intent);
				}
				break;
			case 7://练习
			case 8://测验
				flag = false;
				// The type argument is "nc" when the course has no snapshot id and "sc" otherwise;
				// an empty snapshotId, for example, sends "nc".
				gotoExamDetail(CourseDetailContext.courseInfo.getCourseContentLists().get(position).getId(), StringUtils.isEmpty(CourseDetailContext.courseInfo.getSnapshotId())?"nc":"sc");
				break;
			case 9:
			{
				flag = true;
				Intent intent = new Intent(CourseDetailContext, WebActivity.class);
				intent.putExtra("pageType", WebFragmentUtils.OTHER);
				// Type 9 uses no stored URL; the page address is built from the lesson id, with
				// the same nc/sc value appended as a type query parameter.
				intent.putExtra("webUrl", 
						UrlHelper.customTask(CourseDetailContext.courseInfo.getCourseContentLists().get(position).getId()+
								"&type="+(StringUtils.isEmpty(CourseDetailContext.courseInfo.getSnapshotId())?"nc":"sc")));
				startActivity(intent);
			}
				break;
			default:
				flag = true;
				break;
		}
		if(flag) {
			// The dialog is dismissed before the request starts, and the GET reply is not checked,
			// so a failed call shows nothing to the user.
			DialogUtils.dismissLoading();
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					//课程讲义、文本、链接课件学习
					String urlStr = UrlHelper.getStudyCourseContentOfTextOrLink(CourseDetailContext.courseInfo.getCourseContentLists().get(position).getId(), StringUtils.isEmpty(CourseDetailContext.courseInfo.getSnapshotId())?"nc":"sc");
					HttpHelper.doCookieGet(CourseDetailContext, urlStr);
				}
			});
		}
	}
	/**
	 * Fetches exam parameters on a worker thread and posts one message. On success it posts 111
	 * carrying the parsed JSONObject. When the server sets isNeedBuy it posts the need-buy result.
	 * Otherwise it posts 112 with an error text.
	 */
	private void gotoExamDetail(final int courseContentId, final String type) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				// Default text for 112 when the reply is null or cannot be parsed; a failed reply
				// replaces it with its message field, which optString makes an empty string if
				// absent.
				String msg = "获取练习/测验参数失败，请重试！";
				try {
					String examUrl = UrlHelper.getBeginTestUrl(courseContentId, type);
					String result = HttpHelper.doCookieGet(CourseDetailContext, examUrl);
					if (result != null) {
						JSONObject jObj = new JSONObject(result);
						boolean success = jObj.optBoolean("success");
						if(success){
							//跳转到html
							message.what = 111;
							message.obj = jObj;
							handler.sendMessage(message);
							return;
						}else{
							msg = jObj.optString("message");
							// isNeedBuy defaults to false, so a failure without that field falls
							// through to 112.
							boolean isNeedBuy = jObj.optBoolean("isNeedBuy", false);
							if(isNeedBuy){
								//需要购买
								sendNeedBuyMessage(message);
								return;
							}
						}
					}
				} catch (Exception e) {
					// Parse errors are only logged; control then reaches the 112 message below
					// with whatever msg holds.
					e.printStackTrace();
				}
				message.what = 112;
				message.obj = msg;
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Pushes the current lesson list and permission flag into the adapter and redraws. Does
	 * nothing if initUI has not created the adapter yet, for example when courseInfo was still
	 * null.
	 */
	public void notifyDataSetChanged() {
		if (courseDetailCourseContentListAdapter != null) {
			courseDetailCourseContentListAdapter.updateData(CourseDetailContext.courseInfo.getCourseContentLists(),CourseDetailContext.coursePermission);
			courseDetailCourseContentListAdapter.notifyDataSetChanged();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void initUI() {
		// The adapter is built only once, and only after courseInfo is set; if either condition
		// fails, this call just refreshes an existing adapter.
		if (courseDetailCourseContentListAdapter == null && CourseDetailContext.courseInfo != null) {
			courseDetailCourseContentListAdapter = new CourseDetailCourseContentListAdapter(CourseDetailContext,appContext,CourseDetailContext.courseInfo,CourseDetailContext.coursePermission);
    		listView_courseContent.setAdapter(courseDetailCourseContentListAdapter);
    		// With an empty lesson list no click listener is attached, so taps do nothing.
    		if (! (CourseDetailContext.courseInfo.getCourseContentLists().size() == 0)) 
    			listView_courseContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	    			@Override
	    			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	    				//超出列表范围的点击不处理
	    				if(pos > CourseDetailContext.courseInfo.getCourseContentLists().size() + (Build.VERSION.SDK_INT<18 ? 1:0) ){
	    					return;
						}
	    				final int position;
	    				//检测是否点击了正常的条目
	    				if(Build.VERSION.SDK_INT<18){//API 18以下实际条目要减2
	    					position =  pos - 2;
	    				}else{
	    					position =  pos - 1;
						}
	    				int truePosition = position;
	    				//检测下标位置
	    				if(truePosition < 0){
	    					truePosition = 0;
	    				}
	    				// Items whose lesson type is -1 are ignored.
	    				if(CourseDetailContext.courseInfo.getCourseContentLists().get(truePosition).getLessonType() != -1){
	    					// For live courses only lessons in the intoClass state react. For any
	    					// course, expiry short-circuits to the need-buy result before a
	    					// loading dialog is shown.
	    					if (CourseDetailContext.courseInfo.isLive()&&!CourseDetailContext.courseInfo.getCourseContentLists().get(truePosition).getState().equals("intoClass")) {
	    						return;
	    					}
	    					if (CourseDetailContext.courseInfo.isHasExpired()) {
	    						Message message = Message.obtain();
	    						sendNeedBuyMessage(message);
	    						return;
	    					}
							// The worker thread below does not dismiss this dialog itself.
							DialogUtils.loading(CourseDetailContext);
							// Copied into a final local so the Runnable can capture it.
							final int finalTruePosition = truePosition;
							ThreadPoolUtil.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									if (CourseDetailContext.courseInfo.isLive()) {
		    							if (CourseDetailContext.courseInfo.getCourseContentLists().get(finalTruePosition).getState().equals("intoClass")) {
		    								// Looks up the stream location for this class time off
		    								// the UI thread and stores it in idcInfo before
		    								// posting 3005, with arg1 as the lesson index.
		    								CourseDetailContext.idcInfo = PlayUtils.getCDNInfo((AppContext)CourseDetailContext.getApplication(), CourseDetailContext.courseInfo.getCourseContentLists().get(finalTruePosition).getClassTimeId());
		    								Message message = Message.obtain();
		    								message.arg1 = finalTruePosition;
										message.what = 3005;
		    								handler.sendMessage(message);
		    							}
		    						}else {
		    							// Because && binds tighter than ||, this reads A || (B &&
		    							// isNowAudition): A is a lesson with audition code 1
		    							// viewed without permission, and B is its negation. A
		    							// plays as COMPLETE_AUDITION and the other case as
		    							// NOW_AUDITION; coursePermission true with isNowAudition
		    							// true, for example, gives NOW_AUDITION.
		    							if ((!CourseDetailContext.coursePermission&&CourseDetailContext.courseInfo.getCourseContentLists().get(finalTruePosition).getAuditionCode()==1) || 
		    									(CourseDetailContext.coursePermission||CourseDetailContext.courseInfo.getCourseContentLists().get(finalTruePosition).getAuditionCode()!=1)&&CourseDetailContext.courseInfo.getCourseContentLists().get(finalTruePosition).isNowAudition()) {
		    								CourseDetailContext.courseWareResult = PlayUtils.playVideo(CourseDetailContext, CourseDetailContext.courseInfo, finalTruePosition, 
		    										true, CourseDetailContext.parentCourseId);
		    								if (!CourseDetailContext.coursePermission&&CourseDetailContext.courseInfo.getCourseContentLists().get(finalTruePosition).getAuditionCode()==1) {
		    									CourseDetailContext.courseWareResult.setPlayerWay(ConstantUtils.PlayerWay.COMPLETE_AUDITION);
		    								}else {
		    									CourseDetailContext.courseWareResult.setPlayerWay(ConstantUtils.PlayerWay.NOW_AUDITION);
		    								}
		    							}else if (CourseDetailContext.courseInfo.isFree() && !CourseDetailContext.courseInfo.getCanRead()) {
											// A free course the user cannot read posts 24 and
											// returns, so no 2001 message follows.
											Message message = Message.obtain();
											message.what = 24;
											handler.sendMessage(message);
											return;
										}else {
											// The boolean passed to playVideo is false here and
											// true in the audition branch above.
											CourseDetailContext.courseWareResult = PlayUtils.playVideo(CourseDetailContext, CourseDetailContext.courseInfo, finalTruePosition, 
													false, CourseDetailContext.parentCourseId);	
										}
		    							// Both playback branches end here: courseWareResult is
		    							// set, and 2001 carries the lesson index in arg1.
		    							Message message = Message.obtain();
		    							message.arg1 = finalTruePosition;
		    							message.what = 2001;
		    							handler.sendMessage(message);
		    							
									}
								}
							});
	    				}
	    			}
	    		});
		}else {
			// Reached when the adapter already exists or courseInfo is null; only the former
			// triggers a refresh.
			if (courseDetailCourseContentListAdapter != null) {
				courseDetailCourseContentListAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Builds a playback result with status 1002 and an expiry text, stores it in courseWareResult
	 * and posts 2001, so an expired course reaches the handler through the same path as a video
	 * result. The caller supplies the Message, which lets gotoExamDetail reuse the one it already
	 * obtained.
	 */
	private void sendNeedBuyMessage(Message message){
		Video video = new Video();
		VideoResult videoResult = new VideoResult();
		video.setMessage("课程已过期,请重新购买");
		videoResult.setVideo(video);
		videoResult.setStatus(1002);
		CourseDetailContext.courseWareResult = videoResult;
		message.what = 2001;
		handler.sendMessage(message);
	}
}
