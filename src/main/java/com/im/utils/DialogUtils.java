/*
 * Provides two kinds of dialog. An instance is a two-button prompt built from the custom_dialog
 * layout; callers fill in its message and its left and right buttons through the setters and click
 * listeners before showing it. The static part manages one shared loading dialog with an animated
 * image and a caption. loading and forceLoading create and show that dialog unless one is already
 * showing, and dismissLoading closes it and clears the shared reference.
 */
package com.im.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;

public class DialogUtils extends Dialog {

    private Context mContext;
    private View contentView;
    private TextView dialog_text, dialog_cancel, dialog_ok;
    private View dialog_view_line;

    public DialogUtils(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // The layout is inflated with a null parent and then passed to setContentView, so its
        // views are looked up on contentView directly.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog, null);
        dialog_text = (TextView) contentView.findViewById(R.id.dialog_text);
        dialog_cancel = (TextView) contentView.findViewById(R.id.dialog_left);
        dialog_ok = (TextView) contentView.findViewById(R.id.dialog_right);
        dialog_view_line = contentView.findViewById(R.id.dialog_view_line);
        this.setContentView(contentView);
    }


    public TextView getDialog_text() {
        return dialog_text;
    }

    public void setDialog_text(String dialog_text) {
        this.dialog_text.setText(dialog_text);
    }

    public TextView getDialog_cancel() {
        return dialog_cancel;
    }

    public void setDialog_cancel(String dialog_cancel) {
        this.dialog_cancel.setText(dialog_cancel);
    }

    public TextView getDialog_ok() {
        return dialog_ok;
    }

    public void setDialog_ok(String dialog_ok) {
        this.dialog_ok.setText(dialog_ok);
    }

    /**
     * Hides the left button together with the divider line, so only the right button remains.
     */
    public void hideCancel() {
        dialog_cancel.setVisibility(View.GONE);
        dialog_view_line.setVisibility(View.GONE);
    }

    /**
     * Only sets a click listener on the left button; the dialog does not close on its own, so the
     * listener must call dismiss if the dialog should close.
     */
    public void setOnCancelListener(View.OnClickListener cancelListener) {
        this.dialog_cancel.setOnClickListener(cancelListener);

    }

    public void setOnOkListener(View.OnClickListener okListener) {
        this.dialog_ok.setOnClickListener(okListener);
    }



    /*--------------------------------------loading*/

    private static ImageView loading_img;
    /**
     * These static views and the dialog hold the most recent loading dialog. Every loading variant
     * overwrites them, so only one loading dialog is tracked at a time.
     */
    private static TextView loading_tv;
    public static Dialog loading_dialog;

    /**
     * 显示dialog
     *
     * @param context
     */
    public static void loading(final Context context, String text) {
        // A dialog that is already showing is kept as is, so a second call neither replaces it nor
        // changes its text. A dialog that exists but is no longer showing, for example after the
        // back key, is replaced.
        if (loading_dialog != null && loading_dialog.isShowing()) {
            return;
        }
        loading_dialog = new Dialog(context, R.style.Loading_Dialog);
        loading_dialog.setCanceledOnTouchOutside(false);
        loading_dialog.setOnKeyListener(new OnKeyListener() {// 用于控制返回键
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning false for back lets the dialog handle the key itself, which cancels it
                // as a normal Dialog does. Every other key is consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        loading_dialog.setContentView(R.layout.loading_dialog);
        loading_tv = (TextView) loading_dialog
                .findViewById(R.id.loading_tv);
        loading_img = (ImageView) loading_dialog
                .findViewById(R.id.loading_img);
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.loading);
        // Setting a linear interpolator replaces whatever interpolator the animation resource
        // sets, so the animation runs at a steady speed.
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        loading_img.startAnimation(animation);
        loading_tv.setText(text);

        loading_dialog.show();
    }

    /**
     * 显示dialog强制加载
     *
     * @param context
     */
    public static void forceLoading(final Context context, String text) {
        if (loading_dialog != null && loading_dialog.isShowing()) {
            return;
        }
        loading_dialog = new Dialog(context, R.style.Loading_Dialog);
        loading_dialog.setCanceledOnTouchOutside(false);
        loading_dialog.setOnKeyListener(new OnKeyListener() {// 用于控制返回键
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Both branches consume the key, so neither back nor any other key closes this
                // dialog. It closes only through dismissLoading or through code holding
                // loading_dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return true;
                }
            }
        });
        loading_dialog.setContentView(R.layout.loading_dialog);
        loading_tv = (TextView) loading_dialog
                .findViewById(R.id.loading_tv);
        loading_img = (ImageView) loading_dialog
                .findViewById(R.id.loading_img);
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        loading_img.startAnimation(animation);
        loading_tv.setText(text);

        loading_dialog.show();
    }

    /**
     * 显示dialog
     *
     * @param context
     */
    public static void loading(final Context context) {
        if (loading_dialog != null && loading_dialog.isShowing()) {
            return;
        }
        loading_dialog = new Dialog(context, R.style.Loading_Dialog);
        loading_dialog.setCanceledOnTouchOutside(false);
        loading_dialog.setOnKeyListener(new OnKeyListener() {// 用于控制返回键
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        loading_dialog.setContentView(R.layout.loading_dialog);
        loading_tv = (TextView) loading_dialog
                .findViewById(R.id.loading_tv);
        loading_img = (ImageView) loading_dialog
                .findViewById(R.id.loading_img);
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        loading_img.startAnimation(animation);
        // Same steps as the text variant, but with a fixed caption.
        loading_tv.setText("正在加载中");

        loading_dialog.show();
    }

    /**
     * 关闭dialog
     */
    public static void dismissLoading() {
        // Dismisses only a showing dialog but always clears the reference, so calling it when
        // nothing is loading just leaves the reference null.
        if (loading_dialog != null && loading_dialog.isShowing()) {
            loading_dialog.dismiss();
        }
        loading_dialog = null;
    }
    /**
     * Returns true only before any loading call or after dismissLoading. A dialog closed with the
     * back key stays referenced, so this returns false until dismissLoading runs.
     */
    public static boolean isDissMissLoading() {
        return loading_dialog == null;
    }
}
