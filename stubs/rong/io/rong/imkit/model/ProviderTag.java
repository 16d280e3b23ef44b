// Stand-in for RongCloud IMKit 2.x: names the content class a message provider draws, and how the
// conversation screen places its rows (with the sender's name above, or centred).
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * IMKit's annotation also has elements such as hide, showProgress, showWarning and
 * showSummaryWithName; this stub declares only these three.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    boolean showPortrait() default true;

    boolean centerInHorizontal() default false;
}
