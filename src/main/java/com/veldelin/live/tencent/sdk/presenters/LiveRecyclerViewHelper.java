/*
 * Fetches the room list off the main thread with an AsyncTask, then hands the reply and
 * UserServerHelper's room list data to a listener on the main thread. onDestroy nulls the
 * listener, so a task that finishes later drops its result.
 */
package com.veldelin.live.tencent.sdk.presenters;

import android.os.AsyncTask;

import com.veldelin.live.tencent.sdk.presenters.viewinface.OnShowRoomListListener;

public class LiveRecyclerViewHelper extends Presenter {
    private OnShowRoomListListener mOnShowRoomListListener;

    public LiveRecyclerViewHelper( OnShowRoomListListener showRoomListListener){
        this.mOnShowRoomListListener = showRoomListListener;

    }


    public void getPageData(){
        new GetRoomListTask().execute( 0, 20);
    }


    @Override
    public void onDestroy() {
        mOnShowRoomListListener = null;
    }

    private class GetRoomListTask extends AsyncTask<Integer, Integer, UserServerHelper.RequestBackInfo> {

        @Override
        protected UserServerHelper.RequestBackInfo doInBackground(Integer... params) {
            return UserServerHelper.getInstance().getRoomList();
        }

        @Override
        protected void onPostExecute(UserServerHelper.RequestBackInfo info) {
            // A null reply, or a listener already cleared by onDestroy, ends the task with no
            // callback.
            if (info != null) {
                if (null != mOnShowRoomListListener) {
                    mOnShowRoomListListener.showRoomList(info, UserServerHelper.getInstance().getRoomListData());
                }
            }
        }
    }
}
