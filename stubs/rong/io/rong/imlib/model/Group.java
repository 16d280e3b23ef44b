// Stand-in for RongCloud IMKit 2.x: a group's id, name and portrait, as the app hands them to the
// IM host (which shows the name as the conversation's title).
package io.rong.imlib.model;

import android.net.Uri;

/**
 * IMKit's Group is Parcelable and has setters; this stub is neither.
 */
public class Group {
    private final String id;
    private final String name;
    private final Uri portraitUri;

    public Group(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
