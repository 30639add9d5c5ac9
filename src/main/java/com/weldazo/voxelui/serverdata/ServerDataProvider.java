/*
 * Builds the key-value bindings returned for one server data request.
 */
package com.weldazo.voxelui.serverdata;

import java.util.Map;

@FunctionalInterface
public interface ServerDataProvider {
    Map<String, ?> provide(ServerDataRequestContext context);
}
