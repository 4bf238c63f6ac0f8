/*
 * Binds the user's on-demand courses into a RecyclerView and adds one extra row after the data,
 * which is either a loading footer or a completed/recommendation view. getItemCount adds that row
 * only when data exists, and getItemViewType picks its type from hasFooter. onCreateViewHolder and
 * onBindViewHolder then build and fill holders by type. Each course row shows a cover, type badge,
 * title, progress, source, provider and an evaluate button. The button's listener, built by
 * evaluateListener, checks the network and then opens either the evaluation editor or a web page
 * of evaluations, while row clicks go to an optional OnItemClickListener.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.activity.ReleaseEvaluateActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.entity.MyCourse_DemandInfo;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class DemandCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<MyCourse_DemandInfo.demandInfo> demandInfos;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_COMPLETED = 2;
    /**
     * Chooses what the trailing row becomes: true shows the item_foot footer, false shows the
     * completed row or the recommend view.
     */
    private boolean hasFooter = true;
    private OnItemClickListener onItemClickListener;
    /**
     * Caller-supplied view used as the trailing row instead of item_completed when the list is
     * complete; when null, the completed layout is inflated.
     */
    private View recommendView;
    
    public DemandCourseAdapter(Context context, ArrayList<MyCourse_DemandInfo.demandInfo> demandInfos) {
        super();
        this.context = context;
        this.demandInfos = demandInfos;
    }

    /**
     * Only stores the flag and notifies nothing, so the trailing row changes type only after the
     * adapter is refreshed and that row is rebound.
     */
    public void showFooter(boolean haveFooter) {
    	hasFooter = haveFooter;
    }
    
    public void setRecommendView(View recommendView) {
        this.recommendView = recommendView;
    }
    
    //define interface
    public static interface OnItemClickListener {
        void onItemClick(View view , int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * An empty list gives zero rows, so no footer shows without data; otherwise one row is added,
     * e.g. 3 courses give 4 rows, positions 0 to 2 for courses and 3 for the trailing row.
     */
    @Override
    public int getItemCount() {
    	if(demandInfos.size() == 0){
    		return 0;
    	}else{
    		 return demandInfos.size()+1;
    	}
    }

    @Override
    public int getItemViewType(int position) {
        // position + 1 equals the count only for the last row, e.g. position 3 of 4; every earlier
        // position is a course.
        if(position + 1 == getItemCount()) {
        	if(hasFooter){
        		return TYPE_FOOTER;
        	}else{
        		return TYPE_COMPLETED;
        	}
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_demand_course,parent,false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
        	View view = LayoutInflater.from(context).inflate(R.layout.item_foot,parent,false);
        	return new FootViewHolder(view);
        } else if(viewType == TYPE_COMPLETED) {
        	// When a recommend view was set it is wrapped as it is instead of inflating a layout,
        	// so onBindViewHolder can reach its comment text view.
        	if(recommendView != null){
        		return new RecommendViewHolder(recommendView);
        	}else{
        		View view = LayoutInflater.from(context).inflate(R.layout.item_completed,parent,false);
        		return new FootViewHolder(view);
        	}
    	}
        // Reached only for a viewType other than the three constants, which getItemViewType never
        // returns.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ItemViewHolder) {
        	ItemViewHolder Viewholder = (ItemViewHolder)holder;
        	Glide.with(context).load(demandInfos.get(position).getCoursePhotoURL()).dontAnimate().error(R.drawable.img_default_load_course).placeholder(R.drawable.img_default_load_course).into(Viewholder.img);
        	// Reset to VISIBLE before the switch because holders are recycled and a previous row
        	// may have left the badge GONE; unknown course types hide it again.
        	Viewholder.course_type.setVisibility(View.VISIBLE);
        	switch (demandInfos.get(position).getCourseType()) {
            case "course":
                Viewholder.course_type.setBackgroundResource(R.drawable.online_curriculum);
                break;
            case "package":
                Viewholder.course_type.setBackgroundResource(R.drawable.network_class);
                break;
            case "presell_package":
                Viewholder.course_type.setBackgroundResource(R.drawable.presale_class);
                break;
            default:
                Viewholder.course_type.setVisibility(View.GONE);
                break;
            }
        	Viewholder.title.setText(demandInfos.get(position).getCourseTitle());
        	
        	// Progress is shown only when it is non-empty and not the literal text null; otherwise
        	// the label is hidden.
        	if(!TextUtils.isEmpty(demandInfos.get(position).getStuProgress())
        			&&!"null".equals(demandInfos.get(position).getStuProgress())){
        		String hasstudy = demandInfos.get(position).getStuProgress();
        		Viewholder.has_study.setVisibility(View.VISIBLE);
        		Viewholder.has_study.setText(hasstudy);
        	}else{
        		Viewholder.has_study.setVisibility(View.GONE);
        	}
        	
        	Viewholder.source.setText("来源："+demandInfos.get(position).getFrom());
        	
        	Viewholder.provider_txt.setText("提供方："+demandInfos.get(position).getOrgCompanyName());
        	
        	// Reset to visible for the same recycling reason as the badge; the status switch below
        	// hides it for any status other than 1, 2 or 3, while the click listener is still
        	// attached.
        	Viewholder.btn_evaluate.setVisibility(View.VISIBLE);
        	Viewholder.btn_evaluate.setOnClickListener(evaluateListener(demandInfos.get(position).getEvaluationStatus(),position));
        	
        	switch (demandInfos.get(position).getEvaluationStatus()) {
            case 1:
            	Viewholder.btn_evaluate.setText("评价");
                break;
            case 2:
            	Viewholder.btn_evaluate.setText("追加评价");
                break;
            case 3:
            	Viewholder.btn_evaluate.setText("查看评价");
                break;
            default:
            	Viewholder.btn_evaluate.setVisibility(View.GONE);
                break;
            }
        	
        	// The divider under a row is hidden only for the last course, e.g. position 2 of 3
        	// courses, since the trailing row follows it.
        	if(position == demandInfos.size()-1){
        		Viewholder.item_line.setVisibility(View.GONE);
        	}else{
        		Viewholder.item_line.setVisibility(View.VISIBLE);
        	}
        	
        	// The listener is attached only if one is registered at bind time, so rows bound
        	// earlier get it only when rebound.
        	if(onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time rather than the bound position, so it
                        // follows the holder if rows have moved since binding.
                        int pos = holder.getLayoutPosition();
                        onItemClickListener.onItemClick(holder.itemView,pos);
                    }
                });
            }
        } else if (holder instanceof RecommendViewHolder) {
            RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
            // Gives the recommend view's comment text field focus in touch mode each time the
            // trailing row is bound.
            if (recommendView != null) {
                viewHolder.comment_basetext.setVisibility(View.VISIBLE);
                viewHolder.comment_basetext.setFocusableInTouchMode(true);
                viewHolder.comment_basetext.requestFocus();
            }
        }
    }
    
    /**
     * Captures the row's evaluation status and position at bind time. On click it stops with a
     * toast when the network is unavailable. Status 1 or 2 opens ReleaseEvaluateActivity with the
     * course's photo, title, content count, length, provider, type, organisation id and course id.
     * Status 3 opens WebActivity at the evaluation list URL with the course id appended, and any
     * other status does nothing.
     */
    private View.OnClickListener evaluateListener(final int evaluationStatus,final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!UIUtils.isNetworkAvailable()){
    				ToastUtils.makeText(context,"网络异常，请检查网络设置",Toast.LENGTH_SHORT);
    				return;
    			}
				
				switch (evaluationStatus) {
	            case 1: //评价
	            case 2: //追加评价
	            	Intent intent = new Intent(context, ReleaseEvaluateActivity.class);
	    			intent.putExtra("evaluationStatus", evaluationStatus);
	    			intent.putExtra("largeCoursePhoto",demandInfos.get(position).getCoursePhotoURL());
	    			intent.putExtra("courseTitle",demandInfos.get(position).getCourseTitle());
	    			intent.putExtra("courseContentCnt",demandInfos.get(position).getCourseContentCnt());
	    			intent.putExtra("courseLength",demandInfos.get(position).getCourseLength());
	    			intent.putExtra("orgCompanyName",demandInfos.get(position).getOrgCompanyName());
	    			intent.putExtra("courseType",demandInfos.get(position).getCourseType());
					intent.putExtra("orgId",demandInfos.get(position).getOrgId());
					intent.putExtra("courseId",demandInfos.get(position).getCourseId());
	    			// Needed so startActivity works when the stored context is not an Activity.
	    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			context.startActivity(intent);
	            	break;
	            case 3: //查看评价
	            	Intent intent1 = new Intent(context, WebActivity.class);
					intent1.putExtra("webUrl", UrlHelper.evaluationList+demandInfos.get(position).getCourseId());
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent1);
	            	break;
	            default:
	                break;
	            }
			}
		};
	}

    /**
     * Holds the course row's views, looked up once per inflated item_demand_course layout.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView img;
        ImageView course_type;
        TextView title,has_study,source,provider_txt;
        TextView btn_evaluate;
        View item_line;

        ItemViewHolder(View itemView) {
            super(itemView);
            img = (RoundedImageView) itemView.findViewById(R.id.img);
            course_type = (ImageView) itemView.findViewById(R.id.course_type);
            title = (TextView) itemView.findViewById(R.id.title);
            has_study = (TextView) itemView.findViewById(R.id.has_study);
            source = (TextView) itemView.findViewById(R.id.source);
            provider_txt = (TextView) itemView.findViewById(R.id.provider_txt);
            btn_evaluate = (TextView) itemView.findViewById(R.id.btn_evaluate);
            item_line = itemView.findViewById(R.id.item_line);
        }
    }

    /**
     * Plain holder for the loading footer and the inflated completed row, which need no binding.
     */
    static class FootViewHolder extends RecyclerView.ViewHolder {

        FootViewHolder(View itemView) {
            super(itemView);
        }
    }
    
    /**
     * Wraps the recommend view and keeps its comment text view for the focus request in
     * onBindViewHolder.
     */
    static class RecommendViewHolder extends RecyclerView.ViewHolder {
        TextView comment_basetext;
        RecommendViewHolder(View itemView) {
            super(itemView);
            comment_basetext = (TextView)itemView.findViewById(R.id.comment_fragment_basetext);
        }
    }
}
