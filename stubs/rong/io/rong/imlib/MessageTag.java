// Stand-in for RongCloud IMKit 2.x: the annotation a message content class carries to name its
// type. The stand-in keeps messages in memory only, so the values are recorded, not acted on.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** No storing, no counting. */
    int NONE = 0;
    /** The message is kept in the conversation. */
    int ISPERSISTED = 1;
    /** The message is kept and counts as unread. */
    int ISCOUNTED = 2;

    /** The type name of the message content. */
    String value();

    /** A combination of the constants above. */
    int flag() default ISPERSISTED;
}
