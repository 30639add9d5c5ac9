package com.weldazo.voxelui.networkaction;

/**
 * Runtime handler for a named network action (server-side).
 * The action receives the request context and returns a result.
 */
@FunctionalInterface
public interface NetworkAction {

    /**
     * Runs on the server for each request; a null return is answered as success with an empty
     * message.
     */
    NetworkActionResult execute(NetworkActionContext context);
}
