/*
 * Lists first-level categories in a popup, each row showing the name indented by four spaces and,
 * for entries with children, an image when showAllF is on. The row at first_list_postion is drawn
 * as selected. The caller moves the selection with setFirstListPostion, which does not notify, so
 * the new selection appears once the adapter is refreshed.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.Category;

import java.util.ArrayList;

public class FirstFCategoryAdapter extends BaseAdapter {	
	
	private LayoutInflater mInflater;
	private Context mContext ;
    private ArrayList<Category> list;
    /**
     * Position of the highlighted row; it starts at 0, so the first row is selected by default.
     */
    private int first_list_postion = 0;
    private boolean showAllF;

    public FirstFCategoryAdapter(Context context , ArrayList<Category> allFirstFenleis,boolean showAllF) {
    	this.list = allFirstFenleis;
    	this.mContext = context ;
    	mInflater = LayoutInflater.from(context);  
    	this.showAllF = showAllF;
    }
    
    public void setFirstListPostion(int position){
    	this.first_list_postion = position ;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder hodler ;
        if (convertView == null) {  
        	convertView = mInflater.inflate(R.layout.first_level_popwindow_item, null);
        	hodler = new ViewHolder(convertView);
        	convertView.setTag(hodler);   
		}else{
			hodler = (ViewHolder)convertView.getTag() ;
		}
       
        String name = list.get(position).categoryName;
        hodler.course_name.setText("    "+name);
        
        // Position 0 hides the image first; if that entry has children and showAllF is true, the
        // next step shows it again.
        if(position == 0){
        	hodler.imageView.setVisibility(View.GONE);
        }
        
        if(list.get(position).hasChild){
	        if(showAllF){
	        	hodler.imageView.setVisibility(View.VISIBLE);
	        }
        }else{
        	hodler.imageView.setVisibility(View.GONE);
        }
        
        // The selected row turns theme blue and shows the check mark only for an entry without
        // children, so selecting a category with children colours it with no check. Every other
        // row gets the content colour and no check.
        if(position == first_list_postion){
        	hodler.course_name.setTextColor(mContext.getResources().getColor(R.color.theme_blue));
	        	if(list.get(position).hasChild){
	        		hodler.image_checked.setVisibility(View.GONE);
	        	}else{
	        		hodler.image_checked.setVisibility(View.VISIBLE);
	        	}
        }else{
        	hodler.course_name.setTextColor(mContext.getResources().getColor(R.color.font_content_color));
        	hodler.image_checked.setVisibility(View.GONE);
        }
        
        return convertView;
    }

	private class ViewHolder {
        TextView course_name ; 
        ImageView imageView ;
        ImageView image_checked ;
        
        ViewHolder(View convertView){ 
        	course_name = (TextView)convertView.findViewById(R.id.tv_fenlei);
        	imageView = (ImageView)convertView.findViewById(R.id.image);
        	image_checked = (ImageView)convertView.findViewById(R.id.image_checked);
        }
    }
}
