/*
 * Shows a dialog with a video button, a voice button and a cancel text, all routed through one
 * onClick to caller-supplied listeners. Video reports true and voice reports false to
 * OnSelectListener, and neither closes the dialog. Cancel notifies OnCancelLinkListener and then
 * dismisses. Dismissal clears both listeners, so a dialog shown again must have them set again.
 */
package com.veldelin.live;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veldelin.cus.xyketang.R;
import com.veldelin.simpleness.view.TintImageButton;

/**
 * 选择 音/视频
 * */
public class SelectResponseModeDialog extends Dialog implements View.OnClickListener {
    private OnSelectListener onSelectListener;
    private OnCancelLinkListener onCancelLinkListener;
    private LayoutInflater inflate;

    public SelectResponseModeDialog(Context context) {
        super(context, R.style.my_dialog);
        initUI();
    }

    private void initUI() {
        inflate = LayoutInflater.from(getContext());

        View root = inflate.inflate(R.layout.dialog_select_response_mode, null);
        TintImageButton btnSelectVideo = root.findViewById(R.id.btn_selectVideo);
        TintImageButton btnSelectVoice = root.findViewById(R.id.btn_selectVoice);
        TextView cancel = root.findViewById(R.id.cancel);

        btnSelectVideo.setOnClickListener(this);
        btnSelectVoice.setOnClickListener(this);
        cancel.setOnClickListener(this);

        setContentView(root);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dropping the listeners here means that after any dismissal, clicks reach nobody
                // until the setters are called again.
                onCancelLinkListener = null;
                onSelectListener = null;
                inflate = null;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Picking video or voice leaves the dialog open, so the select listener has to dismiss it
        // if that is wanted.
        switch (v.getId()) {
            case R.id.btn_selectVideo:
                if (onSelectListener != null) onSelectListener.onSelect(true);
                break;
            case R.id.btn_selectVoice:
                if (onSelectListener != null) onSelectListener.onSelect(false);
                break;
            case R.id.cancel:
                // The listener runs before dismiss(), because dismissal clears this field.
                if (onCancelLinkListener != null) onCancelLinkListener.onCancelLink();
                dismiss();
                break;
        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setOnCancelLinkListener(OnCancelLinkListener onCancelLinkListener) {
        this.onCancelLinkListener = onCancelLinkListener;
    }

    public interface OnSelectListener {
        void onSelect(boolean isSelectVideo);
    }

    public interface OnCancelLinkListener {
        void onCancelLink();
    }
}
