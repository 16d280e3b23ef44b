// Stand-in for RongCloud IMKit 2.x: holds the conversation types. A conversation is named by its
// type and target id (a user id for PRIVATE, a group id for GROUP).
package io.rong.imlib.model;

public final class Conversation {

    private Conversation() {
    }

    /**
     * IMKit also defines DISCUSSION, CHATROOM, CUSTOMER_SERVICE and APP_PUBLIC_SERVICE and an int
     * getValue; this stub has four types and names only.
     */
    public enum ConversationType {
        PRIVATE("private"),
        GROUP("group"),
        PUBLIC_SERVICE("public_service"),
        SYSTEM("system");

        private final String typeName;

        ConversationType(String typeName) {
            this.typeName = typeName;
        }

        /** The lower-case name used in conversation URIs. */
        public String getName() {
            return typeName;
        }
    }
}
