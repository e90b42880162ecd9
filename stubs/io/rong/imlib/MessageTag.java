/* Stand-in for RongCloud IMLib's io.rong.imlib.MessageTag, which no registry here serves: names a message type
 * (its object name, e.g. "RC:TxtMsg") and its flag (bit 2 = counted as unread; 3 = stored and counted). */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    String value();

    int flag();
}
