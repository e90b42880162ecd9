/* Stand-in for RongCloud IMLib's io.rong.imlib.model.UserInfo, which no registry here serves: a user's id and name,
 * kept by RongIM.refreshUserInfoCache and shown as conversation titles. */
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    private final String userId;
    private final String name;

    /** The stand-in's screens show no portraits, so portraitUri is not kept. */
    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
