/*
 * Shows related courses mixed with banners in one list, drawing each entry in courseRecommends as
 * either a banner image or a course row with photo, title and price. split sorts the entries into
 * mCourseRecommend and mBanner, and the number of course entries decides whether a placeholder row
 * reading 暂无相关课程 is added. getCount and getView must agree on that extra row: both treat the last
 * position as the placeholder when there are no course entries. Rows are inflated anew on every
 * call rather than recycled.
 */
package com.veldelin.simpleness.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 相关课程adapter
 */
public class CourseRecommendAdapter extends BaseAdapter {

    /**
     * The mixed entries in display order; the constructor copies the caller's list, while
     * updateData keeps the caller's own reference.
     */
    private ArrayList<Object> courseRecommends;
    private ArrayList<CourseRecommendEntity.Banner> mBanner;
    private ArrayList<CourseRecommendEntity.CourseRecommend> mCourseRecommend;
    private AppContext appContext;

    public CourseRecommendAdapter(AppContext appContext, ArrayList<Object> courseRecommends) {
        this.appContext = appContext;
        this.courseRecommends = new ArrayList<>();
        if (courseRecommends != null) {
            this.courseRecommends.addAll(courseRecommends);
        }
        mCourseRecommend = new ArrayList<>();
        mBanner = new ArrayList<>();
        if (courseRecommends != null) {
            split(courseRecommends);
        }
    }

    /** Rebuilds mCourseRecommend and mBanner from the entries; the constructor and updateData use it. */
    private void split(ArrayList<Object> courseRecommends) {
        // Clearing first stops repeated calls from doubling entries; entries of any other type go
        // into neither list.
        mCourseRecommend.clear();
        mBanner.clear();
        for (int i = 0; i < courseRecommends.size(); i++) {
            if (courseRecommends.get(i) instanceof CourseRecommendEntity.CourseRecommend){
                mCourseRecommend.add((CourseRecommendEntity.CourseRecommend) courseRecommends.get(i));
            }else if (courseRecommends.get(i) instanceof CourseRecommendEntity.Banner){
                mBanner.add((CourseRecommendEntity.Banner) courseRecommends.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        Log.e("hui", "getCount: " );
        // For example, no entries give 1, the placeholder alone; two banners and no courses give
        // 3, with the placeholder last; three courses and one banner give 4.
        if (courseRecommends.size() == 0) {
            return 1;
        } else if (courseRecommends.size() > 0 && mCourseRecommend.size() == 0){
            return courseRecommends.size() + 1;
        } else {
            return courseRecommends.size();
        }
    }

    @Override
    public Object getItem(int i) {
        // With no entries, the placeholder position itself is returned.
        if (courseRecommends.size() > 0) {
            return courseRecommends.get(i);
        } else {
            return i;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * A null list is ignored and the current data stays; otherwise split runs before the
     * invalidation so getCount sees the new course count.
     */
    public void updateData(ArrayList<Object> courseRecommends) {
        if (courseRecommends != null) {
            this.courseRecommends = courseRecommends;
            split(courseRecommends);
            this.notifyDataSetInvalidated();
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View contentView;
        // The placeholder is drawn either when there are no entries at all or on the extra last
        // row added by getCount; with two banners and no courses, position 2 lands here.
        if (courseRecommends.size() == 0 || (i == getCount() - 1 && mCourseRecommend.size() == 0)) {
            contentView = View.inflate(appContext, R.layout.mask_layout, null);
            TextView mask_tv = (TextView) contentView.findViewById(R.id.mask_tv);
            mask_tv.setText("暂无相关课程");
        } else {
            // Rows are inflated each time and the passed-in view is ignored, so a banner layout
            // and a course layout are never swapped by recycling.
            if (courseRecommends.get(i) instanceof CourseRecommendEntity.Banner) {
                BannerHolder holder = new BannerHolder();
                contentView = LayoutInflater.from(appContext).inflate(R.layout.course_recommend_list_banner, null);
                holder.banner_img = (ImageView) contentView
                        .findViewById(R.id.course_recommend_banner_img);
                contentView.setTag(holder);
                CourseRecommendEntity.Banner banner = (CourseRecommendEntity.Banner) courseRecommends
                        .get(i);
                // An empty URL leaves the banner image as inflated, with no placeholder applied.
                if (!TextUtils.isEmpty(banner.getPhotoUrl())) {
                    Glide.with(appContext)
                            .load(banner.getPhotoUrl())
                            .dontAnimate()
                            .placeholder(R.drawable.img_default_load_course)
                            .error(R.drawable.img_default_load_course)
                            .into(holder.banner_img);
                }
            } else {
                ViewHolder holder = new ViewHolder();
                contentView = LayoutInflater.from(appContext)
                        .inflate(R.layout.course_recommend_list_item, null);
                holder.recommend_img = (RoundedImageView) contentView
                        .findViewById(R.id.recommend_img);
                holder.recommend_title = (TextView) contentView
                        .findViewById(R.id.recommend_title);
                holder.recommend_price = (TextView) contentView
                        .findViewById(R.id.recommend_price);
                CourseRecommendEntity.CourseRecommend playhistory = (CourseRecommendEntity.CourseRecommend) courseRecommends
                        .get(i);
                if (!TextUtils.isEmpty(playhistory.getCoursePhotoUrl())) {
                    Glide.with(appContext)
                            .load(playhistory.getCoursePhotoUrl())
                            .dontAnimate()
                            .placeholder(R.drawable.img_default_load_course)
                            .error(R.drawable.img_default_load_course)
                            .into(holder.recommend_img);
                }

                // A non-null title gates the display, but getFullTitle is the text shown.
                if (playhistory.getTitle() != null) {
                    holder.recommend_title.setText(playhistory.getFullTitle());
                }

                // Zero or negative prices show 免费; others use a pattern with at least one integer
                // digit and exactly two decimals, so 12.5 shows as ¥ 12.50 and 0.5 as ¥ 0.50.
                if (playhistory.getPrice() <= 0) {
                    holder.recommend_price.setText("免费");
                } else {
                    DecimalFormat df = new DecimalFormat("########0.00");
                    String price = df.format(playhistory.getPrice());
                    holder.recommend_price.setText("¥ " + price);
                }
            }
        }
        return contentView;
    }

    /**
     * Child views of a course row.
     */
    static class ViewHolder {
        RoundedImageView recommend_img;
        TextView recommend_title;
        TextView recommend_price;
    }

    /**
     * Image view of a banner row.
     */
    static class BannerHolder {
        ImageView banner_img;
    }

}
