/*
 * Showcase screen loaded from showcase_phase1.xml, adding no bindings or actions of its own. It
 * pins the content top at 16, clamps the width to 420–640, and does not pause the game.
 */
package com.weldazo.voxelui.client.ui.screens;

import com.weldazo.voxelui.client.ui.xml.UiXmlResourceLoader;

import net.minecraft.network.chat.Component;

public final class XmlPhaseOneShowcaseScreen extends XmlUIScreen {
    public XmlPhaseOneShowcaseScreen() {
        super(Component.literal("VoxelUI Phase 1 Showcase"), UiXmlResourceLoader.ui("showcase_phase1.xml"));
    }

    @Override
    public int getContentWidth() {
        // Width minus a 40-pixel margin, clamped: a width of 600 gives 560, and a width of 400
        // still gives 420.
        return Math.max(420, Math.min(this.width - 40, 640));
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
