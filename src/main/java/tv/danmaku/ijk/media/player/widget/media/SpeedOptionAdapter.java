/*
 * Supplies the rows of a list of playback-speed labels. Each row shows its label and takes its
 * highlight from the player view's current selected position. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package tv.danmaku.ijk.media.player.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.R;

public class SpeedOptionAdapter extends BaseAdapter {
    private Context mContext;
    private String[] speedArray;
    private IJKPlayerView ijkPlayerView;

    public SpeedOptionAdapter(Context mContext, String[] speedArray, IJKPlayerView ijkPlayerView) {
        this.mContext = mContext;
        this.speedArray = speedArray;
        this.ijkPlayerView=ijkPlayerView;
    }

    @Override
    public int getCount() {
        // A null array yields an empty list instead of an exception.
        return speedArray == null ? 0 : speedArray.length;
    }

    @Override
    public Object getItem(int position) {
        return speedArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Inflate only when there is no recycled view. The holder stored in the tag lets reused
        // rows skip the findViewById lookups.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.speed_list_item, null);
            mViewHolder.speed_txt = (TextView) convertView.findViewById(R.id.speed_txt);
            mViewHolder.divider_line_bottom = convertView.findViewById(R.id.divider_line_bottom);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the last row shows the bottom divider; with 4 labels, that is only position 3.
        // Setting it to GONE otherwise matters because a recycled view may still show it.
        if (speedArray.length - 1 <= position) {
            mViewHolder.divider_line_bottom.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.divider_line_bottom.setVisibility(View.GONE);
        }
        // The selected position is read from the player on each call, so the highlight changes
        // only when rows are redrawn.
        if (position==ijkPlayerView.getCurrentSelectedPosition()){
            mViewHolder.speed_txt.setText(speedArray[position]);
            mViewHolder.speed_txt.setTextColor(mContext.getResources().getColor(R.color.ijk_blue_4993fa));
            mViewHolder.speed_txt.setBackgroundColor(mContext.getResources().getColor(R.color.color000000));
        }else {
            mViewHolder.speed_txt.setText(speedArray[position]);
            mViewHolder.speed_txt.setTextColor(mContext.getResources().getColor(R.color.colorffffff));
            mViewHolder.speed_txt.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView speed_txt;
        public View divider_line_bottom;
    }
}
