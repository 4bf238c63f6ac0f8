/*
 * Shows three styled toast messages: a full-width top banner (makeText), a centred tip (makeTip)
 * and a centred message (showToast). On API 24 and above, each one routes to showSystemToast,
 * which builds one platform Toast per style on first use and afterwards only swaps its text and
 * duration before showing it. Below 24, each call builds a fresh ExToast with the layout,
 * animation and gravity for its style. The cached Toasts sit in static fields tied to the
 * application context. The style index passed in (0, 1 or 2) must match the layout whose text view
 * is looked up.
 */
package com.veldelin.simpleness.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.view.ExToast;

/**
 * Toast views are inflated with no parent, and this suppresses the lint warning about that.
 */
@SuppressLint("InflateParams")
public class ToastUtils {

    /**
     * Toast初始化
     */
    private static Toast mToast = null;
    /**
     * One cached Toast per style: mToast for tips (1), multiToast for style 2 and mErrorToast for
     * the top banner (0), each built on first use.
     */
    private static Toast multiToast = null;
    private static Toast mErrorToast;

    /**
     * 更换消息提醒的样式用这个
     */
    public static void makeText(Context context, String msg, int duration) {


        // From API 24 the shared system Toast is used; older versions build a new ExToast with its
        // own animation on every call.
        if(Build.VERSION.SDK_INT >=24){
            showSystemToast(0,context, msg, duration);
        }else{
            ExToast toast = ExToast.makeText(context, msg, duration);
            toast.setAnimations(R.style.top_anim_view);

            // The width equals the screen width in pixels, so the banner text spans the whole
            // screen.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    calcScreenSize(context).widthPixels,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            View view = LayoutInflater.from(context).inflate(
                    R.layout.public_toast, null);
            TextView tv = (TextView) view.findViewById(R.id.toast_text);
            tv.setLayoutParams(lp2);
            tv.setText(msg);
            toast.setView(view);
            // The banner is pinned to the top and shifted down by the dp88 dimension.
            toast.setGravity(Gravity.TOP, 0, context.getResources().getDimensionPixelSize(R.dimen.dp88));
            toast.show();
        }

    }

    /**
     * 获取屏幕尺寸
     *
     * @param context
     * @return
     */
    private static DisplayMetrics calcScreenSize(Context context) {
        // Reads the metrics through the application context, so the result does not depend on
        // which Context the caller passed.
        return context.getApplicationContext().getResources().getDisplayMetrics();
    }

    /**
     * toast消息
     */
    public static void makeTip(Context context, String msg, int duration, boolean cancel) {


        if(Build.VERSION.SDK_INT >=24){
            showSystemToast(1,context, msg, duration);
        }else{
            ExToast toast = ExToast.makeText(context, msg, duration);
            toast.setAnimations(R.style.center_anim_view);

            View view = LayoutInflater.from(context).inflate(
                    R.layout.public_in_toast, null);
            TextView tv = (TextView) view.findViewById(R.id.tip_msg);
            tv.setText(msg);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * toast消息
     */
    public static void makeTip(Context context, String msg, int duration) {


        makeTip(context, msg, duration, false);

    }
    
    public static void showToast(Context context, String msg, int duration) {

        if(Build.VERSION.SDK_INT >=24){
            showSystemToast(2,context, msg, duration);
        }else{
            ExToast toast = ExToast.makeText(context, msg, duration);
            toast.setAnimations(R.style.center_anim_view);

            View view = LayoutInflater.from(context).inflate(
                    R.layout.multi_speed_toast, null);
            TextView tv = (TextView) view.findViewById(R.id.tip_msg);
            tv.setText(msg);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }


    /**
     * 使用系统 {@link Toast} 显示，各类型复用同一个实例
     * @param mFlag 0：Error， 1：Tip，2：multi
     */
    private static void showSystemToast(int mFlag,Context context, String content, int duration) {
        // Null text shows nothing at all.
        if (content == null)
            return;
        // Using the application context keeps the static cached Toasts from holding a reference to
        // an Activity.
        context = context.getApplicationContext();

        try {
            LayoutInflater inflater = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));

            // Flags other than 0, 1 and 2 match no case and show nothing.
            switch (mFlag){

                case 0:

                    // Built only once; repeated calls reuse this Toast and its view instead of
                    // inflating new ones.
                    if (mErrorToast == null) {

                        // Layout params and gravity are set only on this first build, using the
                        // screen width at that moment.
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                                calcScreenSize(context).widthPixels,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        View toastView = inflater.inflate(
                                R.layout.public_toast, null);
                        TextView tv2 = (TextView) toastView.findViewById(R.id.toast_text);
                        tv2.setLayoutParams(lp2);

                        mErrorToast = new Toast(context);
                        mErrorToast.setGravity(Gravity.TOP, 0, context.getResources().getDimensionPixelSize(R.dimen.dp88));
                        mErrorToast.setView(toastView);
                    }
                    ((TextView) mErrorToast.getView().findViewById(R.id.toast_text)).setText(content);
                    mErrorToast.setDuration(duration);
                    mErrorToast.show();
                    break;
                case 1:


                    if (mToast == null) {

                        View lToastLayout = inflater.inflate(R.layout.public_in_toast, null);

                        mToast = new Toast(context);
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        mToast.setView(lToastLayout);
                    }

                    ((TextView) mToast.getView().findViewById(R.id.tip_msg)).setText(content);
                    mToast.setDuration(duration);
                    mToast.show();
                    break;
                case 2:

                    if (multiToast == null) {

                        View lToastLayout = inflater.inflate(R.layout.multi_speed_toast, null);

                        multiToast = new Toast(context);
                        multiToast.setGravity(Gravity.CENTER, 0, 0);
                        multiToast.setView(lToastLayout);
                    }

                    ((TextView) multiToast.getView().findViewById(R.id.tip_msg)).setText(content);
                    multiToast.setDuration(duration);
                    multiToast.show();
                    break;
            }


        } catch (Exception e) {
            // Any exception, such as a missing text view or a failed cast, falls back to a plain
            // system toast with the same text and duration.
            Toast.makeText(context, content, duration).show();
        }

    }
}
