/*
 * Lists test papers in a RecyclerView, with an optional load-more footer after the last paper.
 * isHasFooter decides whether getItemCount adds the footer slot, and getItemViewType marks that
 * slot as the footer. onCreateViewHolder inflates the footer and keeps it in mFooterView, so
 * addFooterView can later reset its progress and text. Normal rows show a cover image, the name
 * behind an inline tag image, the question count and the price or a free label, and pass clicks to
 * a registered listener.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.TestPaperList;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.MyImageSpan;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class TestPaperListAdapter extends RecyclerView.Adapter {

    public static final int TYPE_FOOTER = 1;  //底部
    public static final int TYPE_NORMAL = 2;  //普通布局
    private LayoutInflater inflater;
    private ArrayList<TestPaperList> datas;
    private Context context;
    /**
     * Set when the footer row is first created and kept after removeFooter, so a later
     * addFooterView reuses it.
     */
    private View mFooterView;
    private boolean isHasFooter;
    private OnItemClickLitener onItemClickLitener;

    public TestPaperListAdapter(Context context, ArrayList<TestPaperList> datas) {
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setData(ArrayList<TestPaperList> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public View getFooterView() {
        return mFooterView;
    }

    /**
     * If the footer view already exists, this resets it to idle (progress hidden, text restored)
     * and turns the footer back on if it was removed.
     * Otherwise it turns the footer on and rebinds, so onCreateViewHolder inflates it.
     */
    public void addFooterView() {
        if (mFooterView != null) {
            if (!isHasFooter) {
                isHasFooter = true;
                notifyDataSetChanged();
            }
            if (mFooterView.findViewById(R.id.pull_to_refresh_progress) != null) {
                mFooterView.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.GONE);
            }
            if (mFooterView.findViewById(R.id.txt_more) != null) {
                ((TextView) mFooterView.findViewById(R.id.txt_more)).setText("加载更多");
            }
        } else {
            isHasFooter = true;
            notifyDataSetChanged();
        }
    }

    public void removeFooter() {
        // Only drops the footer slot from the count; mFooterView stays set.
        isHasFooter = false;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 最后一个item设置为footerView
        if (isHasFooter && viewType == TYPE_FOOTER) {
            mFooterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loadmore, parent, false);
            return new ViewHolder(mFooterView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_paper, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The footer position falls through here unbound, since it has no paper data.
        if (getItemViewType(position) == TYPE_NORMAL) {
            if (holder instanceof ViewHolder) {
                Glide.with(context).load(datas.get(position).photoUrl).dontAnimate().error(R.drawable.img_default_load_course).placeholder(R.drawable.img_default_load_course).into(((ViewHolder) holder).img);
                MyImageSpan imageSpan = new MyImageSpan(context, R.drawable.test_paper_tag);
                // The image span covers the range 0 to 1, so the tag image is drawn in place of
                // the leading T, followed by a space and the name.
                SpannableString spannableString = new SpannableString("T " + datas.get(position).name);
                spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((ViewHolder) holder).title.setText(spannableString);
                ((ViewHolder) holder).count.setText(datas.get(position).questionCount + "题");
                // A non-zero price is formatted by UIUtils.formatTwoDecimal and shows the money
                // icon; a zero price shows a free label and hides the icon. Both branches set both
                // views because holders are reused.
                if (datas.get(position).price != 0) {
                    ((ViewHolder) holder).money.setText(UIUtils.formatTwoDecimal(datas.get(position).price));
                    ((ViewHolder) holder).img_money.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolder) holder).money.setText("免费");
                    ((ViewHolder) holder).img_money.setVisibility(View.GONE);
                }

                // The listener is attached only if one was registered before this bind. It reports
                // the position fixed at bind time, not the holder's current adapter position.
                if (onItemClickLitener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClickLitener.onItemClick(v, position);
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 even with the footer on; otherwise the footer adds one
        // slot. Example: 5 papers with the footer give 6 items.
        return datas == null || datas.size() == 0 ? 0 : isHasFooter ? datas.size() + 1 : datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 papers and the footer, position 5 is the footer and positions 0 to 4 are papers.
        if (position == getItemCount() - 1 && isHasFooter) {  //最后一个，应该加载Footer
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView title;
        TextView count;
        TextView money;
        ImageView img_money;
        View item_line;

        public ViewHolder(View itemView) {
            super(itemView);
            // Footer rows have none of these views, so the lookups are skipped for them.
            if (itemView == mFooterView) {
                return;
            }
            img = (ImageView) itemView.findViewById(R.id.img);
            title = (TextView) itemView.findViewById(org.xwalk.core.R.id.title);
            count = (TextView) itemView.findViewById(R.id.count);
            money = (TextView) itemView.findViewById(R.id.money);
            img_money = (ImageView) itemView.findViewById(R.id.img_money);
            item_line = itemView.findViewById(R.id.item_line);
        }
    }

    public interface OnItemClickLitener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.onItemClickLitener = mOnItemClickLitener;
    }

}
