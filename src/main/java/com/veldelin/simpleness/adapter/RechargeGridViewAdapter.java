/*
 * Drives a grid of recharge amounts: one cell per entry of datas showing "￥ " and the amount, plus
 * one extra last cell holding an EditText for a custom amount. Every cell reports through
 * OnGridViewClickListener.click(amount, position). Fixed cells report when clicked; the custom
 * cell reports on click, on each focus change and on every text change. The adapter only draws the
 * selection, so the caller must pass the chosen position to refreshView, which stores
 * checkedPosition and redraws the cells as checked or unchecked.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.UIUtils;

/**
 * 充值金额grid adapter*
 */
public class RechargeGridViewAdapter extends BaseAdapter {
    private Context context;
    private AppContext appContext;
    private LayoutInflater mInflater;
    /**
     * Starts at 0, so the first fixed amount is drawn as selected until refreshView is called.
     */
    private int checkedPosition = 0;
    private int[] datas;
    public RechargeGridViewAdapter(Context context, AppContext appContext, int[] datas) {
        this.datas = datas;
        this.context = context;
        this.appContext = appContext;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One more than the number of amounts. For example, datas {10, 50, 100} gives four cells:
        // positions 0 to 2 hold the amounts and position 3 holds the custom input.
        return datas.length + 1;
    }

    @Override
    public Integer getItem(int index) {
        return datas[index];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_recharge_money, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder finalViewHolder = holder;

        // Both cell kinds share one layout, so each branch shows one part and hides the other.
        // Without both calls, a recycled cell could show a fixed amount and the input together.
        if (position == datas.length) {
            finalViewHolder.edt_layout.setVisibility(View.VISIBLE);
            finalViewHolder.item_parent.setVisibility(View.GONE);
        } else {
            finalViewHolder.item_parent.setVisibility(View.VISIBLE);
            finalViewHolder.edt_layout.setVisibility(View.GONE);
            finalViewHolder.recharge_money.setText("￥ " + datas[position]);
        }

        finalViewHolder.item_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.requestFocus();
                UIUtils.hideSoftInput(appContext, finalViewHolder.item_parent);
                if (onGridViewClickListener != null) {
                    // datas[position] is reached only from fixed cells, because item_parent is
                    // GONE in the custom cell.
                    onGridViewClickListener.click(datas[position], position);
                }
            }
        });

        finalViewHolder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showSoftInput(appContext);
                // An empty field counts as 0, and the LengthFilter of 3 keeps the parsed value at
                // most 999.
                int amount = TextUtils.isEmpty(finalViewHolder.editText.getText().toString()) ? 0 : Integer.parseInt(finalViewHolder.editText.getText().toString());
                if (onGridViewClickListener != null) {
                    onGridViewClickListener.click(amount, position);
                }
            }
        });

        finalViewHolder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //光标移到文本末尾
                finalViewHolder.editText.setSelection(finalViewHolder.editText.getText().toString().length());

                if (hasFocus) {
                    finalViewHolder.editText.requestFocus();
                    finalViewHolder.editText.setCursorVisible(true);
                    UIUtils.showSoftInput(appContext);
                } else {
                    finalViewHolder.editText.setCursorVisible(false);
                    UIUtils.hideSoftInput(appContext, finalViewHolder.editText);
                }

                // The amount is reported both when the field gains focus and when it loses it, so
                // the listener hears the current input whenever the custom cell is entered or
                // left.
                int amount = TextUtils.isEmpty(finalViewHolder.editText.getText().toString()) ? 0 : Integer.parseInt(finalViewHolder.editText.getText().toString());
                if (onGridViewClickListener != null) {
                    onGridViewClickListener.click(amount, position);
                }

            }
        });

        // Recycled views keep their EditText, so the previous watcher is removed before a new one
        // is added. Otherwise watchers would pile up, and old ones would keep reporting with the
        // position they were created for.
        if (finalViewHolder.textWatcher != null) {
            finalViewHolder.editText.removeTextChangedListener(finalViewHolder.textWatcher);
        }
        finalViewHolder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int amount = 0;
                if (s != null && s.length() != 0) {
                    // A lone "0" is cleared, so a leading zero typed first is dropped. For
                    // example, "0" reports 0 and leaves the field empty, while "25" reports 25.
                    if (s.toString().length() == 1 && s.toString().equals("0")) {
                        s.clear();
                    }
                    amount = Integer.parseInt(TextUtils.isEmpty(s.toString()) ? "0" : s.toString());
                }
                if (onGridViewClickListener != null) {
                    onGridViewClickListener.click(amount, position);
                }
            }
        };
        finalViewHolder.editText.addTextChangedListener(finalViewHolder.textWatcher);

        // The checked cell gets the checked background: on the EditText for the custom cell, or on
        // item_parent plus the check mark for a fixed cell. Every other cell gets the unchecked
        // background, which also resets recycled cells.
        if (position == checkedPosition) {
            if (position == datas.length) {
                finalViewHolder.editText.setBackground(context.getResources().getDrawable(R.drawable.recharge_money_checked));
            } else {
                finalViewHolder.item_parent.setBackground(context.getResources().getDrawable(R.drawable.recharge_money_checked));
                finalViewHolder.check_tag.setVisibility(View.VISIBLE);
            }
        } else {
            if (position == datas.length) {
                finalViewHolder.editText.setBackground(context.getResources().getDrawable(R.drawable.recharge_money_uncheck));
            } else {
                finalViewHolder.item_parent.setBackground(context.getResources().getDrawable(R.drawable.recharge_money_uncheck));
                finalViewHolder.check_tag.setVisibility(View.GONE);
            }
        }


        return convertView;
    }

    public void refreshView(int checkedPosition) {
        // notifyDataSetChanged makes the grid call getView again for the visible cells, which
        // redraws the backgrounds for the new selection.
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public RelativeLayout item_parent;
        public ImageView check_tag;
        public TextView recharge_money;
        public LinearLayout edt_layout;
        public EditText editText;
        public TextWatcher textWatcher;

        public ViewHolder(View rootView) {
            item_parent = rootView.findViewById(R.id.item_parent);
            check_tag = rootView.findViewById(R.id.check_tag);
            recharge_money = rootView.findViewById(R.id.recharge_money);
            edt_layout = rootView.findViewById(R.id.edt_layout);
            editText = rootView.findViewById(R.id.editText);
            //限制EditText最多输入3位
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        }
    }

    public class EditTextHolder {
        public EditText editText;

        public EditTextHolder(View rootView) {
            editText = rootView.findViewById(R.id.editText);
            //限制EditText最多输入3位
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        }
    }

    /**
     * Public and unset by default; every report is skipped while it is null.
     */
    public OnGridViewClickListener onGridViewClickListener;

    public void setOnGridViewClickListener(OnGridViewClickListener onGridViewClickListener) {
        this.onGridViewClickListener = onGridViewClickListener;
    }

    public interface OnGridViewClickListener {
        /**
         * For a fixed cell, amount is its datas value. For the custom cell, amount is the parsed
         * input, or 0 when the field is empty. position is the cell index, which equals
         * datas.length for the custom cell.
         */
        void click(int amount, int position);
    }

}
