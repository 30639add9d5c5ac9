/*
 * Builds the entry showcase screen that loads showcase.xml. It registers named actions for
 * closing, toggling the theme, refreshing data and opening each phase screen, and binds the
 * current theme name plus three fixed request maps.
 */
package com.weldazo.voxelui.client.ui.screens;

import com.weldazo.voxelui.client.ui.theme.Theme;
import com.weldazo.voxelui.client.ui.xml.UiBindingContext;
import com.weldazo.voxelui.client.ui.xml.UiXmlResourceLoader;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public final class XmlShowcaseScreen extends XmlUIScreen {

    public XmlShowcaseScreen() {
        super(Component.literal("VoxelUI XML Showcase"), UiXmlResourceLoader.ui("showcase.xml"));
    }

    @Override
    protected void registerActions(Map<String, Object> actions) {
        // The Runnable cast gives each method reference or lambda a target type, since the map's
        // values are Object.
        actions.put("close", (Runnable) this::onClose);
        actions.put("toggleTheme", (Runnable) this::toggleTheme);
        actions.put("refreshServerData", (Runnable) this::refreshServerData);
        // Each call builds a new screen instance and passes it to setScreen, replacing this one.
        actions.put("openPhase1", (Runnable) () -> this.minecraft.setScreen(new XmlPhaseOneShowcaseScreen()));
        actions.put("openPhase2", (Runnable) () -> this.minecraft.setScreen(new XmlPhaseTwoShowcaseScreen()));
        actions.put("openPhase3", (Runnable) () -> this.minecraft.setScreen(new XmlPhaseThreeShowcaseScreen()));
        actions.put("openPhase4", (Runnable) () -> this.minecraft.setScreen(new XmlPhaseFourShowcaseScreen()));
    }

    @Override
    protected UiBindingContext createBindingContext() {
        Map<String, Supplier<?>> suppliers = new LinkedHashMap<String, Supplier<?>>();
        // The mode is read on every call, so the value follows a toggle.
        suppliers.put("theme.mode", () -> Theme.mode().name());
        suppliers.put("demo.buyRequest", () -> Map.of("amount", 1));
        suppliers.put("demo.restockRequest", () -> Map.of("amount", 3));
        suppliers.put("demo.marketTickRequest", () -> Map.of("amount", 1));
        return UiBindingContext.ofSuppliers(suppliers);
    }

    @Override
    public int getContentWidth() {
        return Math.max(420, Math.min(this.width - 40, 620));
    }

    @Override
    public int getStartY(int contentHeight) {
        return 16;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void toggleTheme() {
        Theme.mode(Theme.isDark() ? Theme.Mode.LIGHT : Theme.Mode.DARK);
        // The mode is set before the rebuild so the rebuilt tree reads the new theme.
        rebuildRoot();
    }
}
