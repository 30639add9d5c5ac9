/*
 * Shows an item stack in a fixed-size box with no background, selection or click handling. render
 * centres the item at its native 16 pixels inside the padded area and optionally adds the stack
 * decorations. renderTooltipOverlay shows the supplied tooltip lines when there are any, and
 * otherwise the vanilla item tooltip. Stack and tooltip lines come from suppliers that are re-read
 * on every call. None of the setters here invalidate render or measure.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.UINode;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Small inventory-style slot for showing a Minecraft item stack.
 */
@ApiStatus(ApiStability.EXPERIMENTAL)
public class ItemStackView extends UINode {

    private Supplier<ItemStack> stackSupplier = () -> ItemStack.EMPTY;
    /**
     * The default yields an empty list, which makes renderTooltipOverlay fall back to the item's
     * own tooltip.
     */
    private Supplier<List<net.minecraft.network.chat.Component>> tooltipLinesSupplier = List::of;
    private int slotSize = 18;
    private boolean showTooltip = true;
    private boolean showDecorations = true;

    public ItemStackView() {
    }

    public ItemStackView(ItemStack stack) {
        stack(stack);
    }

    /**
     * Captures the stack in a constant supplier, replacing any earlier supplier; null throws.
     */
    public ItemStackView stack(ItemStack stack) {
        Objects.requireNonNull(stack, "stack");
        this.stackSupplier = () -> stack;
        return this;
    }

    public ItemStackView stackSupplier(Supplier<ItemStack> stackSupplier) {
        this.stackSupplier = Objects.requireNonNull(stackSupplier, "stackSupplier");
        return this;
    }

    public ItemStackView tooltipLines(List<net.minecraft.network.chat.Component> tooltipLines) {
        Objects.requireNonNull(tooltipLines, "tooltipLines");
        this.tooltipLinesSupplier = () -> tooltipLines;
        return this;
    }

    public ItemStackView tooltipLinesSupplier(Supplier<List<net.minecraft.network.chat.Component>> tooltipLinesSupplier) {
        this.tooltipLinesSupplier = Objects.requireNonNull(tooltipLinesSupplier, "tooltipLinesSupplier");
        return this;
    }

    /**
     * Affects only the measured size; the item is always drawn at 16 pixels, and with slotSize 8
     * and no padding the centring offset clamps to 0.
     */
    public ItemStackView slotSize(int slotSize) {
        this.slotSize = Math.max(8, slotSize);
        return this;
    }

    public ItemStackView showTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
        return this;
    }

    public ItemStackView showDecorations(boolean showDecorations) {
        this.showDecorations = showDecorations;
        return this;
    }

    public ItemStack getStack() {
        ItemStack stack = stackSupplier.get();
        return stack == null ? ItemStack.EMPTY : stack;
    }

    /**
     * A null list from the supplier becomes an empty list, which selects the item tooltip.
     */
    public List<net.minecraft.network.chat.Component> getTooltipLines() {
        List<net.minecraft.network.chat.Component> tooltipLines = tooltipLinesSupplier.get();
        return tooltipLines == null ? List.of() : tooltipLines;
    }

    public int getSlotSize() {
        return slotSize;
    }

    /**
     * Unlike render, this does not check that the stack exists before testing hover, but both
     * checks must pass before anything is drawn.
     */
    public void renderTooltipOverlay(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!visible || !showTooltip || !isHovered(mouseX, mouseY)) {
            return;
        }

        ItemStack stack = getStack();
        if (stack.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.font == null) {
            return;
        }

        // Custom lines replace the item tooltip entirely; each is converted to visual-order text
        // for renderTooltip.
        List<net.minecraft.network.chat.Component> tooltipLines = getTooltipLines();
        if (!tooltipLines.isEmpty()) {
            List<FormattedCharSequence> visualLines = tooltipLines.stream()
                    .map(net.minecraft.network.chat.Component::getVisualOrderText)
                    .toList();
            graphics.renderTooltip(minecraft.font, visualLines, mouseX, mouseY);
            return;
        }

        graphics.renderTooltip(minecraft.font, stack, mouseX, mouseY);
    }

    @Override
    public void measure(int availableWidth) {
        measuredWidth = slotSize + paddingLeft + paddingRight;
        measuredHeight = slotSize + paddingTop + paddingBottom;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }

        ItemStack stack = getStack();
        if (stack.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.font == null) {
            return;
        }

        // Centres a 16-pixel item inside the padded box: width 22 with padding 2 on each side
        // gives drawX = x + 3.
        int drawX = x + paddingLeft + Math.max(0, (width - paddingLeft - paddingRight - 16) / 2);
        int drawY = y + paddingTop + Math.max(0, (height - paddingTop - paddingBottom - 16) / 2);

        // Drawn directly on the graphics context at native size.
        graphics.renderItem(stack, drawX, drawY);
        if (showDecorations) {
            graphics.renderItemDecorations(minecraft.font, stack, drawX, drawY);
        }

    }
}
