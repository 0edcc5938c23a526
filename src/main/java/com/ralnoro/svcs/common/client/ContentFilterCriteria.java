package com.ralnoro.svcs.common.client;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Criteria of a search for content objects: a name (matched by a match type, and also against the
 * description when asked), object type names, and a date since which the objects were modified
 * or created. A criterion left unset does not restrict the search.
 */
public class ContentFilterCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private ContentMatchType nameTypeMatch;
    private boolean includeDescription;
    private List<String> types;
    private Date since;
    private boolean useModifiedDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return how the name is matched; {@code null}: equality
     */
    public ContentMatchType getNameTypeMatch() {
        return nameTypeMatch;
    }

    public void setNameTypeMatch(ContentMatchType nameTypeMatch) {
        this.nameTypeMatch = nameTypeMatch;
    }

    /**
     * @return whether an object whose description matches the name matches too
     */
    public boolean isIncludeDescription() {
        return includeDescription;
    }

    public void setIncludeDescription(boolean includeDescription) {
        this.includeDescription = includeDescription;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public Date getSince() {
        return since;
    }

    public void setSince(Date since) {
        this.since = since;
    }

    /**
     * @return whether {@link #getSince()} applies to the modified date rather than the created date
     */
    public boolean isUseModifiedDate() {
        return useModifiedDate;
    }

    public void setUseModifiedDate(boolean useModifiedDate) {
        this.useModifiedDate = useModifiedDate;
    }
}
