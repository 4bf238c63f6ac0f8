/*
 * Feeds a RecyclerView with a list of paper records followed by one trailing row. While hasFooter
 * is true the trailing row is a loading footer. Otherwise it is an end-of-list row: the caller's
 * recommendation view if one was set, or an inflated completed layout. getItemCount,
 * getItemViewType and onCreateViewHolder agree on this layout: every index below the list size is
 * a data row and the last index is the trailer. Callers change the shared list or toggle the
 * footer and must then notify the adapter themselves, because none of the setters do.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.MyCourse_PaperInfo;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class PaperCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * View type codes from getItemViewType; TYPE_FOOTER and TYPE_COMPLETED are both given only to
     * the single last position.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_COMPLETED = 2;
    /**
     * Held by reference, not copied, so changes the caller makes to the same list show up on the
     * next bind.
     */
    private ArrayList<MyCourse_PaperInfo.paperInfo> paperInfos;
    private View recommendView;//推荐界面的view
    /**
     * Chooses which trailing row is shown; it starts as the loading footer.
     */
    private boolean hasFooter=true;

    public PaperCourseAdapter(Context context, ArrayList<MyCourse_PaperInfo.paperInfo> paperInfos) {
        this.context = context;
        this.paperInfos = paperInfos;
    }

    /**
     * Only stores the flag; the trailing row takes its new type only after the adapter is notified
     * and that position is rebound.
     */
    public void showFooter(boolean showFooter){
        hasFooter=showFooter;
    }

    /**
     * One externally owned view, wrapped as the completed row instead of inflating a fresh layout.
     */
    public void setRecommendView(View recommendView) {
        this.recommendView=recommendView;
    }


    @Override
    public int getItemCount() {
        // Adds one slot for the trailer, but only when there is data: an empty list gives 0 items
        // and no footer, while 3 papers give 4 items.
        return paperInfos.size() == 0 ? 0 : paperInfos.size() + 1;
    }

    @Override
    public int getItemViewType(int i) {
        // The last index (count - 1) is always the trailer; with 3 papers, positions 0-2 are items
        // and position 3 is footer or completed.
        if ((i + 1) == getItemCount()) {
            //最后一条数据以后，加载最后一条数据
            if(hasFooter==true){
                return TYPE_FOOTER;
            }else{
                return TYPE_COMPLETED;
            }
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_paper_course, viewGroup, false);
            return new ItemViewHolder(view);
        }else if(type == TYPE_FOOTER){
            View view = LayoutInflater.from(context).inflate(R.layout.item_foot, viewGroup, false);
            return new FootViewHolder(view);
        }else if(type == TYPE_COMPLETED){
            // Without a recommendation view, the completed layout reuses FootViewHolder because it
            // binds no data.
            if(recommendView != null){
                return new RecommendViewHolder(recommendView);
            }else{
                View view = LayoutInflater.from(context).inflate(R.layout.item_completed, viewGroup, false);
                return new FootViewHolder(view);
            }

        }
        // Reached only for a type code outside the three constants, which getItemViewType does not
        // return.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ItemViewHolder) {

            ItemViewHolder holder = (ItemViewHolder) viewHolder;

            // The default course image serves as both placeholder and error image, so a recycled
            // row shows it while loading instead of the previous row's picture.
            Glide.with(context).load(paperInfos.get(i).getPictureUrl()).dontAnimate().error(R.drawable.img_default_load_course).placeholder(R.drawable.img_default_load_course).into(holder.img);

            // Reset to visible on every bind because the default branch below hides it and the
            // holder may be reused.
            holder.paper_type.setVisibility(View.VISIBLE);
            // A switch on a String: the record type picks the badge and whether progress text is
            // shown; a null record type throws here.
            switch (paperInfos.get(i).getRecordType()){
                case "exam":
                    holder.paper_type.setBackgroundResource(R.drawable.examination_paper);
                    // Only the exact status "unsubmit" counts as not answered; any other value,
                    // including null, shows the answered label.
                    if("unsubmit".equals(paperInfos.get(i).getExamStatus())){
                        holder.progress.setText("未答题");
                    }else{
                        holder.progress.setText("已答题");
                    }
                    holder.progress.setVisibility(View.VISIBLE);
                    break;

                case "practice":
                    holder.paper_type.setBackgroundResource(R.drawable.exercise_roll);
                    holder.progress.setVisibility(View.GONE);
                    break;

                case "questionBank": //题库
                    holder.paper_type.setBackgroundResource(R.drawable.questions);
                    holder.progress.setText("完成进度"+paperInfos.get(i).getFinishRate());
                    holder.progress.setVisibility(View.VISIBLE);
                    break;

                default:
                    holder.paper_type.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.GONE);
                    break;
            }

            holder.title.setText(paperInfos.get(i).getTitle());
            holder.source.setText("来源："+paperInfos.get(i).getFrom());
            holder.provider_txt.setText("提供方：" + paperInfos.get(i).getOrgCompanyName());

            // The divider is hidden on the last data row, which sits just above the trailer.
            if(i == paperInfos.size() - 1){
                holder.item_line.setVisibility(View.GONE);//隐藏分割线
            }else{
                holder.item_line.setVisibility(View.VISIBLE);
            }

            //设置点击事件:item
            if (onItemClickListener != null) {
                // The listener is attached only if one was registered before this bind; rows bound
                // earlier get it only when rebound.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Position is read at click time rather than taken from i, so it stays
                        // correct after items move without a rebind.
                        int position = viewHolder.getLayoutPosition();
                        onItemClickListener.onItemClick(viewHolder.itemView, position);
                    }
                });
            }
        }else if(viewHolder instanceof RecommendViewHolder){
            RecommendViewHolder holder=(RecommendViewHolder)viewHolder;
            // Each bind makes the recommendation text visible and moves focus to it.
            if(recommendView!=null){
                holder.comment_basetext.setVisibility(View.VISIBLE);
                holder.comment_basetext.setFocusableInTouchMode(true);
                holder.comment_basetext.requestFocus();

            }

        }

    }


    static class ItemViewHolder extends RecyclerView.ViewHolder {

         RoundedImageView img;
         ImageView  paper_type;
         TextView title,progress,source,provider_txt;
         View item_line;

        ItemViewHolder(View view) {
            super(view);

            img = (RoundedImageView) view.findViewById(R.id.img);
            paper_type = (ImageView) view.findViewById(R.id.paper_type);
            title = (TextView) view.findViewById(R.id.title);
            progress = (TextView) view.findViewById(R.id.progress);
            source = (TextView) view.findViewById(R.id.source);
            provider_txt = (TextView) view.findViewById(R.id.provider_txt);
            item_line = view.findViewById(R.id.item_line);

        }
    }

    static class FootViewHolder extends RecyclerView.ViewHolder {

        FootViewHolder(View view) {
            super(view);
        }
    }

    static class RecommendViewHolder extends RecyclerView.ViewHolder{
        TextView comment_basetext;
        RecommendViewHolder(View view){
            super(view);
            // The recommendation view must contain this id; if it does not, findViewById returns
            // null and the bind above fails.
            comment_basetext=(TextView) view.findViewById(R.id.comment_fragment_basetext);
        }
    }

    private OnItemClickListener onItemClickListener;

    /**
     * Must be set before rows are bound for their clicks to be wired.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
