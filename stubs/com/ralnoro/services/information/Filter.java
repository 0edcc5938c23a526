package com.ralnoro.services.information;

/**
 * Stand-in for the metadata server's information-service client API: what a search looks for.
 * The one comparison answered is 0, equality: objects of the type (and its subtypes; any type
 * when none is set) whose attribute equals the value; the attribute "Id" finds the object with
 * that id, a null attribute takes every object of the type. The flags are not used by the
 * stand-in, and the template is a hint only: associations are read from the repository whatever
 * it names.
 */
public class Filter {

    private final String attribute;
    private final int comparison;
    private final String value;
    private String type;
    private int omrFlags;
    private String omrTemplate;

    public Filter(String attribute, int comparison, String value) {
        this.attribute = attribute;
        this.comparison = comparison;
        this.value = value;
    }

    public String getAttribute() {
        return attribute;
    }

    public int getComparison() {
        return comparison;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOMRFlags(int omrFlags) {
        this.omrFlags = omrFlags;
    }

    public void setOMRTemplate(String omrTemplate) {
        this.omrTemplate = omrTemplate;
    }
}
