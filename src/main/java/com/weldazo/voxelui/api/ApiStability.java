/*
 * Enumerates four API stability levels, in order from STABLE to INTERNAL.
 */
package com.weldazo.voxelui.api;

public enum ApiStability {
    STABLE,
    BETA,
    EXPERIMENTAL,
    INTERNAL
}
