/* Stand-in for RongCloud IMLib's io.rong.imlib.model.MessageContent, which no registry here serves: the body of a
 * message, with the sender's UserInfo when it came with one. A subclass carries @MessageTag and encodes itself to
 * bytes (its wire form); by default it is parcelled as those bytes. */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public abstract byte[] encode();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}
