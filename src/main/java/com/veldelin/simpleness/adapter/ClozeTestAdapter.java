/*
 * Shows the options of one cloze blank as list rows, labelled from the letters array rather than
 * from the options themselves. Rows are coloured much like a choice list, but from a single
 * selected index. getView reuses rows through ViewHolder and takes the analysis flag from this
 * page's AppContext record, or from the global flag when there is none. In analysis mode it
 * compares each option's rank, turned into a string, with the correct ranks.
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
import com.veldelin.simpleness.entity.Option;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.view.HtmlTextView;

import java.util.List;

public class ClozeTestAdapter extends BaseAdapter {
    private LayoutInflater mlInflater;
    private List<Option> data;
    private Context context;
    /**
     * Index of the picked option, set from outside. It starts at 0, so the first option shows as
     * picked until it is changed.
     */
    public int selectItem;
    /**
     * Row labels by position; it needs at least as many entries as data, or getView throws for the
     * later rows.
     */
    private String[] letters;

    public ClozeTestAdapter(Context context, List<Option> data, String[] letters, String answer, int pagerPosition) {
        this.context = context;
        appContext = (AppContext) context.getApplicationContext();
        this.data = data;
        this.letters = letters;
        // Correct ranks, produced from answer by StringUtils.convertStrToArray with a comma
        // separator.
        objectAnswer = StringUtils.convertStrToArray(answer, ",", -1);
        mlInflater = LayoutInflater.from(context);
        this.pagerPosition = pagerPosition;
    }

    private String[] objectAnswer;
    private AppContext appContext;
    private int pagerPosition;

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Recycled rows keep their holder in the view's tag, so each branch below resets the text
        // colour and badge to avoid carrying over the previous option's style.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mlInflater.inflate(R.layout.exercise_choice_list_option, null);
            viewHolder.txt_option = convertView.findViewById(R.id.txt_option);
            viewHolder.rel_option = convertView.findViewById(R.id.rel_option);
            viewHolder.webview_option_content = convertView.findViewById(R.id.webview_option_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.txt_option.setText(letters[position]);
        String content = data.get(position).getContent();
        viewHolder.webview_option_content.setHtmlFromString(content);
        boolean isShowAnalysis;
        if (appContext.answerQuestion.get(pagerPosition + "") != null) {
            isShowAnalysis = appContext.answerQuestion.get(pagerPosition + "").isShowAnalysis;
        } else {
            isShowAnalysis = appContext.isShowAnalysis;
        }
        if (isShowAnalysis) {
            viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
            boolean isRight = false;
            for (String rank : objectAnswer) {
                // The rank is turned into a string before comparing, so a rank of 2 matches the
                // entry "2" in objectAnswer.
                if (rank.equals(data.get(position).getRank()+"")) {
                    isRight = true;
                    break;
                }
            }
            // A right option at selectItem gets the right badge, and a right option elsewhere gets
            // the wrong badge. A wrong option at selectItem gets the wrong badge, and any other
            // option looks unselected.
            if (isRight) {
                if (selectItem == position) {
                    viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
                    viewHolder.txt_option.setBackgroundResource(R.drawable.bg_right_exercise_list_option);
                } else {
                    viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
                    viewHolder.txt_option.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
                }
            } else {
                if (selectItem == position) {
                    viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
                    viewHolder.txt_option.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
                } else {
                    viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.font_other_color));
                    viewHolder.txt_option.setBackgroundResource(R.drawable.bg_unselect_exercise_list_option);
                }
            }
        } else {
            // Outside analysis only the option at selectItem is highlighted, including its row
            // background.
            if (selectItem == position) {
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

    class ViewHolder {
        TextView txt_option;
        HtmlTextView webview_option_content;
        RelativeLayout rel_option;
    }
}
