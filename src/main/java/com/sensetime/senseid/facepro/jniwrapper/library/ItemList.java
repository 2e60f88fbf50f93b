/*
 * Wraps a list of FaceInfo2 items that is exposed through its getter.
 */
package com.sensetime.senseid.facepro.jniwrapper.library;

import java.util.List;

public class ItemList {
    private List<FaceInfo2> items;

    public List<FaceInfo2> getItems() {
        return items;
    }
}
