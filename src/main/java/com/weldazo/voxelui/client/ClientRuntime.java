/*
 * Decides whether developer tools are on: a voxelui.devtools system property wins when set, and
 * otherwise they are on only outside production.
 */
package com.weldazo.voxelui.client;

import net.neoforged.fml.loading.FMLEnvironment;

public final class ClientRuntime {
    private static final String DEV_TOOLS_PROPERTY = "voxelui.devtools";

    private ClientRuntime() {
    }

    public static boolean areDevToolsEnabled() {
        String override = System.getProperty(DEV_TOOLS_PROPERTY);
        if (override != null) {
            // Only "true", ignoring case, enables dev tools; any other set value, including an
            // empty one, disables them.
            return Boolean.parseBoolean(override);
        }
        return !FMLEnvironment.production;
    }
}
