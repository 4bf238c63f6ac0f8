/*
 * Shows one row per rating item with its description, a star bar and the hint text for the chosen
 * star count, and keeps each item's chosen stars in the public itemJson map keyed by item id.
 * Binding reads the bar's value from itemJson, and the bar's change listener writes each new
 * choice back. A caller can therefore read itemJson after the user rates to get a score for every
 * row that has been bound.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.Rating;
import com.veldelin.simpleness.view.RatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EvaluateRatingAdapter extends RecyclerView.Adapter<EvaluateRatingAdapter.ViewHolder> {

    /**
     * Rows index this list directly by adapter position, so its order must match what the
     * RecyclerView was last told.
     */
    private ArrayList<Rating.itemInfo> ratingList;
    private Context context;
    public Map<Integer, Integer> itemJson;

    /**
     * itemJson maps each item id to its chosen star count. Binding a row writes 5 for it unless it
     * already has an entry, so an item that was shown but never touched still has an entry.
     */
    public EvaluateRatingAdapter(Context context, ArrayList<Rating.itemInfo> ratingList) {
        this.context = context;
        this.ratingList = ratingList;
        itemJson = new HashMap<Integer, Integer>();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (getItemCount() > 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_evaluate_rating,null);
            return new ViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (getItemCount() > 0) {
            holder.rating_description.setText(ratingList.get(position).getDescription());
            holder.evaluate_score.setmClickable(true);
            // Each bind shows the item's recorded star count, or 5 stars if none is recorded yet.
            Integer stored = itemJson.get(ratingList.get(position).getId());
            int score = stored == null ? 5 : stored;
            holder.evaluate_score.setStar(score);
            // The hint is looked up in the item's star texts by star count, e.g. a score of 3
            // shows getStarInfo().get(3).
            holder.rating_content.setText(ratingList.get(position).getStarInfo().get(score));
            // Because the lookup above reads this same map, rebinding a row that scrolled back
            // keeps the user's chosen stars instead of resetting to 5.
            itemJson.put(ratingList.get(position).getId(), score);
            // A new listener replaces the previous one on every bind, so a recycled holder reports
            // changes against the item it now shows.
            holder.evaluate_score.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChange(int graded) {
                    // For an item without star texts, a change neither updates the hint nor
                    // records the new score.
                    if(ratingList.get(position).getStarInfo() != null) {
                        holder.rating_content.setText(ratingList.get(position).getStarInfo().get(graded));
                        itemJson.put(ratingList.get(position).getId(), graded);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return ratingList == null ? 0 : ratingList.size();
    }

    /**
     * Caches the three views of one inflated item_evaluate_rating row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        TextView rating_description; // 标题
        RatingBar evaluate_score;     // 评分
        TextView rating_content;        // 评分提示内容

        public ViewHolder (View view){
            super(view);
            rating_description = view.findViewById(R.id.rating_description);
            evaluate_score = view.findViewById(R.id.evaluate_score);
            rating_content = view.findViewById(R.id.rating_content);
        }
    }
}
