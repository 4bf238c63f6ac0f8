/*
 * Keeps one lazily created shared instance that holds the switch-line, share and dismiss
 * listeners, each replaced by its setter. Because the instance is static, a stored listener stays
 * reachable until it is replaced.
 */
package com.veldelin.live;

public class MoreControlPopUtil {
    private OnSwitchLineClickListener onSwitchLineClickListener;
    private OnShareListener onShareListener;
    private OnDismissListener onDismissListener;

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static MoreControlPopUtil moreControlPopUtil;

    private MoreControlPopUtil() {
    }

    public static MoreControlPopUtil getInstance() {
        if (moreControlPopUtil == null) {
            moreControlPopUtil = new MoreControlPopUtil();
        }
        return moreControlPopUtil;
    }

    public void setOnSwitchLineClickListener(OnSwitchLineClickListener onSwitchLineClickListener) {
        this.onSwitchLineClickListener = onSwitchLineClickListener;
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }



    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public interface OnSwitchLineClickListener {
        void onSwitchLineClick();
    }

    public interface OnShareListener {
        void onShare();
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
