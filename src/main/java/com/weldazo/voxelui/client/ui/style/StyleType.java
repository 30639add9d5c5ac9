/*
 * Categories inferred from property names that select how raw strings are parsed.
 */
package com.weldazo.voxelui.client.ui.style;

public enum StyleType {
    COLOR,
    SIZE,
    NUMBER,
    TEXT,
    ENUM,
    FLAG
}
