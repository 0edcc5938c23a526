package com.ralnoro.stubs.promotion;

import com.ralnoro.metadata.promotion.SubstitutionInterface;
import com.ralnoro.metadata.promotion.SubstitutionTypeInterface;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the desktop promotion tool: a substitution of an import package; option 1
 * (validate the value on its server) starts on.
 */
public class Substitution implements SubstitutionInterface {

    private final SubstitutionTypeInterface type;
    private final String sourceValue;
    private final String targetValue;
    private final Map<Integer, Object> options = new TreeMap<Integer, Object>();

    public Substitution(SubstitutionTypeInterface type, String sourceValue, String targetValue) {
        this.type = type;
        this.sourceValue = sourceValue;
        this.targetValue = targetValue;
        options.put(1, Boolean.TRUE);
    }

    public SubstitutionTypeInterface getSubstitutionType() {
        return type;
    }

    public String getSourceValue() {
        return sourceValue;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public void setOption(int index, Object value) {
        options.put(index, value);
    }

    public Object getOption(int index) {
        return options.get(index);
    }

    public String toString() {
        return type.getSubstitutionTypeName() + " " + sourceValue + " -> " + targetValue + " (validate on server: "
            + getOption(1) + ")";
    }
}
