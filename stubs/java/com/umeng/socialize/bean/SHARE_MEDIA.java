// Stand-in for Umeng share's SHARE_MEDIA: the share platforms the app names (the real SDK is not served).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ
}
