/*
 * Binds a list of first-layer comments into a RecyclerView on the course detail page, each row
 * showing an avatar loaded through Glide, the author's screen name, the post time, the content and
 * a divider line. getItemCount and getItemViewType both read the same list, and updateData swaps
 * that list and refreshes every row. onCreateViewHolder picks a layout from the view type, and
 * onBindViewHolder fills only ViewHolderNormal holders, so GoToCommentHolder gets no data bound.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.im.bean.FirstLayerComment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.im.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情页面  留言列表适配
 */
public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder.
     */
    public static final int NORMAL = 0;
    public static final int GOTO_COMMENT = 1;

    private Context context;
    /**
     * Backing list read by position on every bind; it may be null, in which case getItemCount
     * reports zero rows.
     */
    private ArrayList<FirstLayerComment> firstLayerComments;

    public CommentListAdapter(Context context, ArrayList<FirstLayerComment> firstLayerComments) {
        this.context = context;
        this.firstLayerComments = firstLayerComments;
    }


    /**
     * The argument must be an ArrayList at runtime, or the cast throws ClassCastException; a null
     * argument is accepted and makes the list empty.
     */
    public void updateData(List<FirstLayerComment> firstLayerComments) {
        this.firstLayerComments = (ArrayList<FirstLayerComment>) firstLayerComments;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NORMAL) {
            // Any view type other than NORMAL falls through to the go-to-comment layout below.
            View view = LayoutInflater.from(context).inflate(R.layout.course_detail_comment_item, null);
            return new ViewHolderNormal(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.course_detail_goto_comment, null);
        return new GoToCommentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderNormal) {
            ViewHolderNormal viewHolderNormal = (ViewHolderNormal) holder;
            // A null or empty photo URL skips loading; the else branch clears any pending Glide
            // request on the recycled ImageView before setting the default avatar, so an earlier
            // request for this view does not overwrite it.
            if (!TextUtils.isEmpty(firstLayerComments.get(position).getPhotoUrl()))
                Glide.with(context).load(firstLayerComments.get(position).getPhotoUrl()).placeholder(R.drawable.user).error(R.drawable.user).transform(new BitmapTransformation[]{new GlideRoundTransform(context, 35, firstLayerComments.get(position).getPhotoUrl())}).into(viewHolderNormal.comment_pic);
            else {
                Glide.clear(viewHolderNormal.comment_pic);
                viewHolderNormal.comment_pic.setImageResource(R.drawable.user);
            }

            viewHolderNormal.comment_content.setText(firstLayerComments.get(position).getContent());
            viewHolderNormal.comment_name.setText(firstLayerComments.get(position).getOnlineQAUserScreenName());
            viewHolderNormal.comment_time.setText(firstLayerComments.get(position).getPostTime());
            // The divider is hidden only at position 1 and shown at every other position; both
            // branches are needed because a recycled holder keeps the visibility set by its
            // previous row.
            if (position == 1) {
                viewHolderNormal.comment_line.setVisibility(View.INVISIBLE);
            } else {
                viewHolderNormal.comment_line.setVisibility(View.VISIBLE);
            }
            return;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A list with items yields NORMAL for every position; GOTO_COMMENT is returned only when
        // the count is zero.
        if (getItemCount() != 0) {
            return NORMAL;
        }
        return GOTO_COMMENT;
    }

    @Override
    public int getItemCount() {
        return firstLayerComments == null ? 0 : firstLayerComments.size();
    }

    /**
     * 正常的item
     */
    static class ViewHolderNormal extends RecyclerView.ViewHolder {
        /**
         * Child views are looked up once in the constructor, so binding avoids repeated
         * findViewById calls.
         */
        ImageView comment_pic;
        TextView comment_name;
        TextView comment_time;
        TextView comment_content;
        View comment_line;

        public ViewHolderNormal(View itemView) {
            super(itemView);
            this.comment_pic = (ImageView) itemView.findViewById(R.id.comment_pic);
            this.comment_name = (TextView) itemView.findViewById(R.id.comment_name);
            this.comment_time = (TextView) itemView.findViewById(R.id.comment_time);
            this.comment_content = (TextView) itemView.findViewById(R.id.comment_content);
            this.comment_line = itemView.findViewById(R.id.comment_line);
        }
    }

    /**
     * 前往评论的item
     */
    static class GoToCommentHolder extends RecyclerView.ViewHolder {
        Button goto_comment;

        public GoToCommentHolder(View itemView) {
            super(itemView);
            this.goto_comment = (Button) itemView.findViewById(R.id.goto_comment);
        }
    }
}
