// Stands in for the host app's serializable wrapper that carries a URLParamMap in a Bundle.
package com.weltetia.jdsdk.utils;

import java.io.Serializable;

public class SerializableContainer implements Serializable {
    private URLParamMap map;

    public void setMap(URLParamMap map) {
        this.map = map;
    }

    /** For the reader of the Bundle (the host's web page; here a run or a test). */
    public URLParamMap getMap() {
        return map;
    }

    @Override
    public String toString() {
        return String.valueOf(map);
    }
}
