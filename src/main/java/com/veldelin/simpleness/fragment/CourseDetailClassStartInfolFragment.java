/*
 * Shows the date range, place and other details of a course's face-to-face class, read from
 * `CourseDetailContext.courseInfo`, inside an `InnerScrollView` that is registered with the outer
 * scroller. The scroll view is built only once. Later `onCreateView` calls detach that same view
 * from its old parent and return it.
 */
package com.veldelin.simpleness.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.FaceClassInfo;
import com.calravo.mhvp.core.InnerScrollView;
import com.calravo.mhvp.core.InnerScroller;

/**
 * 开班信息
 */
public class CourseDetailClassStartInfolFragment extends BaseMagicFragment {
    private TextView textView_classStartTime;
    private TextView textView_classPlace;
    private TextView textView_otherInfo;
    /**
     * Type codes passed to `otherInfo` to choose the unit suffix for each value.
     */
    private final int PEOPLE = 1;
    private final int CLASSNUM = 2;
    private final int COURSENUM = 3;
    private View content;
    /**
     * Also acts as the cache of the built view: once it is non-null, `onCreateView` skips
     * inflation and data binding.
     */
    private InnerScrollView mScrollView;

    @Override
    public InnerScroller getInnerScroller() {
        // Returns null until `onCreateView` has run for the first time.
        return mScrollView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A view can have only one parent, and adding a view that still has one throws
        // `IllegalStateException`, so the cached view is detached before it is returned.
        if (mScrollView != null) {
            if (mScrollView.getParent() != null) {
                ((ViewGroup) mScrollView.getParent()).removeView(mScrollView);
            }
            return mScrollView;
        }
        mScrollView = ((InnerScrollView) inflater.inflate(R.layout.fragment_scrollview, container, false));
        content = inflater.inflate(R.layout.layout_fragment_coursedetail_classstartinfo, mScrollView, false);
        textView_classStartTime = ((TextView) content.findViewById(R.id.textView_classStartTime));
        textView_classPlace = ((TextView) content.findViewById(R.id.textView_classPlace));
        textView_otherInfo = ((TextView) content.findViewById(R.id.textView_otherInfo));
        // Reads the static `courseInfo`, so it must be set before this fragment's view is created.
        FaceClassInfo classInfo = CourseDetailContext.courseInfo.getFaceClassInfo();
        // Keeps only the first ten characters of each time string, so each string must be at least
        // ten characters long or `substring` throws.
        String classStart = classInfo.getClassStartTime().substring(0, 10);
        String classEnd = classInfo.getClassEndTime().substring(0, 10);
        textView_classStartTime.setText(classStart + " - " + classEnd);
        textView_classPlace.setText(classInfo.getClassStartAddress());
        // The lesson-count line is left out when the count is 0. For example, 30 people, class 5
        // and 0 lessons give "班级人数:30人\n班级号:5".
        String otherInfoStr =
                "班级人数:" + otherInfo(classInfo.getClassPeopleNum(), PEOPLE) +
                        "\n班级号:" + otherInfo(classInfo.getClassNumber(), CLASSNUM) +
                        (classInfo.getCourseNumber() == 0 ? "" : "\n课时:" + otherInfo(classInfo.getCourseNumber(), COURSENUM));
        textView_otherInfo.setText(otherInfoStr);

        // Content is attached before registration, so the scroller is registered with its content
        // already in place.
        mScrollView.setContentView(content);
        mScrollView.register2Outer(mOuterScroller, mIndex);
        return mScrollView;
    }

    /**
     * Appends a unit to the number according to `type`. For example, `(30, PEOPLE)` gives "30人"
     * and `(12, COURSENUM)` gives "12次". `CLASSNUM` and any unknown type give the bare number.
     */
    private String otherInfo(long value, int type) {
        switch (type) {
            case PEOPLE:
                return value + "人";
            case CLASSNUM:
                return value + "";
            case COURSENUM:
                return value + "次";
            default:
                return value + "";
        }
    }

    /**
     * Returns true only for the literal text "null" or an empty string. A null reference gives
     * false.
     */
    private boolean isEmpty(String string) {
        boolean flag = false;
        if (string != null && (string.equals("null") || string.length() == 0)) {
            flag = true;
        }
        return flag;
    }
}
