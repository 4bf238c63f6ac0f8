/*
 * Lists a course's child courses in an inner list view linked to the outer scroller, and opens a
 * new CourseDetailActivity for the tapped child. The host activity, cast from getActivity,
 * supplies courseInfo, and the list is built once, then reused whenever the pager asks for the
 * view again.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.adapter.CourseDetailCourseListAdapter;
import com.veldelin.simpleness.entity.ChildrenCourse;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.calravo.mhvp.core.InnerListView;
import com.calravo.mhvp.core.InnerScroller;

public class CourseDetailCourseListFragment extends BaseMagicFragment{
	private InnerListView listView_course;
	private CourseDetailCourseListAdapter courseDetailCourseListAdapter;
	/**
	 * Re-read on each onCreateView; a host that is not a CourseDetailActivity makes the cast throw
	 * ClassCastException.
	 */
	private CourseDetailActivity context;

	@Override
	public InnerScroller getInnerScroller() {
		return listView_course;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		context = (CourseDetailActivity) getActivity();
		
		// 解决ViewPager在获取View时重复加载问题
		if (listView_course != null) {
			// A view with a parent cannot be added elsewhere, so the cached list is detached from
			// its previous container first.
			if (listView_course.getParent() != null) {
				((ViewGroup) (listView_course.getParent())).removeView(listView_course);
			}
			return listView_course;
		}

		listView_course = (InnerListView) inflater.inflate(R.layout.layout_fragment_coursedetail_courselist,container, false);

		listView_course.setDivider(null);
		
		initUI();

		listView_course.register2Outer(mOuterScroller, mIndex);
		return listView_course;
	}
	
	private void initUI() {
		// The adapter is created once from the child course list; courseInfo must already be
		// non-null here.
		if (courseDetailCourseListAdapter == null) {
			courseDetailCourseListAdapter = new CourseDetailCourseListAdapter(context, context.courseInfo.getChildrenCourseLists());
			listView_course.setAdapter(courseDetailCourseListAdapter);
    		// No click listener is attached when there are no child courses.
    		if (! (context.courseInfo.getChildrenCourseLists().size() == 0)) 
    			listView_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    				@Override
    				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    					//超出列表范围的点击不处理
	    				if(pos > context.courseInfo.getChildrenCourseLists().size() + (Build.VERSION.SDK_INT<18 ? 1:0) ){
	    					return;
						}
    					// Without a network connection only a long toast is shown and nothing is
    					// started.
    					if (UIUtils.isNetworkAvailable()) {
    						//检测是否点击了正常的条目
    						final int position;
    						if(Build.VERSION.SDK_INT<18){//API 18以下实际条目要减2
    							position =  pos - 2;
    						}else{
    							position =  pos - 1;
    						}
    						Intent intent = new Intent(context,CourseDetailActivity.class);
        					// The current course id is passed as parent_course_id, together with
        					// the tapped child's course_id and snapshot_id.
        					intent.putExtra("parent_course_id", context.courseInfo.getId());
        					intent.putExtra("course_id", context.courseInfo.getChildrenCourseLists().get(position).getId());
        					intent.putExtra("snapshot_id", context.courseInfo.getChildrenCourseLists().get(position).getSnapShotId());
        					startActivity(intent);
    					}else {
    						ToastUtils.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_LONG);
						}
    				}
    			});
		}else {
			// Reached only when the adapter already exists; it then redraws with whatever the
			// child list currently holds.
			if (courseDetailCourseListAdapter != null) {
				courseDetailCourseListAdapter.notifyDataSetChanged();
			}
		}
	}
}
