/* Stand-in for RongCloud IMKit's io.rong.imkit.model.ProviderTag, which no registry here serves: on a message
 * provider, names the message type it draws and how the conversation screen places it. */
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    /** The stand-in shows no portraits, whatever this says. */
    boolean showPortrait();

    /** true: the message is centred; false: sent messages on the right, received ones on the left. */
    boolean centerInHorizontal();

    /** The conversation list never puts the sender's name before a summary, whatever this says. */
    boolean showSummaryWithName();
}
