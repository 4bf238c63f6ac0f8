/*
 * Adapts a list of system-message entities into RecyclerView rows, each showing a formatted time,
 * the event text, an unread red dot and, for some event types, a check layout. onCreateViewHolder
 * inflates the row and ViewHolder caches its four child views. onBindViewHolder fills them from
 * the entity at that index and, when listeners were set beforehand, wires click and long-click
 * handlers. Long presses report the raw screen coordinates of the last touch, which a touch
 * listener records in fields shared by all rows.
 */
package com.veldelin.simpleness.communication;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.TimeUtils;

import java.util.List;

public class SystemMessageAdapter extends RecyclerView.Adapter<SystemMessageAdapter.ViewHolder> {
    private AppContext appContext;
    /**
     * Backing list held by reference rather than copied; rows read it by index and getItemCount
     * returns its size.
     */
    private List<SystemMessage.SystemMessageEntity> datas;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    public SystemMessageAdapter(AppContext appContext, List<SystemMessage.SystemMessageEntity> datas) {
        this.appContext = appContext;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row to parent itself.
        View view = LayoutInflater.from(appContext).inflate(R.layout.layout_systemmessage, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * 记录长按点击的坐标
     */
    private int longClickX, longClickY;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {
        holder.time.setText(TimeUtils.getDetailTime(datas.get(i).getTime()));
        holder.content.setText(datas.get(i).getEventInfo());
        if (datas.get(i).isUsed()) {
            holder.redPoint.setVisibility(View.GONE);
        } else {
            holder.redPoint.setVisibility(View.VISIBLE);
        }
        // Decides whether the check layout shows: the two remind types show it, systemMessage
        // shows it only for three child types, and unknown types leave its visibility as the
        // recycled view had it.
        switch (datas.get(i).getEventType()) {
            case "openClassRemind"://老师开课提醒
                holder.layout_check.setVisibility(View.VISIBLE);
                break;
            case "schoolTimeRemind"://学习提醒
                holder.layout_check.setVisibility(View.VISIBLE);
                break;
            case "systemMessage"://系统消息
                if (datas.get(i).getChildEventType().equals("awardActivity")
                        || datas.get(i).getChildEventType().equals("courseShare")
                        || datas.get(i).getChildEventType().equals("memberCheck")) {
                    holder.layout_check.setVisibility(View.VISIBLE);
                } else {
                    holder.layout_check.setVisibility(View.GONE);
                }
                break;
            default:
                holder.redPoint.setVisibility(View.VISIBLE);
                break;
        }
        // Runs after the switch, so the red dot finally depends only on isUsed, whatever the
        // switch set: a used message hides it, an unread one shows it.
        if (datas.get(i).isUsed()) {
            holder.redPoint.setVisibility(View.GONE);
        } else {
            holder.redPoint.setVisibility(View.VISIBLE);
        }
        // Listeners are attached at bind time, so setOnItemClickListener must be called before
        // rows are bound for them to get a click handler.
        if(null !=onItemClickListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time instead of the bound index i,
                    // which can be stale after items move.
                    int position = holder.getLayoutPosition();
                    onItemClickListener.OnItemClick(position);
                }
            });
        }

        if(null !=onItemLongClickListener) {
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Raw coordinates are relative to the screen; every touch event on any row
                    // overwrites the shared fields, so a long press reports the last touch event
                    // before it fired.
                    longClickX = (int) event.getRawX();
                    longClickY = (int) event.getRawY();
                    // Returning false leaves the event unconsumed so the view still detects long
                    // presses and clicks.
                    return false;
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    onItemLongClickListener.onItemLongClickListener(v, position, longClickX, longClickY);
                    // Consuming the long press keeps a normal click from also firing when the
                    // finger lifts; the listener's own boolean result is ignored.
                    return true;
                }
            });
        }
    }

    /**
     * 长按监听
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClickListener(View view, int position, int x, int y);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the row's child views once per inflated layout so binding avoids repeated
     * findViewById lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView time;
        private TextView content;
        private TextView redPoint;
        private RelativeLayout  layout_check;
        public ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            content = (TextView) itemView.findViewById(R.id.content);
            redPoint = (TextView) itemView.findViewById(R.id.redPoint);
            layout_check = (RelativeLayout) itemView.findViewById(R.id.layout_check);
        }
    }

}
