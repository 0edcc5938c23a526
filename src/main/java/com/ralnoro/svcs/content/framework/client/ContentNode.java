package com.ralnoro.svcs.content.framework.client;

import java.util.Date;

/**
 * A content object as a search finds it: with its path (its folders and its name, e.g.
 * "/Shared Data/Jobs/Load orders"), its description and its created and modified dates.
 */
public class ContentNode extends ContentComponent {

    private static final long serialVersionUID = 1L;

    private String path;
    private String description;
    private Date created;
    private Date modified;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }
}
