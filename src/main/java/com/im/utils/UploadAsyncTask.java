/*
 * Background task yielding null when its first argument is non-empty, and an empty string when it
 * is null or empty; needs at least one argument.
 */
package com.im.utils;

import android.os.AsyncTask;

public class UploadAsyncTask extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... params) {
        return params[0] != null && !"".equals(params[0]) ? null : "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
