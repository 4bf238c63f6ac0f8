// Stand-in for the app's Umeng share helper: hands the share to the system share sheet, since the Umeng share SDK is not served.
package com.umeng.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareUtils {

    public interface OnShareResultListener {
        void onShareSuccess(SHARE_MEDIA platform);
    }

    public static void openShareBoard(Activity activity, String desc, String title, String url, String imgUrl) {
        shareText(activity, desc, title, url);
    }

    /** Opens the given share activity with the extras it reads. */
    public static void openCustomShareBoard(Activity activity, Class cls, String desc, String title, String url,
                                            String imgUrl, String customImgUrl, long activityId) {
        activity.startActivity(new Intent(activity, cls)
                .putExtra("content", desc)
                .putExtra("title", title)
                .putExtra("url", url)
                .putExtra("imgURL", imgUrl)
                .putExtra("activityImgUrl", customImgUrl)
                .putExtra("activityId", (int) activityId));
    }

    /** The system share sheet cannot target the platform or report back, so the listener is never called. */
    public static void openShare(Activity activity, SHARE_MEDIA platform, String content, String title, String url,
                                 String imgUrl, OnShareResultListener listener) {
        shareText(activity, content, title, url);
    }

    public static void openShareImg(Activity activity, Bitmap bitmap) {
        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            activity.startActivity(Intent.createChooser(intent, "分享"));
        }
    }

    private static void shareText(Activity activity, String desc, String title, String url) {
        String text = TextUtils.isEmpty(desc) ? title + "\n" + url : title + "\n" + desc + "\n" + url;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }
}
