/*
 * Shows two toast styles: a full-width banner near the top for makeText and a centred tip for
 * makeTip. On Android 7.0 (N) and later both go through showSystemToast, which keeps one lazily
 * built Toast per style and only swaps its text and duration on each call. On older releases a new
 * ExToast with a custom animation is inflated every time. If building or showing the shared toast
 * throws, a plain system toast with the same text is shown instead.
 */
package com.im.utils;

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

@SuppressLint("InflateParams")
public class ToastUtils {
	/**
	 * Reused centred tip toast, built once on first use on N and later.
	 */
	private static Toast mToast;
	/**
	 * Reused top banner toast, built once on first use on N and later.
	 */
	private static Toast mErrorToast;

	public static void makeText(Context ctx, String msg, int duration) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//noinspection ResourceType
			showSystemToast(0, ctx, msg, duration);
			return;
		}
		ExToast toast = ExToast.makeText(ctx, msg, duration);
		toast.setAnimations(R.style.top_anim_view);
		// Stretches the text to the full display width so the banner spans the screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				calcScreenSize(ctx).widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 这里的R.layout.public_toast
		// 即为自定义的ToastView，做为父组件。根据实际情况，自己定义
		View view = LayoutInflater.from(ctx).inflate(R.layout.public_toast,
				null);
		TextView tv = (TextView) view.findViewById(R.id.toast_text);
		tv.setLayoutParams(params);
		tv.setText(msg);
		toast.setView(view);
		// Anchored to the top edge and pushed down by the dp88 dimension.
		toast.setGravity(Gravity.TOP, 0, ctx.getResources()
				.getDimensionPixelSize(R.dimen.dp88));
		toast.show();
	}
	
	private static DisplayMetrics calcScreenSize(Context ctx) {
		return ctx.getApplicationContext().getResources().getDisplayMetrics();
	}
	
	
	
	public static void makeTip(Context ctx, String msg, int duration,
			boolean showIcon) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//noinspection ResourceType
			showSystemToast(1, ctx, msg, duration);
			return;
		}
		ExToast toast = ExToast.makeText(ctx, msg, duration);
		toast.setAnimations(R.style.center_anim_view);
		View view = LayoutInflater.from(ctx).inflate(R.layout.public_in_toast,
				null);
		TextView tv = (TextView) view.findViewById(R.id.tip_msg);
		tv.setText(msg);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);

		toast.show();
	}

	public static void makeTip(Context ctx, String msg, int duration) {
		makeTip(ctx, msg, duration, false);
	}
	
	/**
	 * Type 0 selects the top banner and type 1 the centred tip; any other value shows nothing. A
	 * null message returns before any work is done.
	 */
	private static void showSystemToast(int type, Context ctx, String msg, int duration) {
		if (msg == null)
			return;
		// The shared toasts are created from the application context, so they hold no reference to
		// the calling screen.
		ctx = ctx.getApplicationContext();
		try {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (type) {
				case 0:
					if (mErrorToast == null) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								calcScreenSize(ctx).widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
						View view = inflater.inflate(R.layout.public_toast, null);
						TextView tv = (TextView) view.findViewById(R.id.toast_text);
						tv.setLayoutParams(params);
						mErrorToast = new Toast(ctx);
						mErrorToast.setGravity(Gravity.TOP, 0, ctx.getResources().getDimensionPixelSize(R.dimen.dp88));
						//noinspection deprecation
						mErrorToast.setView(view);
					}
					((TextView)mErrorToast.getView().findViewById(R.id.toast_text)).setText(msg);
					mErrorToast.setDuration(duration);
					mErrorToast.show();
					break;
				case 1:
					if (mToast == null) {
						View view = inflater.inflate(R.layout.public_in_toast, null);
						mToast = new Toast(ctx);
						mToast.setGravity(Gravity.CENTER, 0, 0);
						//noinspection deprecation
						mToast.setView(view);
					}
					((TextView)mToast.getView().findViewById(R.id.tip_msg)).setText(msg);
					mToast.setDuration(duration);
					mToast.show();
					break;
			}
		}catch (Exception e){
			// The fallback also uses the application context, because ctx was reassigned above.
			Toast.makeText(ctx, msg, duration).show();
		}

	}
}
