package com.ralnoro.metadata.promotion;

/**
 * Stand-in for the desktop promotion tool: a value of an imported object that the user may replace
 * (source value in the package, target value in the target repository), with its options.
 */
public interface SubstitutionInterface {

    SubstitutionTypeInterface getSubstitutionType();

    String getSourceValue();

    String getTargetValue();

    /** Sets option number index (1: validate the value on its server). */
    void setOption(int index, Object value);
}
