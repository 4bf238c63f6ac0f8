/*
 * Supplies one exercise Fragment per Subject to a ViewPager, choosing the Fragment class and its
 * argument flags from each question's numeric type string. getItem parses the type, replaces type
 * 7 with its child question's type, and hands off to screenQuestions. screenQuestions reuses any
 * Fragment cached for that position, otherwise creates one, and for known types rebuilds its
 * arguments through setBundleData. getItem fills the fragmentList cache and destroyItem empties it
 * per position, so a page that scrolls out and back gets a new Fragment.
 */
package com.veldelin.simpleness.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.entity.VideoMarqueeAnalysis;
import com.veldelin.simpleness.exercise.fragment.BlankFragment;
import com.veldelin.simpleness.exercise.fragment.ChoiceFragment;
import com.veldelin.simpleness.exercise.fragment.ClozeTestFragment;
import com.veldelin.simpleness.exercise.fragment.IsFalseFragment;
import com.veldelin.simpleness.utils.ConstantUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicAdapter extends FragmentStatePagerAdapter {

    //每道题目都对应一个Fragment
    public Map<Integer, Fragment> fragmentList = new HashMap<Integer, Fragment>();

    private List<Subject> questions;
    /**
     * Copied into every argument Bundle under the ConstantUtils.examPaperType key.
     */
    public int examPaperType;
    private int recordId;
    private int distributeId;
    private VideoMarqueeAnalysis videoMarqueeAnalysis;


    public TopicAdapter(FragmentManager fm, List<Subject> questions, int examPaperType, int recordId, VideoMarqueeAnalysis videoMarqueeAnalysis, int distributeId) {
        super(fm);
        this.questions = questions;
        this.examPaperType = examPaperType;
        this.recordId = recordId;
        this.videoMarqueeAnalysis=videoMarqueeAnalysis;
        this.distributeId = distributeId;

    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Stays -1 when the Subject is null or its type is empty or the literal text "null", which
        // sends screenQuestions to its default branch; any other non-numeric text makes parseInt
        // throw NumberFormatException.
        int type = -1;
        if (questions.get(position) != null && !TextUtils.isEmpty(questions.get(position).getType()))
            if (!questions.get(position).getType().equals("null"))
                type = Integer.parseInt(questions.get(position).getType());
        // Type 7 wraps another question: the child's type picks the Fragment and isGeneral is
        // true, while setBundleData still stores the outer Subject.
        if (type == 7) {
            fragment = screenQuestions(position, Integer.parseInt(questions.get(position).getChildQuestion().getType()), true);
        } else {
            fragment = screenQuestions(position, type, false);
        }
        // Only the first result for a position is cached, and a null result is stored too, so for
        // type -1 later calls still find nothing to reuse.
        if (fragmentList.get(position) == null) {
            fragmentList.put(position, fragment);
        }

        // Unknown types get an empty placeholder Fragment so the pager never receives null; the
        // placeholder is not cached.
        return fragment == null ? new Fragment() : fragment;
    }

    /**
     * 动态移除集合中已添加的fragment
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        if (fragmentList != null && fragmentList.size() > 0) {

            // Removing the entry makes the next getItem for this position build a new Fragment
            // instead of reusing one the superclass has destroyed.
            fragmentList.remove(position);
        }
    }

    @Override
    public Parcelable saveState() {
        // Returning null gives the ViewPager no saved adapter state, so after recreation pages are
        // built again through getItem.
        return null;
    }


    private Fragment screenQuestions(int position, int type, boolean isGeneral) {
        Fragment fragment = null;
        if (fragmentList.get(position) != null)
            fragment = fragmentList.get(position);
        switch (type) {
            // Types 1 and 2 both use ChoiceFragment and differ only in isChoose (true for 1, false
            // for 2); types 4 and 5 share BlankFragment the same way through isBlank.
            case 1:// 选择题
                if (fragment == null) {
                    fragment = new ChoiceFragment();
                }
                Bundle data = setBundleData(position, isGeneral);
                data.putBoolean("isChoose", true);
                fragment.setArguments(data);
                break;
            case 2:
                if (fragment == null) {
                    fragment = new ChoiceFragment();
                }
                Bundle data1 = setBundleData(position, isGeneral);
                data1.putBoolean("isChoose", false);
                fragment.setArguments(data1);
                break;
            case 3:
                if (fragment == null) {
                    fragment = new IsFalseFragment();
                }
                fragment.setArguments(setBundleData(position, isGeneral));
                break;
            case 4:
                if (fragment == null) {
                    fragment = new BlankFragment();
                }
                Bundle data2 = setBundleData(position, isGeneral);
                // Only the blank-style types 4 and 5 also receive recordId and distributeId.
                data2.putInt("recordId", recordId);
                data2.putInt("distributeId", distributeId);
                data2.putBoolean("isBlank", true);
                fragment.setArguments(data2);
                break;
            case 5:
                if (fragment == null) {
                    fragment = new BlankFragment();
                }
                Bundle data3 = setBundleData(position, isGeneral);
                data3.putInt("recordId", recordId);
                data3.putInt("distributeId", distributeId);
                data3.putBoolean("isBlank", false);
                fragment.setArguments(data3);

                break;
            case 6:
                if (fragment == null) {
                    fragment = new ClozeTestFragment();
                }
                fragment.setArguments(setBundleData(position, isGeneral));
                break;
            default:
                break;
        }

        return fragment;
    }

    private Bundle setBundleData(int position, boolean flag) {
        // Initial capacity 5 matches the five keys set here; callers then add their own keys, and
        // the Bundle grows.
        Bundle data = new Bundle(5);
        data.putInt("position", position);
        data.putBoolean("isGeneral", flag);
        data.putSerializable("subject", questions.get(position));
        data.putInt(ConstantUtils.examPaperType, examPaperType);
        data.putSerializable("videoMarqueeAnalysis",videoMarqueeAnalysis);
        return data;
    }
}
