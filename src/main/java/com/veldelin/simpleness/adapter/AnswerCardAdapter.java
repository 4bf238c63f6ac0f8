/*
 * Builds an answer card for an ExamPaper, with one row per entry of its big-question list. Each
 * row shows a numbered heading and a grid of that section's subjects. On every bind, the row
 * creates a fresh AnswerCardGridViewAdapter and passes it the paper, the paper's full subject list
 * and all of this adapter's flags. The two boolean flags, the paper type and distributeId are kept
 * only to be handed on, and that grid adapter is what acts on them.
 */
package com.veldelin.simpleness.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.entity.BigQuestions;
import com.im.bean.ExamPaper;

public class AnswerCardAdapter extends BaseAdapter {
    private LayoutInflater mlInflater;
    private Activity activity;
    private Context context;
    private ExamPaper examPaper;
    private boolean isfromAnswerResult;
    private boolean isCorrect;
    private int examPaperType;
    private int distributeId;

    public AnswerCardAdapter(Activity activity, Context context, ExamPaper examPaper, boolean isfromAnswerResult, boolean isCorrect, int examPaperType, int distributeId) {
        this.context = context;
        this.activity = activity;
        this.examPaper = examPaper;
        this.mlInflater = LayoutInflater.from(context);
        this.isfromAnswerResult = isfromAnswerResult;
        this.isCorrect = isCorrect;
        this.examPaperType = examPaperType;
        this.distributeId = distributeId;
    }

    @Override
    public int getCount() {
        return examPaper.getBigQuestionList().size();
    }

    @Override
    public Object getItem(int position) {
        return examPaper.getBigQuestionList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            // Inflates with a null parent, so the root's layout params from the XML are not
            // applied.
            convertView = mlInflater.inflate(R.layout.listview_item_answer_card, null);
            mViewHolder.textview_number = (TextView) convertView.findViewById(R.id.textview_number);
            mViewHolder.gridView = (GridView) convertView.findViewById(R.id.listview_item_gridview);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        BigQuestions bigQuestions = examPaper.getBigQuestionList().get(position);
        // This heading is always replaced by the branch below, which writes either the same text
        // or the type name.
        mViewHolder.textview_number.setText(position + 1 + "." + bigQuestions.getName() + "（总分：" + bigQuestions.getTotalScore() + "分)");
        String questionType = bigQuestions.getType();
        String type = "";
        // Maps the section's type code to a Chinese question-type name. An unknown code leaves
        // type empty, which makes the heading just "1." for the first row. A null code throws
        // NullPointerException, because that is what a switch on a null String does.
        switch (questionType) {
            case "1":
                type = "单选题";
                break;
            case "2":
                type = "多选题";
                break;
            case "3":
                type = "是非题";
                break;
            case "4":
                type = "填空题";
                break;
            case "5":
                type = "问答题";
                break;
            case "6":
                type = "完形填空题";
                break;
            case "7":
                type = "综合题";
                break;
            default:
                break;
        }
        // Type 3 papers show only the number and type name, with no section name or score. For
        // example, position 0 with code "2" shows "1.多选题". Any other type shows the name and total
        // score, such as "1.Reading（总分：20分)".
        if (examPaperType == 3) {
            mViewHolder.textview_number.setText(position + 1 + "." + type);
        } else {
            mViewHolder.textview_number.setText(position + 1 + "." + bigQuestions.getName() + "（总分：" + bigQuestions.getTotalScore() + "分)");
        }
        // A new grid adapter is built on every bind, so a recycled row always shows the subjects
        // of its current section.
        AnswerCardGridViewAdapter mAdapter = new AnswerCardGridViewAdapter(activity, context, examPaper.getBigQuestionList().get(position), examPaper.getSubjectList(), examPaper, isfromAnswerResult, isCorrect, examPaperType, distributeId);
        mViewHolder.gridView.setAdapter(mAdapter);
        return convertView;
    }

    class ViewHolder {
        TextView textview_number;
        GridView gridView;
    }

}
