/* Stand-in for RongCloud IMLib's io.rong.imlib.model.CSCustomServiceInfo, which no registry here serves: what the
 * customer-service side is told about the user (the nick name). */
package io.rong.imlib.model;

public class CSCustomServiceInfo {
    private String nickName;

    public static class Builder {
        private final CSCustomServiceInfo info = new CSCustomServiceInfo();

        public Builder nickName(String nickName) {
            info.nickName = nickName;
            return this;
        }

        public CSCustomServiceInfo build() {
            return info;
        }
    }
}
