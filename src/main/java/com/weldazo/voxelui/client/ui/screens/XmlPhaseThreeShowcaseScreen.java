/*
 * Builds a showcase screen that does not pause the game and loads showcase_phase3.xml. It binds
 * four named suppliers for the layout: two numeric series, a list of three-field row maps and a
 * list of item stacks. Content starts 16 pixels from the top, at a width clamped between 500 and
 * 760.
 */
package com.weldazo.voxelui.client.ui.screens;

import com.weldazo.voxelui.client.ui.xml.UiBindingContext;
import com.weldazo.voxelui.client.ui.xml.UiXmlResourceLoader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class XmlPhaseThreeShowcaseScreen extends XmlUIScreen {

    public XmlPhaseThreeShowcaseScreen() {
        super(Component.literal("VoxelUI Phase 3 Showcase"), UiXmlResourceLoader.ui("showcase_phase3.xml"));
    }

    @Override
    protected UiBindingContext createBindingContext() {
        // Keys keep insertion order, and each value is a lambda, so nothing below is built until
        // its supplier is called.
        Map<String, Supplier<?>> suppliers = new LinkedHashMap<String, Supplier<?>>();
        suppliers.put("phase3.seriesBars", () -> List.of(12.0, 18.0, 9.0, 23.0, 15.0, 28.0, 21.0));
        suppliers.put("phase3.seriesLine", () -> List.of(4.0, 9.0, 6.0, 12.0, 15.0, 11.0, 18.0, 16.0));
        // Every row is built by row(), so all entries share the keys title, detail and state.
        suppliers.put("phase3.rows", () -> List.of(
            row("Market pulse", "Sync cadence raised to 18Hz", "live"),
            row("Signal cache", "42 entries compacted after replay", "warm"),
            row("Overlay queue", "Tooltip lane re-used by chart cards", "idle"),
            row("Shader pass", "List rows now clip in viewport", "ok"),
            row("Inventory rail", "Thumb and track share shader path", "ok"),
            row("Archive", "Telemetry batch flushed to snapshot", "done")
        ));
        // Each call creates new ItemStack objects, so changing a returned stack does not affect
        // the next call.
        suppliers.put("phase3.stacks", () -> List.of(
            new ItemStack(Items.DIAMOND, 18),
            new ItemStack(Items.EMERALD, 24),
            new ItemStack(Items.REDSTONE, 64),
            new ItemStack(Items.LAPIS_LAZULI, 32),
            new ItemStack(Items.AMETHYST_SHARD, 27),
            new ItemStack(Items.GOLD_INGOT, 12),
            new ItemStack(Items.IRON_INGOT, 39),
            new ItemStack(Items.COPPER_INGOT, 47),
            new ItemStack(Items.QUARTZ, 21),
            new ItemStack(Items.ENDER_PEARL, 8),
            new ItemStack(Items.BLAZE_ROD, 14),
            new ItemStack(Items.SLIME_BALL, 19),
            new ItemStack(Items.EXPERIENCE_BOTTLE, 7),
            new ItemStack(Items.GLOWSTONE_DUST, 26),
            new ItemStack(Items.PRISMARINE_CRYSTALS, 15),
            new ItemStack(Items.NETHER_WART, 33),
            new ItemStack(Items.OBSIDIAN, 10),
            new ItemStack(Items.ECHO_SHARD, 4)
        ));
        return UiBindingContext.ofSuppliers(suppliers);
    }

    @Override
    public int getContentWidth() {
        // The width leaves a 40 pixel margin and is clamped to 500..760. A width of 900 gives
        // min(860, 760) = 760, and 400 gives 360, raised to 500, which is wider than the screen.
        return Math.max(500, Math.min(this.width - 40, 760));
    }

    @Override
    public int getStartY(int contentHeight) {
        // The content height is ignored.
        return 16;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Map.of returns an unmodifiable map and throws on null, so every field must be non-null.
     */
    private static Map<String, Object> row(String title, String detail, String state) {
        return Map.of("title", title, "detail", detail, "state", state);
    }
}
