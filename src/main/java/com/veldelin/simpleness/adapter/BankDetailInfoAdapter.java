/*
 * Lets the user choose how many questions to take from each question type of a bank, with one
 * SeekBar per type. The chosen count is stored straight into each ListEntity through
 * setChooseCount, and getData hands the same list back to the caller. The adapter also turns the
 * activity's mBtn_Begin on or off as the counts move between zero and nonzero. mBound remembers
 * which entities have already received the default count of up to 10.
 */
package com.veldelin.simpleness.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.BankDetailActivity;
import com.veldelin.simpleness.entity.BankDetailBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class BankDetailInfoAdapter extends BaseAdapter {
    private ArrayList<BankDetailBean.QuestionInfoEntity.ListEntity> mList;
    private BankDetailActivity mActivity;
    /**
     * Compares entities by identity, not equals(), so two equal but distinct entity objects each
     * get their own default on first bind.
     */
    private final Set<BankDetailBean.QuestionInfoEntity.ListEntity> mBound =
            Collections.newSetFromMap(new IdentityHashMap<BankDetailBean.QuestionInfoEntity.ListEntity, Boolean>());

    public BankDetailInfoAdapter(BankDetailActivity mActivity,ArrayList<BankDetailBean.QuestionInfoEntity.ListEntity> mList){
        this.mList=mList;
        this.mActivity=mActivity;
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_select, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.mQuestionType = (TextView) convertView.findViewById(R.id.bank_type);
            mViewHolder.mLimit = (TextView) convertView.findViewById(R.id.bank_limit);
            mViewHolder.mSeekBar = (SeekBar) convertView.findViewById(R.id.bank_seekbar);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        BankDetailBean.QuestionInfoEntity.ListEntity mEntity = mList.get(position);
        int mTotalNum = mEntity.getTotalCount();
        mViewHolder.mQuestionType.setText(position+1 + "." + mEntity.getName());
        if (mTotalNum <= 10) {
            mViewHolder.mLimit.setText(mTotalNum + "/" + mTotalNum + "道");
        } else {
            mViewHolder.mLimit.setText(10 + "/" + mTotalNum + "道");
        }
        // Removes the old listener before setMax and setProgress. Otherwise the listener left on a
        // recycled row, tied to its previous position, would fire and write this row's progress
        // into the wrong entity.
        mViewHolder.mSeekBar.setOnSeekBarChangeListener(null);
        // Lists of three types or fewer allow up to 100 per type, and longer lists allow up to 50.
        // For example, a type with 75 questions in a list of 5 gets a maximum of 50.
        if (mList.size() <= 3) {
            mViewHolder.mSeekBar.setMax(getSeekBarMax(mTotalNum, 100));
        } else {
            mViewHolder.mSeekBar.setMax(getSeekBarMax(mTotalNum, 50));
        }
        // The first bind of an item sets chooseCount to min(total, 10); later binds restore the
        // chosen count.
        if (mBound.add(mEntity)) {
            // Sets the default to min(total, 10), so 4 questions give 4 and 30 give 10.
            mEntity.setChooseCount(getSeekBarProgress(mTotalNum, 10));
        }
        // Setting the progress after setMax lets the SeekBar clamp any stored count to the current
        // maximum. The label reads getProgress so it shows the clamped value, and it replaces the
        // text set above.
        mViewHolder.mSeekBar.setProgress(mEntity.getChooseCount());
        mViewHolder.mLimit.setText(mViewHolder.mSeekBar.getProgress() + "/" + mTotalNum + "道");
        mViewHolder.mSeekBar.setOnSeekBarChangeListener(new MySeekBarChange(mViewHolder, mTotalNum,position));

        return convertView;
    }

    private class MySeekBarChange implements SeekBar.OnSeekBarChangeListener{
        private ViewHolder holder;
        private int totalCount;
        private int position;

        public MySeekBarChange(ViewHolder holder,int totalCount,int position){
            this.holder=holder;
            this.totalCount=totalCount;
            this.position=position;
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            holder.mLimit.setText(progress + "/" + totalCount + "道");
            // Writes through position into the shared list, which is what keeps the choice when
            // the row is recycled and bound again.
            mList.get(position).setChooseCount(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //如果做了改动
            if(0!= seekBar.getProgress()){
                enabledButton();
            }else{//如果seekBar变为0 判断当前是否没有改动过
                boolean changed=false;//当前没有改变
                for (int i=0;i<mList.size();i++){
                    if(0!=mList.get(i).getChooseCount()){
                        changed=true;
                        break;
                    }
                }
                //如果没改变 则按钮置灰
                if(!changed){
                    unEnabledButton();
                }
            }
        }
    }
    /**
     * Both button helpers change the button only when its state differs, so repeated calls do
     * nothing.
     */
    public void unEnabledButton(){
        if(mActivity.mBtn_Begin.isEnabled()){
            mActivity.mBtn_Begin.setEnabled(false);
            mActivity.mBtn_Begin.setBackgroundResource(R.color.unclick_color);
        }
    }
    public void enabledButton(){
        if(!mActivity.mBtn_Begin.isEnabled()){
            mActivity.mBtn_Begin.setEnabled(true);
            mActivity.mBtn_Begin.setBackgroundResource(R.color.blue);
        }
    }
    static class ViewHolder {
        TextView mQuestionType;
        TextView mLimit;
        SeekBar mSeekBar;
    }

    public ArrayList<BankDetailBean.QuestionInfoEntity.ListEntity> getData(){
        return this.mList;
    }
    /**
     * Both helpers return the smaller of the two arguments.
     */
    private int getSeekBarMax(int mTotalNum, int max) {
        if (mTotalNum >= max) {
            return max;
        }
        return mTotalNum;
    }

    private int getSeekBarProgress(int mTotalNum, int i) {
        if (mTotalNum >= i) {
            return i;
        }
        return mTotalNum;
    }
}
