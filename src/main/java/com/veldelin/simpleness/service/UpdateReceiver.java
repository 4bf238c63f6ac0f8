/*
 * Listens for the shared progress action and hands the int DownloadSize extra, 0 when missing, to
 * the receiving Context. This happens only when that Context implements UpdateListener. Otherwise
 * the broadcast is ignored.
 */
package com.veldelin.simpleness.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {
    public static final String VOICE_UPDATE_RECEIVER = "com.veldelin.netSchool.update.receiver";
    public static final String MESSAGE_KEY = "DownloadSize";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(VOICE_UPDATE_RECEIVER)) {
            int downloadSize = intent.getIntExtra(MESSAGE_KEY, 0);
            UpdateProgress(context, downloadSize);
        }
    }

    private void UpdateProgress(Context context, int downloadSize) {
        if (context instanceof UpdateListener) {
            UpdateListener listener = (UpdateListener) context;
            listener.updateProgress(downloadSize);
        }
    }

    public interface UpdateListener {
        void updateProgress(int downloadSize);
    }

}
