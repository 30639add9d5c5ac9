/*
 * Builds a screen that does not pause the game and loads showcase_phase2.xml with no extra
 * bindings or actions. Content starts 16 pixels from the top, at the screen width minus 40,
 * clamped to 460..700.
 */
package com.weldazo.voxelui.client.ui.screens;

import com.weldazo.voxelui.client.ui.xml.UiXmlResourceLoader;

import net.minecraft.network.chat.Component;

public final class XmlPhaseTwoShowcaseScreen extends XmlUIScreen {

    public XmlPhaseTwoShowcaseScreen() {
        super(Component.literal("VoxelUI Phase 2 Showcase"), UiXmlResourceLoader.ui("showcase_phase2.xml"));
    }

    @Override
    public int getContentWidth() {
        return Math.max(460, Math.min(this.width - 40, 700));
    }

    @Override
    public int getStartY(int contentHeight) {
        return 16;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
