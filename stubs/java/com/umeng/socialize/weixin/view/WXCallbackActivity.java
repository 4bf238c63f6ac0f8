// Stand-in for Umeng share's WeChat callback activity: with no share SDK to hand WeChat's reply to, it just closes (the real SDK is not served).
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
