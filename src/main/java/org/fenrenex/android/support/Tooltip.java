/*
 * Holds a tooltip title and content, each either as literal text or as a string resource id. Set
 * text wins over the id.
 */
package org.fenrenex.android.support;

import android.content.res.Resources;

public class Tooltip {

    private String title;

    private String content;

    private int titleId;

    private int contentId;

    public Tooltip() {
    }

    public Tooltip(int titleId, int contentId) {
        this.titleId = titleId;
        this.contentId = contentId;
    }

    public String getTitle(Resources res) {
        // An id of 0 or less counts as unset, so a tooltip from the no-argument constructor
        // returns null for both title and content.
        return title != null ? title : (titleId > 0 ? res.getString(titleId)
                : null);
    }

    public String getContent(Resources res) {
        return content != null ? content
                : (contentId > 0 ? res.getString(contentId) : null);
    }

    @Override
    public String toString() {
        return "Tooltip[title=" + title + '/' + titleId + ", content="
                + content + '/' + contentId + ']';
    }

}
