// Stands in for the host app's class that tells a page where a visit comes from; the SDK passes
// it to the product detail and shop home helpers.
package com.weltetia.common.entity;

import java.io.Serializable;

public class SourceEntity implements Serializable {
    private final String sourceType;
    private final String sourceValue;

    public SourceEntity(String sourceType, String sourceValue) {
        this.sourceType = sourceType;
        this.sourceValue = sourceValue;
    }

    @Override
    public String toString() {
        return sourceType + ":" + sourceValue;
    }
}
