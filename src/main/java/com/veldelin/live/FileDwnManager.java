/*
 * Turns download status callbacks into Handler messages and retries a failed file on the next
 * document server. After a failure, if the file's server index can still advance within
 * docServers, the index moves up and a delayed DWN_PPT_DELAY carrying the file is posted. Every
 * other callback posts DWN_STATE_CHANGE with the id and both counters. updatePPTFiles must supply
 * a map holding the id before a failure arrives.
 */
package com.veldelin.live;

import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;

import com.veldelin.jni.Zhiboxy;
import com.veldelin.simpleness.entity.DocServer;
import com.veldelin.simpleness.utils.AppLog;

import java.util.List;

public class FileDwnManager implements Zhiboxy.OnDownloadStatusChangeListener {

    private Handler handler;
    private LongSparseArray<PPTFile> pptFiles;
    private List<DocServer> docServers;

    public FileDwnManager(Handler handler, List<DocServer> docServers) {
        this.handler = handler;
        this.docServers = docServers;
    }

    public void updatePPTFiles(LongSparseArray<PPTFile> pptFiles) {
        this.pptFiles = pptFiles;
    }

    @Override
    public void onDownloadStatusChange(long fileId, int dwnCnt, int dwnLen) {
        AppLog.d("onDownloadStatusChange", "fileId = " + fileId + ",progress = " + dwnCnt+"，code = "+dwnLen);
        Message msg = Message.obtain();
        if (dwnCnt < 0) {   //下载文件失败
            PPTFile pptFile = pptFiles.get(fileId);
            if (pptFile.getCurrentUseServerIndex() < docServers.size() - 1) {   //还有备用服务器地址可用
                pptFile.setCurrentUseServerIndex(pptFile.getCurrentUseServerIndex() + 1);
                msg.what = LiveProtocol.Custom.DWN_PPT_DELAY;
                msg.obj = pptFile;
                // 每3MB延迟1秒后切换下载地址
                int delay = (int) (pptFile.getFileSize() / (1024 * 1024 * 3F) + 0.99F);
                handler.sendMessageDelayed(msg, delay * 1000);
                return;
            }
        }
        msg.obj = fileId;
        msg.arg1 = dwnCnt;
        msg.arg2 = dwnLen;
        msg.what = LiveProtocol.Custom.DWN_STATE_CHANGE;
        handler.sendMessage(msg);
    }
}
