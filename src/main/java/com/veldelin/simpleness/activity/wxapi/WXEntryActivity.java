/*
 * Adds nothing to WXCallbackActivity, so every behavior of this activity is inherited.
 */
package com.veldelin.simpleness.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
