/*
 * Showcase screen loaded from showcase_phase4.xml. It supplies item-stack bindings under phase4
 * keys, and two actions that show or hide the dialog with id phase4-dialog. It overrides the base
 * layout to pin the content top at 16 and clamp the width to a wider range. The game keeps running
 * while the screen is open.
 */
package com.weldazo.voxelui.client.ui.screens;

import com.weldazo.voxelui.client.ui.components.Dialog;
import com.weldazo.voxelui.client.ui.xml.UiBindingContext;
import com.weldazo.voxelui.client.ui.xml.UiXmlResourceLoader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class XmlPhaseFourShowcaseScreen extends XmlUIScreen {
    public XmlPhaseFourShowcaseScreen() {
        super(Component.literal("VoxelUI Phase 4 Showcase"), UiXmlResourceLoader.ui("showcase_phase4.xml"));
    }

    @Override
    protected UiBindingContext createBindingContext() {
        // LinkedHashMap keeps the bindings in insertion order; each supplier builds a new
        // ItemStack whenever it is called.
        Map<String, Supplier<?>> suppliers = new LinkedHashMap<>();
        suppliers.put("phase4.weapon", () -> new ItemStack(Items.NETHERITE_SWORD));
        suppliers.put("phase4.totem", () -> new ItemStack(Items.TOTEM_OF_UNDYING));
        suppliers.put("phase4.cache", () -> new ItemStack(Items.ENDER_CHEST));
        suppliers.put("phase4.output", () -> new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
        suppliers.put("phase4.recipe", () -> new ItemStack(Items.NETHER_STAR));
        suppliers.put("phase4.reward", () -> new ItemStack(Items.ELYTRA));
        // Twelve stacks with fixed counts; List.of gives an immutable list, so the binding cannot
        // be changed through the returned value.
        suppliers.put("phase4.gridStacks", () -> List.of(
            new ItemStack(Items.DIAMOND, 12),
            new ItemStack(Items.EMERALD, 31),
            new ItemStack(Items.GOLD_INGOT, 20),
            new ItemStack(Items.IRON_INGOT, 48),
            new ItemStack(Items.COPPER_INGOT, 64),
            new ItemStack(Items.LAPIS_LAZULI, 18),
            new ItemStack(Items.REDSTONE, 40),
            new ItemStack(Items.AMETHYST_SHARD, 15),
            new ItemStack(Items.ENDER_PEARL, 7),
            new ItemStack(Items.BLAZE_ROD, 14),
            new ItemStack(Items.GLOWSTONE_DUST, 29),
            new ItemStack(Items.OBSIDIAN, 10)
        ));
        return UiBindingContext.ofSuppliers(suppliers);
    }

    @Override
    protected void registerActions(Map<String, Object> actions) {
        // The map holds Object values, so the cast gives each lambda a target type; without it the
        // lambda would not compile.
        actions.put("phase4.openDialog", (Runnable) () -> toggleDialog(true));
        actions.put("phase4.closeDialog", (Runnable) () -> toggleDialog(false));
    }

    @Override
    public int getContentWidth() {
        // Clamps width minus a 40-pixel margin to 540–820: a width of 700 gives 660, a width of
        // 1000 gives 820, and a width of 500 still gives 540, wider than the screen.
        return Math.max(540, Math.min(this.width - 40, 820));
    }

    @Override
    public int getStartY(int contentHeight) {
        // Ignores contentHeight and pins the content 16 pixels from the top instead of centering
        // it vertically.
        return 16;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void toggleDialog(boolean visible) {
        // Looks up the dialog by id; if the XML has no such Dialog, the action does nothing.
        Dialog dialog = findById("phase4-dialog", Dialog.class);
        if (dialog != null) {
            dialog.visible(visible);
        }
    }
}
