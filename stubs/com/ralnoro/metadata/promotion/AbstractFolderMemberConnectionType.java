package com.ralnoro.metadata.promotion;

/**
 * Stand-in for the desktop promotion tool: the connection type of objects that live in folders,
 * by their public type. The host shows its panel of the class that getPanelName names (null: its
 * plain list of the folders' objects).
 */
public abstract class AbstractFolderMemberConnectionType implements ConnectionTypeInterface {

    private final String publicType;

    protected AbstractFolderMemberConnectionType(String publicType, PromotionInterface operation) {
        this.publicType = publicType;
    }

    public String getPublicType() {
        return publicType;
    }

    public String getPanelName() {
        return null;
    }
}
