/* Stand-in for Umeng's com.umeng.socialize.bean.SHARE_MEDIA (the Umeng SDK is not served here): the platforms used. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
