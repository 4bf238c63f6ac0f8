/*
 * Shows the options of a choice question as list rows, colouring each one from the selection state
 * and, in analysis mode, from the correct answer. The constructor turns the answer string into
 * objectAnswer. getView reuses rows through ViewHolder and takes the analysis flag from this
 * page's AppContext record, or from the global flag when there is none. Outside analysis the
 * highlight follows selectAllItem, which other code fills; in analysis it follows each entity's
 * isSelected field instead.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.ChoiceEntity;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.view.HtmlTextView;

import java.util.ArrayList;
import java.util.List;

public class ChoiceAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ChoiceEntity> data;
    private Context context;
    private String[] objectAnswer;
    /**
     * Options the user has picked. Membership uses ChoiceEntity equality, and getView reads this
     * list only outside analysis mode.
     */
    public List<ChoiceEntity> selectAllItem = new ArrayList<>();
    private AppContext appContext;
    private int pagerPosition;

    public ChoiceAdapter(Context context, List<ChoiceEntity> data, String answer, int pagerPosition) {
        this.context = context;
        appContext = (AppContext) context.getApplicationContext();
        mInflater = LayoutInflater.from(context);
        this.data = data;
        // Correct ranks, produced from answer by StringUtils.convertStrToArray with a comma
        // separator and matched against each option's rank in analysis mode.
        objectAnswer = StringUtils.convertStrToArray(answer, ",", -1);
        this.pagerPosition = pagerPosition;
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Recycled rows keep their holder in the view's tag. For that reason each branch below
        // sets both the text colour and the badge background, or a row would keep the previous
        // option's style.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.exercise_choice_list_option, null);
            viewHolder.txt_option = convertView.findViewById(R.id.txt_option);
            viewHolder.rel_option = convertView.findViewById(R.id.rel_option);
            viewHolder.webview_option_content = convertView.findViewById(R.id.webview_option_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.txt_option.setText(data.get(position).option);
        viewHolder.webview_option_content.setHtmlFromString(data.get(position).optionContent);
        boolean isShowAnalysis;
        if (appContext.answerQuestion.get(pagerPosition + "") != null) {
            isShowAnalysis = appContext.answerQuestion.get(pagerPosition + "").isShowAnalysis;
        } else {
            isShowAnalysis = appContext.isShowAnalysis;
        }
        if (isShowAnalysis) {
            viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
            boolean isRight = false;
            // An option counts as right when its rank equals any of the correct ranks.
            for(String rank : objectAnswer){
                if(rank.equals(data.get(position).rank)){
                    isRight = true;
                    break;
                }
            }
            // Analysis colours: a right option that was picked gets the right badge, and a right
            // option that was missed gets the wrong badge. A wrong option that was picked gets the
            // wrong badge, and a wrong option that was not picked looks unselected.
            if(isRight){
                if (data.get(position).isSelected) {
                    viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
                    viewHolder.txt_option.setBackgroundResource(R.drawable.bg_right_exercise_list_option);
                }else {
                    viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
                    viewHolder.txt_option.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
                }
            }else {
                if (data.get(position).isSelected) {
                    viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
                    viewHolder.txt_option.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
                } else {
                    viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.font_other_color));
                    viewHolder.txt_option.setBackgroundResource(R.drawable.bg_unselect_exercise_list_option);
                    viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
                }
            }

        } else {
            // contains relies on ChoiceEntity equality, so selectAllItem must hold these same
            // entities or equal ones.
            if (selectAllItem.contains( data.get(position))) {
                viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
                viewHolder.txt_option.setBackgroundResource(R.drawable.bg_selected_exercise_list_option);
                viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.bg_list_option_color));
            } else {
                viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.font_other_color));
                viewHolder.txt_option.setBackgroundResource(R.drawable.bg_unselect_exercise_list_option);
                viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
            }
        }

        return convertView;
    }

    private class ViewHolder {
        TextView txt_option;
        HtmlTextView webview_option_content;
        RelativeLayout rel_option;
    }
}
