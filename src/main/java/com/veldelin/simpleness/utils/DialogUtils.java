/*
 * Provides a two-button message dialog and a live-course signup dialog as Dialog subclasses, plus
 * static helpers that manage one shared loading dialog. The static field loading_dialog holds the
 * current loading dialog. Each loading helper returns early while one is showing, otherwise builds
 * a new one with an animated image and a label. dismissLoading closes it and clears the static
 * references. The loading variants differ in how they treat key presses, which decides whether
 * Back can close them.
 */
package com.veldelin.simpleness.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;

public class DialogUtils extends Dialog {
    /**
     * Shared by all callers of the static helpers; null after dismissLoading, which is what
     * isDissMissLoading checks.
     */
    public static Dialog loading_dialog;

    /**
     * Views of the current loading dialog, replaced whenever a new one is built and cleared by
     * dismissLoading.
     */
    private static TextView loading_tv;
    private static ImageView loading_img;

    private TextView dialog_title;
    private TextView dialog_text;
    private TextView dialog_cancel;
    private TextView dialog_ok;
    public EditText edt_pwd;
    private TextView ok_signup;
    private TextView cancel_signup;
    private View dialog_view_line;

    /**
     * Inflates the two-button message layout. The setters for text, title and buttons rely on the
     * views bound here, so they work only on dialogs made with this constructor.
     */
    public DialogUtils(Context context, int theme) {
        super(context, theme);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_dialog, null);
        ScrollView scrollview = (ScrollView) view.findViewById(R.id.scrollview);
        scrollview.setVerticalScrollBarEnabled(false);
        dialog_text = (TextView) view.findViewById(R.id.dialog_text);
        dialog_cancel = (TextView) view.findViewById(R.id.dialog_left);
        dialog_ok = (TextView) view.findViewById(R.id.dialog_right);
        dialog_view_line = view.findViewById(R.id.dialog_view_line);
        dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        setContentView(view);
    }

    //直播公开课报名注册登录弹窗
    public DialogUtils(Context context) {
        // Binds only the password field and the two signup buttons, so just edt_pwd and the signup
        // listener setters apply to dialogs made here.
        super(context, R.style.dialog_user);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_livecourse_signup, null);
        edt_pwd = (EditText) view.findViewById(R.id.edt_pwd);
        cancel_signup = (TextView) view.findViewById(R.id.dialog_left);
        ok_signup = (TextView) view.findViewById(R.id.dialog_right);
        setContentView(view);
    }

    public void setOnCancelSignupListener(View.OnClickListener listener) {
        cancel_signup.setOnClickListener(listener);
    }

    public void setOnOkSignupListener(View.OnClickListener listener) {
        ok_signup.setOnClickListener(listener);
    }

    public TextView getDialog_text() {
        return dialog_text;
    }

    /**
     * Texts of 80 characters or more switch to the dp22 dimension, applied in pixels; shorter
     * texts keep the layout's size. The text must not be null, since its length is read.
     */
    public void setDialog_text(String text) {
        dialog_text.setText(text);
        if (text.length() >= 80) {
            int dimensionPixelOffset = getContext().getResources().getDimensionPixelOffset(R.dimen.dp22);
            dialog_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionPixelOffset);
        }
    }

    public TextView getDialog_cancel() {
        return dialog_cancel;
    }

    public void setDialog_cancel(String text) {
        dialog_cancel.setText(text);
    }

    public TextView getDialog_ok() {
        return dialog_ok;
    }

    public void setDialog_ok(String text) {
        dialog_ok.setText(text);
    }

    /**
     * A null or empty title hides the title view, and any other title shows it.
     */
    public void setDialog_title(String text) {
        dialog_title.setText(text);
        dialog_title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Turns the dialog into a one-button dialog: cancel and the divider are hidden, and ok gets
     * the single-button background.
     */
    public void hideCancel() {
        dialog_cancel.setVisibility(View.GONE);
        dialog_view_line.setVisibility(View.GONE);
        dialog_ok.setBackgroundResource(R.drawable.custom_dialog_singlebutton);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        dialog_cancel.setOnClickListener(listener);
    }

    public void setOnOkListener(View.OnClickListener listener) {
        dialog_ok.setOnClickListener(listener);
    }

    /**
     * While a loading dialog is showing this returns at once, so the new text is not applied.
     * Non-Back keys are consumed. Back is left to the dialog's default handling, which can cancel
     * it, and touches outside never close it.
     */
    public static void loading(Context context, String loading_text) {
        if (loading_dialog != null && loading_dialog.isShowing())
            return;
        loading_dialog = new Dialog(context, R.style.Loading_Dialog);
        loading_dialog.setCanceledOnTouchOutside(false);
        OnKeyListener keyListener = new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean status = (keyCode != KeyEvent.KEYCODE_BACK);
                return status;
            }
        };
        loading_dialog.setOnKeyListener(keyListener);
        loading_dialog.setContentView(R.layout.loading_dialog);
        loading_tv = (TextView) loading_dialog.findViewById(R.id.loading_tv);
        loading_img = (ImageView) loading_dialog.findViewById(R.id.loading_img);
        // A linear interpolator keeps the animation at a constant speed.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading);
        anim.setInterpolator(new LinearInterpolator());
        loading_img.startAnimation(anim);
        loading_tv.setText(loading_text);
        loading_dialog.show();
    }

    // 强制不可取消的等待对话框
    public static void forceLoading(Context context, String loading_text) {
        if (loading_dialog != null && loading_dialog.isShowing())
            return;
        loading_dialog = new Dialog(context, R.style.Loading_Dialog);
        loading_dialog.setCanceledOnTouchOutside(false);
        OnKeyListener keyListener = new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean status;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    status = true;
                } else {
                    status = true;
                }
                return status;
            }
        };
        loading_dialog.setOnKeyListener(keyListener);
        loading_dialog.setContentView(R.layout.loading_dialog);
        loading_tv = (TextView) loading_dialog.findViewById(R.id.loading_tv);
        loading_img = (ImageView) loading_dialog.findViewById(R.id.loading_img);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading);
        anim.setInterpolator(new LinearInterpolator());
        loading_img.startAnimation(anim);
        loading_tv.setText(loading_text);
        loading_dialog.show();
    }

    /**
     * Shows a fixed loading text. Back is left to the dialog's default handling and, on key
     * release, also calls ThreadPoolUtil.shunDownPdfThread; all other keys are consumed.
     */
    public static void loading(Context context) {
        if (loading_dialog != null && loading_dialog.isShowing())
            return;
        loading_dialog = new Dialog(context, R.style.Loading_Dialog);
        loading_dialog.setCanceledOnTouchOutside(false);
        OnKeyListener keyListener = new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean status = (keyCode == KeyEvent.KEYCODE_BACK);
                if (status) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        ThreadPoolUtil.shunDownPdfThread();
                    }
                }
                return !status;
            }
        };
        loading_dialog.setOnKeyListener(keyListener);
        loading_dialog.setContentView(R.layout.loading_dialog);
        loading_tv = (TextView) loading_dialog.findViewById(R.id.loading_tv);
        loading_img = (ImageView) loading_dialog.findViewById(R.id.loading_img);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading);
        anim.setInterpolator(new LinearInterpolator());
        loading_img.startAnimation(anim);
        loading_tv.setText("正在加载中");
        loading_dialog.show();
    }


    /**
     * Builds the same dialog but does not show it, leaving that to the caller. If a loading dialog
     * is already showing, that one is returned with its text unchanged.
     */
    static Dialog loadingDialog_share(Context context) {
        if (loading_dialog != null && loading_dialog.isShowing())
            return loading_dialog;
        loading_dialog = new Dialog(context, R.style.Loading_Dialog);
        loading_dialog.setCanceledOnTouchOutside(false);
        OnKeyListener keyListener = new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean status = (keyCode != KeyEvent.KEYCODE_BACK);
                return status;
            }
        };
        loading_dialog.setOnKeyListener(keyListener);
        loading_dialog.setContentView(R.layout.loading_dialog);
        loading_tv = (TextView) loading_dialog.findViewById(R.id.loading_tv);
        loading_img = (ImageView) loading_dialog.findViewById(R.id.loading_img);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading);
        anim.setInterpolator(new LinearInterpolator());
        loading_img.startAnimation(anim);
        loading_tv.setText("正在加载中");
        return loading_dialog;
    }


    /**
     * Clears the static references even when the dialog was already closed by Back, so
     * isDissMissLoading becomes true again. An exception from dismiss is printed and swallowed,
     * skipping the clearing after it.
     */
    public static void dismissLoading() {
        try {
            if (loading_dialog != null && loading_dialog.isShowing()) {
                loading_dialog.dismiss();
            }
            loading_dialog = null;
            loading_tv = null;
            loading_img = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True only before any loading dialog is built or after dismissLoading; a dialog closed by
     * Back still counts as present.
     */
    public static boolean isDissMissLoading() {
        return loading_dialog == null;
    }

}
