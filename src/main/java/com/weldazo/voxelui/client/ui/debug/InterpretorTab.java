/*
 * Two debug tabs, element and network, each carrying the label text shown for it.
 */
package com.weldazo.voxelui.client.ui.debug;

public enum InterpretorTab {
    ELEMENT("Element"),
    NETWORK("Network");

    public final String label;

    InterpretorTab(String label) {
        this.label = label;
    }
}
