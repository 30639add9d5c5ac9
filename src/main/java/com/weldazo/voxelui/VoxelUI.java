/*
 * Mod entry point; when the mod is constructed it runs the showcase server sync demo bootstrap.
 */
package com.weldazo.voxelui;

import com.weldazo.voxelui.showcase.ShowcaseServerSyncDemo;

import net.neoforged.fml.common.Mod;

@Mod(VoxelUI.MOD_ID)
public final class VoxelUI {
    public static final String MOD_ID = "voxelui";

    public VoxelUI() {
        ShowcaseServerSyncDemo.bootstrap();
    }
}
