/*
 * Holds the success flag and message that a network action returns.
 */
package com.weldazo.voxelui.networkaction;

/**
 * Result returned by a runtime network action.
 */
public record NetworkActionResult(boolean success, String message) {

    public NetworkActionResult {
        // Null becomes an empty string, so callers never see a null message.
        message = message == null ? "" : message;
    }

    public static NetworkActionResult success(String message) {
        return new NetworkActionResult(true, message);
    }

    public static NetworkActionResult error(String message) {
        return new NetworkActionResult(false, message);
    }
}
