package com.weldazo.voxelui.serverdata;

/**
 * Snapshot status for one server-side data request.
 */
public enum ServerDataStatus {
    /**
     * IDLE is also the fallback when a snapshot is built with a null status.
     */
    IDLE,
    LOADING,
    READY,
    ERROR
}
