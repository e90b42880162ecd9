/* Stand-in for Umeng's com.umeng.socialize.UMShareListener (not served here): the share stand-in only ever cancels. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onCancel(SHARE_MEDIA platform);
}
