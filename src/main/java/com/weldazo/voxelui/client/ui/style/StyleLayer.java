/*
 * Cascade levels where only ordinal order matters: later constants override earlier ones.
 */
package com.weldazo.voxelui.client.ui.style;

public enum StyleLayer {
    COMPONENT_DEFAULT,
    MCSS_TAG,
    MCSS_CLASS,
    MCSS_ID,
    INLINE_XML
}
