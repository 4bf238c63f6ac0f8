/*
 * Shows one level of a three-level test-paper category tree in a RecyclerView. The list is
 * untyped. setCategoryLevel states which entity it holds: TestPaperCategory at level 1,
 * TestPaperTwoCategory at 2, Category at 3. onBindViewHolder casts each item to that type to read
 * its name and child flag. Clicks go to a registered listener with the row position.
 */
package com.veldelin.simpleness.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.entity.TestPaperCategory;
import com.veldelin.simpleness.entity.TestPaperTwoCategory;

import java.util.ArrayList;

public class TestPaperCategoryAdapter extends RecyclerView.Adapter<TestPaperCategoryAdapter.ClassifyHolder> {

    /**
     * Every element must be of the type that matches categoryLevel; otherwise the cast in
     * onBindViewHolder throws ClassCastException.
     */
    private ArrayList categoryBean = new ArrayList();
    private int categoryLevel = 1;      //默认1， 查找第一层分类
    private int selectItem = -1;
    private TestPaperCategoryAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * Leaves categoryLevel as it is. Set the level first, because this call rebinds at once with
     * whatever level is current.
     */
    public void setData(ArrayList categoryBean) {
        this.categoryBean = categoryBean;
        notifyDataSetChanged();
    }

    @Override
    public TestPaperCategoryAdapter.ClassifyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_paper_category, parent, false);
        return new TestPaperCategoryAdapter.ClassifyHolder(view);
    }

    @Override
    public void onBindViewHolder(TestPaperCategoryAdapter.ClassifyHolder holder, int position) {
        String showName = "";
        boolean hasChild = false;
        // A level outside 1 to 3 binds an empty name, and the tag stays hidden because hasChild
        // stays false.
        switch (categoryLevel) {
            case 1:
                TestPaperCategory mCategory = (TestPaperCategory) categoryBean.get(position);
                showName = mCategory.getShowName();
                hasChild = mCategory.isHasChild();
                break;
            case 2:
                TestPaperTwoCategory mTwoCategory = (TestPaperTwoCategory) categoryBean.get(position);
                showName = mTwoCategory.getShowName();
                hasChild = mTwoCategory.isHasChild();
                break;
            case 3:
                Category mThreeCategory = (Category) categoryBean.get(position);
                showName = mThreeCategory.showName;
                hasChild = mThreeCategory.hasChild;
                break;
        }

        //设置标记
        if (3 == categoryLevel) {
            // Level 3 rows never show the tag; at levels 1 and 2 it shows only when the item
            // reports children.
            holder.img_tag.setVisibility(View.GONE);
        } else if (hasChild) {
            holder.img_tag.setVisibility(View.VISIBLE);
        } else {
            holder.img_tag.setVisibility(View.GONE);
        }

        //根据类型设置不同文本名称
        holder.mTextView.setText(showName);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return categoryBean != null ? categoryBean.size() : 0;
    }

    class ClassifyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTextView;
        ImageView img_tag;

        ClassifyHolder(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.txt_name);
            img_tag = (ImageView) view.findViewById(R.id.img_tag);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition is -1 (NO_POSITION) while the row has no current position,
                // and that is passed on unchanged.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setSelectItem(int pos) {
        selectItem = pos;
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(TestPaperCategoryAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Does not rebind by itself; visible rows pick up the new level at the next notify, such as
     * the one setData makes.
     */
    public void setCategoryLevel(int categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    public int getCategoryLevel() {
        return categoryLevel;
    }
}
