/*
 * Lists exercise papers, each row showing the paper name and a cover picture loaded with Glide. A
 * "see analysis" label is shown or hidden according to the mode passed in as type. Rows are reused
 * through a holder kept in the view's tag, and each bind sets the title and picture for the new
 * position.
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
import com.veldelin.simpleness.entity.ExercisesName;
import com.bumptech.glide.Glide;

import java.util.List;

public class ExerciseAdapter extends BaseAdapter {

    private Context context;
    private List<ExercisesName> listData;
    private LayoutInflater mInflater;
    /**
     * Mode 1 hides the analysis label on every row, and mode 2 shows it except for papers whose
     * examStatus is "unsubmit". Any other value leaves the label's visibility untouched.
     */
    private int type;

    public ExerciseAdapter(Context context, List<ExercisesName> listData, int type) {
        this.context = context;
        this.listData = listData;
        this.mInflater = LayoutInflater.from(context);
        this.type = type;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = mInflater.inflate(R.layout.exercise_list_item, parent, false);
            hodler.txt_exercise_title = (TextView) convertView.findViewById(R.id.txt_exercise_title);
            hodler.txt_see_analysis = (TextView) convertView.findViewById(R.id.txt_see_analysis);
            hodler.img_picture = (ImageView) convertView.findViewById(R.id.img_picture);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }

        hodler.txt_exercise_title.setText(listData.get(position).examPaperName);
        // The default course image is shown both while the picture loads and when loading fails,
        // so a reused row never keeps the previous row's cover.
        Glide.with(hodler.img_picture.getContext()).load(listData.get(position).pictureUrl).
                placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(hodler.img_picture);

        if (1 == type) {
            hodler.txt_see_analysis.setVisibility(View.GONE);
        } else if (2 == type) {
            // In mode 2 examStatus must be non-null, since equals is called on it.
            if (listData.get(position).examStatus.equals("unsubmit")) {
                hodler.txt_see_analysis.setVisibility(View.GONE);
            } else {
                hodler.txt_see_analysis.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    private class ViewHodler {
        TextView txt_exercise_title;
        TextView txt_see_analysis;
        ImageView img_picture;
    }
}
