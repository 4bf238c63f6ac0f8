/*
 * Shows a three-step guide overlay: a full-size GuideView underneath, and on top of it a strip
 * pinned to the parent's top whose height comes from a dimension resource, holding an image button
 * at the strip's bottom. Each button click reads the GuideView's page index. On pages 1 and 2 the
 * click swaps the button image and advances the guide; on page 3 it hides this layout and notifies
 * the dismiss listener once. The guide draws nothing until getGuideView().addHighLightView(...) is
 * called.
 */
package com.veldelin.live.tencent.sdk.presenters.viewinface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.view.TintImageButton;

public class GuideLayout extends RelativeLayout {

    private GuideView guideView;

    private TintImageButton iKnowButton;
    private OnDismissListener onDismissListener;

    public GuideLayout(Context context) {
        this(context, null);
    }

    public GuideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public GuideView getGuideView() {
        return guideView;
    }

    private void init(Context context) {
        guideView = new GuideView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        guideView.setLayoutParams(layoutParams);
        // Added first, so the strip added next is drawn above it and receives touches at the
        // button before GuideView, which consumes all touches.
        addView(guideView);

        RelativeLayout iKnowLayout = new RelativeLayout(context);
        LayoutParams iknowParams = new LayoutParams(LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelOffset(R.dimen.dp210));
        iknowParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        iKnowLayout.setLayoutParams(iknowParams);
        addView(iKnowLayout);

        iKnowButton = new TintImageButton(context);
        iKnowButton.setImageResource(R.drawable.know1);
        iKnowButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Clears the default button background so only the image shows.
        iKnowButton.setBackgroundDrawable(null);
        LayoutParams know_btn_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        know_btn_params.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        iKnowButton.setLayoutParams(know_btn_params);
        iKnowLayout.addView(iKnowButton);

        iKnowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: the page starts at 1. The first click shows know2 and moves to page 2,
                // and the second shows know3 and moves to 3. The third hits default and dismisses.
                switch (guideView.getPageIndex()) {
                    case 1:
                        iKnowButton.setImageResource(R.drawable.know2);
                        guideView.nextPage();
                        break;
                    case 2:
                        iKnowButton.setImageResource(R.drawable.know3);
                        guideView.nextPage();
                        break;
                    default:
                        setVisibility(View.GONE);
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss();
                        }
                        // Cleared after firing, so later clicks on the hidden layout never call it
                        // again unless a new listener is set.
                        onDismissListener = null;
                        break;
                }
            }
        });
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public static interface OnDismissListener {
        void onDismiss();
    }

}
