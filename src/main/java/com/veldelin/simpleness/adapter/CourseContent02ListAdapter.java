/*
 * Fills a ListView with child courses, each row showing a title, an optional HTML description and
 * an icon loaded asynchronously by ImageLoader. Every row is inflated fresh and given its position
 * as its view id, so the load callback can find the row again through the ListView by that id. The
 * adapter installs its own scroll listener on the ListView: touch scrolling and flinging lock the
 * loader, and going idle calls loadImage, which passes the visible range to the loader and unlocks
 * it.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.ChildrenCourse;
import com.veldelin.simpleness.utils.ImageLoader;

import java.util.List;

/**
 * 课程单元课程在课程内容中的适配器
 */
public class CourseContent02ListAdapter extends BaseAdapter {

    List<ChildrenCourse> mChildrenCourse;
    ListView mCourseContent;
    LayoutInflater mInflater;

    public CourseContent02ListAdapter(Context context, List<ChildrenCourse> mChildrenCourse2,
                                      ListView mCourseContent2) {
        mInflater = LayoutInflater.from(context);
        this.mChildrenCourse = mChildrenCourse2;
        this.mCourseContent = mCourseContent2;
        // Replaces any scroll listener already set on this ListView.
        this.mCourseContent.setOnScrollListener(onScrollListener);
        imageLoader = new ImageLoader();
    }

    @Override
    public int getCount() {
        return mChildrenCourse.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId carry no data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 异步加载图片
     */
    ImageLoader imageLoader;
    /**
     * The callback is keyed by the position passed to loadImage; if no view with that id is
     * currently in the list, findViewById returns null and the drawable is dropped.
     */
    ImageLoader.OnImageLoadListener imageLoadListener = new ImageLoader.OnImageLoadListener() {
        @Override
        public void OnImageLoad(Integer t, Drawable drawable) {
            View view = mCourseContent.findViewById(t);
            if (view != null) {
                ImageView icon = (ImageView) view.findViewById(R.id.course_icon_iv02);
                icon.setImageDrawable(drawable);
            }
        }
    };

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // Going idle triggers loading for the visible rows, and both moving states lock
                // the loader while the list scrolls.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    loadImage();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    imageLoader.lock();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    imageLoader.lock();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused, so each call inflates a new row and no visibility state from
        // an earlier row carries over.
        View view = mInflater.inflate(R.layout.activity_course_detail_content_layout_lv_item02, null);
        // The id equals the position, so imageLoadListener can look the row up by the integer the
        // loader hands back.
        view.setId(position);

        TextView course_name_tv = (TextView) view.findViewById(R.id.course_name_tv);
        course_name_tv.setText(mChildrenCourse.get(position).getCourseTitle());

        TextView course_content_tv = (TextView) view.findViewById(R.id.course_content_tv);
        Log.i("getDescription", mChildrenCourse.get(position).getDescription());
        // The literal string "null" and the empty string both hide the description, and any other
        // text is parsed as HTML. The getter must return a non-null value for these calls.
        if (mChildrenCourse.get(position).getDescription().equals("null")
                || (mChildrenCourse.get(position).getDescription()).equals("")) {
            course_content_tv.setVisibility(View.GONE);
        } else {
            course_content_tv.setText(Html.fromHtml(mChildrenCourse.get(position).getDescription()));
        }

        // Requests the icon for this position on every bind; the position doubles as the key
        // passed back to imageLoadListener.
        imageLoader.loadImage(position, mChildrenCourse.get(position).getPhotoUrl(), imageLoadListener);

        return view;
    }


    public void loadImage() {
        int start = mCourseContent.getFirstVisiblePosition();
        int last = mCourseContent.getLastVisiblePosition();
        // Clamps the last visible position to the final data index, so with 5 courses a reported 5
        // becomes 4.
        if (last >= getCount()) {
            last = getCount() - 1;
        }
        // The visible range is set before unlock is called.
        imageLoader.setLoadLimit(start, last);
        imageLoader.unlock();
    }
}
