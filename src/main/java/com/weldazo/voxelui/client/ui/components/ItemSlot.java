/*
 * Shows one item stack as a clickable, selectable slot. Rendering runs in a fixed order: the slot
 * background and border are queued on the shared render service, then the item is drawn scaled on
 * the graphics context (or a centred label if the stack is empty), then an optional badge goes in
 * the bottom-right corner. Fill and border colours come from the disabled, selected and
 * highlighted flags and from hover. Hover is tested against the last mouse position that render or
 * isHovered recorded. A click on an enabled slot marks it selected and passes the current stack
 * and button to the click handler.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.render.UiRenderContributor;
import com.weldazo.voxelui.client.ui.render.UiRenderLayer;
import com.weldazo.voxelui.client.ui.render.UiRenderPrimitive;
import com.weldazo.voxelui.client.ui.render.UiRenderService;
import com.weldazo.voxelui.client.ui.render.UiShapeCommand;
import com.weldazo.voxelui.client.ui.render.UiShapeType;
import com.weldazo.voxelui.client.ui.style.StyleInspectable;
import com.weldazo.voxelui.client.ui.style.StyleOrigin;
import com.weldazo.voxelui.client.ui.style.StyleType;
import com.weldazo.voxelui.client.ui.style.StyleValue;
import com.weldazo.voxelui.client.ui.text.UiTextCommand;
import com.weldazo.voxelui.client.ui.text.UiTextRenderService;
import com.weldazo.voxelui.client.ui.text.UiTextRenderer;
import com.weldazo.voxelui.client.ui.text.UiTextRenderers;
import com.weldazo.voxelui.client.ui.text.UiTextStyle;
import com.weldazo.voxelui.client.ui.theme.Theme;
import com.weldazo.voxelui.client.ui.theme.UiScale;

import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/**
 * Inventory-style slot for rendering and selecting a Minecraft item stack.
 * <p>
 * More reusable than {@link ItemStackView}: supports selected, disabled,
 * highlighted, empty-state and badge rendering.
 * </p>
 */
@ApiStatus(ApiStability.EXPERIMENTAL)
public class ItemSlot extends UINode implements UiRenderContributor, StyleInspectable {

    /**
     * Evaluated on every getStack call, so render, tooltip and click handling always see whatever
     * the supplier returns at that moment.
     */
    private Supplier<ItemStack> stackSupplier = () -> ItemStack.EMPTY;
    /**
     * Runs after a successful click has already set selected, with the stack from that same moment
     * and the mouse button number.
     */
    private BiConsumer<ItemStack, Integer> clickHandler = (stack, button) -> {};
    private boolean selected;
    private boolean disabled;
    private boolean highlighted;
    /**
     * Slot edge and item edge in pixels before padding; 16 is the size at which renderItem draws
     * an item unscaled.
     */
    private int slotSize = 18;
    private int itemRenderSize = 16;
    private boolean showTooltip = true;
    private boolean showDecorations = true;
    private boolean showCount = true;
    private String emptyLabel = "";
    private String badge = "";

    /**
     * Read from Theme once, when the slot is constructed; later theme changes do not reach an
     * existing slot unless the colour setters are called.
     */
    private int backgroundColor = Theme.surfaceColor();
    private int hoverColor = Theme.surfaceHoverColor();
    private int selectedColor = Theme.accentDimColor();
    private int borderColor = Theme.borderBrightColor();
    private int selectedBorderColor = Theme.accentColor();
    private int highlightColor = Theme.accentColor();
    private int disabledColor = Theme.buttonDisabledBackgroundColor();
    private int disabledBorderColor = Theme.buttonDisabledBorderColor();
    private int emptyColor = Theme.surfaceColor();
    private int badgeColor = Theme.accentDimColor();
    private int badgeTextColor = Theme.textPrimaryColor();
    private int emptyTextColor = Theme.textMutedColor();
    /**
     * Set by render and by every isHovered call, such as from the tooltip overlay or a click.
     * resolveFillColor gets no mouse position, so the hover fill follows the last coordinates
     * seen here.
     */
    private int lastMouseX;
    private int lastMouseY;

    /**
     * Replaces any earlier supplier with one that always returns this stack; a null stack throws
     * before anything changes.
     */
    public ItemSlot stack(ItemStack stack) {
        Objects.requireNonNull(stack, "stack");
        this.stackSupplier = () -> stack;
        invalidateRender();
        return this;
    }

    public ItemSlot stackSupplier(Supplier<ItemStack> stackSupplier) {
        this.stackSupplier = Objects.requireNonNull(stackSupplier, "stackSupplier");
        invalidateRender();
        return this;
    }

    /**
     * The slot is clamped to at least 16, and the item size is pulled down to fit: slotSize(40)
     * keeps itemRenderSize 16, slotSize(10) gives slot 16 and item 16. Layout is invalidated
     * because measure depends on slotSize.
     */
    public ItemSlot slotSize(int slotSize) {
        this.slotSize = Math.max(16, slotSize);
        this.itemRenderSize = Math.min(itemRenderSize, this.slotSize);
        invalidateMeasure();
        return this;
    }

    /**
     * Only a lower bound of 8 applies here; the size is capped to the inner area at draw time, so
     * itemRenderSize(32) in an unpadded 18-pixel slot draws at 18.
     */
    public ItemSlot itemRenderSize(int itemRenderSize) {
        this.itemRenderSize = Math.max(8, itemRenderSize);
        invalidateRender();
        return this;
    }

    /**
     * Invalidates nothing, because the handler does not affect appearance.
     */
    public ItemSlot onClick(BiConsumer<ItemStack, Integer> clickHandler) {
        this.clickHandler = Objects.requireNonNull(clickHandler, "clickHandler");
        return this;
    }

    public ItemSlot selected(boolean selected) {
        this.selected = selected;
        invalidateRender();
        return this;
    }

    public ItemSlot disabled(boolean disabled) {
        this.disabled = disabled;
        invalidateRender();
        return this;
    }

    public ItemSlot highlighted(boolean highlighted) {
        this.highlighted = highlighted;
        invalidateRender();
        return this;
    }

    public ItemSlot showTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
        invalidateRender();
        return this;
    }

    public ItemSlot showDecorations(boolean showDecorations) {
        this.showDecorations = showDecorations;
        invalidateRender();
        return this;
    }

    public ItemSlot showCount(boolean showCount) {
        this.showCount = showCount;
        invalidateRender();
        return this;
    }

    /**
     * Null becomes empty; a blank label is never drawn, so the empty slot shows only its fill.
     */
    public ItemSlot emptyLabel(String emptyLabel) {
        this.emptyLabel = emptyLabel == null ? "" : emptyLabel;
        invalidateRender();
        return this;
    }

    public ItemSlot badge(String badge) {
        this.badge = badge == null ? "" : badge;
        invalidateRender();
        return this;
    }

    public ItemSlot colors(int backgroundColor, int hoverColor, int selectedColor, int borderColor) {
        this.backgroundColor = backgroundColor;
        this.hoverColor = hoverColor;
        this.selectedColor = selectedColor;
        this.borderColor = borderColor;
        invalidateRender();
        return this;
    }

    public ItemSlot stateColors(int selectedBorderColor, int highlightColor, int disabledColor,
                                int disabledBorderColor, int emptyColor) {
        this.selectedBorderColor = selectedBorderColor;
        this.highlightColor = highlightColor;
        this.disabledColor = disabledColor;
        this.disabledBorderColor = disabledBorderColor;
        this.emptyColor = emptyColor;
        invalidateRender();
        return this;
    }

    public ItemSlot badgeColors(int badgeColor, int badgeTextColor) {
        this.badgeColor = badgeColor;
        this.badgeTextColor = badgeTextColor;
        invalidateRender();
        return this;
    }

    /**
     * A supplier returning null is normalised to ItemStack.EMPTY so callers can always call
     * isEmpty.
     */
    public ItemStack getStack() {
        ItemStack stack = stackSupplier.get();
        return stack == null ? ItemStack.EMPTY : stack;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public int getSlotSize() {
        return slotSize;
    }

    public int getItemRenderSize() {
        return itemRenderSize;
    }

    public boolean isShowTooltip() {
        return showTooltip;
    }

    /**
     * Draws the vanilla item tooltip. It is skipped when the slot is disabled, tooltips are off,
     * the pointer is outside, or the stack is empty, even if an empty label is set. The isHovered
     * call also updates the stored mouse position.
     */
    public void renderTooltipOverlay(GuiGraphics graphics, int mouseX, int mouseY) {
        if (disabled || !showTooltip || !isHovered(mouseX, mouseY)) {
            return;
        }

        ItemStack stack = getStack();
        Minecraft minecraft = Minecraft.getInstance();
        if (stack.isEmpty() || minecraft == null || minecraft.font == null) {
            return;
        }

        graphics.renderTooltip(minecraft.font, stack, mouseX, mouseY);
    }

    public boolean isShowDecorations() {
        return showDecorations;
    }

    public boolean isShowCount() {
        return showCount;
    }

    public String getEmptyLabel() {
        return emptyLabel;
    }

    public String getBadge() {
        return badge;
    }

    @Override
    public List<StyleValue> getDefaultStyles() {
        // Reports the current field values under their theme token names, so values set through
        // colors, stateColors or badgeColors appear here too.
        return List.of(
                new StyleValue("bgColor", "surface", backgroundColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("hoverColor", "surface-hover", hoverColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("selectedColor", "accent-dim", selectedColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("borderColor", "border-bright", borderColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("selectedBorderColor", "accent", selectedBorderColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("highlightColor", "accent", highlightColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("disabledColor", "button-disabled-bg", disabledColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("disabledBorderColor", "button-disabled-border", disabledBorderColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("emptyColor", "surface", emptyColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("badgeColor", "accent-dim", badgeColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("badgeTextColor", "text-primary", badgeTextColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("emptyTextColor", "text-muted", emptyTextColor, StyleType.COLOR, StyleOrigin.component())
        );
    }

    @Override
    public void measure(int availableWidth) {
        // Ignores availableWidth; with slotSize 18 and padding 2 on each side this gives 22 by 22.
        measuredWidth = slotSize + paddingLeft + paddingRight;
        measuredHeight = slotSize + paddingTop + paddingBottom;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }

        // Stored before contributeRender so resolveFillColor tests hover against this frame's
        // pointer.
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        // The order sets the stacking: the queued panel first, then the item drawn directly, then
        // the badge last so it covers the item's corner.
        UiRenderService renderService = UiRenderService.getInstance();
        contributeRender(renderService);
        renderItemContents(graphics, mouseX, mouseY);
        renderBadge(graphics);
    }

    @Override
    public boolean onClick(int mouseX, int mouseY, int button) {
        // A disabled slot or a click outside the bounds returns false, reporting the click as
        // unhandled.
        if (disabled || !isHovered(mouseX, mouseY)) {
            return false;
        }
        // Set before the handler runs, so the handler sees isSelected true and can call
        // selected(false) to undo it; clicking never clears the selection by itself.
        this.selected = true;
        invalidateRender();
        clickHandler.accept(getStack(), button);
        return true;
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        int fillColor = resolveFillColor();
        int strokeColor = resolveStrokeColor();
        // A highlighted, enabled slot defaults to a 2-pixel border, otherwise 1; disabled forces
        // 1. The default passes through resolveRenderBorderThickness like the other values below.
        float strokeThickness = disabled
                ? resolveRenderBorderThickness(1)
                : resolveRenderBorderThickness(highlighted ? 2 : 1);
        renderService.render(new UiShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                resolveShaderVariant("default"),
                UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
                x,
                y,
                width,
                height,
                resolveRenderFillColor(fillColor),
                resolveRenderBorderColor(strokeColor),
                strokeThickness,
                resolveCornerStyle("rounded")
        ));

        // The disabled state adds a second, borderless shape inset one scaled pixel on each side;
        // width and height are clamped at 0 so a node smaller than two scaled pixels gives no
        // negative size.
        if (disabled) {
            renderService.render(new UiShapeCommand(
                    UiRenderPrimitive.PANEL_SHAPE,
                    currentLayer(renderService),
                    resolveShaderVariant("default"),
                    UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
                    x + UiScale.scale(1),
                    y + UiScale.scale(1),
                    Math.max(0, width - UiScale.scale(2)),
                    Math.max(0, height - UiScale.scale(2)),
                    0x66000000,
                    0,
                    0.0f,
                    resolveCornerStyle("rounded")
            ));
        }
    }

    private void renderItemContents(GuiGraphics graphics, int mouseX, int mouseY) {
        ItemStack stack = getStack();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.font == null) {
            return;
        }

        // The inner box never goes below 16. Example: width 22, padding 2 each side gives inner
        // 18; with itemRenderSize 16 the item is 16 and sits at x + 2 + 1.
        int innerWidth = Math.max(16, width - paddingLeft - paddingRight);
        int innerHeight = Math.max(16, height - paddingTop - paddingBottom);
        int actualItemSize = Math.min(itemRenderSize, Math.min(innerWidth, innerHeight));
        int itemX = x + paddingLeft + Math.max(0, (innerWidth - actualItemSize) / 2);
        int itemY = y + paddingTop + Math.max(0, (innerHeight - actualItemSize) / 2);

        // The empty label is centred on the whole node, padding included, at 0.8 text scale;
        // returning here also skips decorations.
        if (stack.isEmpty()) {
            if (!emptyLabel.isBlank()) {
                UiTextStyle style = new UiTextStyle(emptyTextColor, false, 0.8f);
                int textWidth = textRenderer().width(emptyLabel, style);
                int lineHeight = textRenderer().lineHeight(style);
                int textX = x + Math.max(0, (width - textWidth) / 2);
                int textY = y + Math.max(0, (height - lineHeight) / 2);
                drawText(graphics, emptyLabel, textX, textY, style);
            }
            return;
        }

        // renderItem draws at 16 pixels, so the pose is scaled by size/16 (24 gives 1.5). Push and
        // pop restore the pose so later drawing is not scaled.
        float scale = actualItemSize / 16.0f;
        graphics.pose().pushPose();
        graphics.pose().translate(itemX, itemY, 0.0f);
        graphics.pose().scale(scale, scale, 1.0f);
        graphics.renderItem(stack, 0, 0);
        graphics.pose().popPose();

        // Decorations are drawn at unscaled coordinates. A null label keeps the game's default
        // count text; an empty string suppresses it.
        if (showDecorations) {
            String countLabel = showCount ? null : "";
            graphics.renderItemDecorations(minecraft.font, stack, itemX, itemY, countLabel);
        }

    }

    /**
     * Example at scale 1: text width 10 gives a badge 18 wide, placed so its right edge is 2
     * pixels inside the slot's right edge.
     */
    private void renderBadge(GuiGraphics graphics) {
        if (badge.isBlank()) {
            return;
        }

        UiTextStyle badgeStyle = new UiTextStyle(badgeTextColor, false, 0.8f);
        int textWidth = textRenderer().width(badge, badgeStyle);
        int textHeight = textRenderer().lineHeight(badgeStyle);
        int horizontalPadding = UiScale.scale(4);
        int verticalPadding = UiScale.scale(2);
        int badgeWidth = textWidth + horizontalPadding * 2;
        int badgeHeight = textHeight + verticalPadding * 2;
        int badgeX = x + width - badgeWidth - UiScale.scale(2);
        int badgeY = y + height - badgeHeight - UiScale.scale(2);

        UiRenderService renderService = UiRenderService.getInstance();
        // Badge colour, transparent border and "rounded" corners are passed directly rather than
        // through the resolveRender methods, unlike the slot panel.
        renderService.render(new UiShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                resolveShaderVariant("default"),
                UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
                badgeX,
                badgeY,
                badgeWidth,
                badgeHeight,
                badgeColor,
                0x00000000,
                0.0f,
                "rounded"
        ));
        drawText(graphics, badge, badgeX + horizontalPadding, badgeY + verticalPadding, badgeStyle);
    }

    /**
     * Priority is disabled, selected, hover, empty, background. An emptyColor of 0 is treated as
     * unset, so an empty slot then falls back to backgroundColor.
     */
    private int resolveFillColor() {
        ItemStack stack = getStack();
        if (disabled) {
            return disabledColor;
        }
        if (selected) {
            return selectedColor;
        }
        if (isHovered(lastMouseX, lastMouseY)) {
            return hoverColor;
        }
        if (stack.isEmpty() && emptyColor != 0) {
            return emptyColor;
        }
        return backgroundColor;
    }

    /**
     * Unlike the fill, highlight outranks selection here, so a slot that is both highlighted and
     * selected shows the highlight border on the selected fill.
     */
    private int resolveStrokeColor() {
        if (disabled) {
            return disabledBorderColor;
        }
        if (highlighted) {
            return highlightColor;
        }
        if (selected) {
            return selectedBorderColor;
        }
        return borderColor;
    }

    @Override
    public boolean isHovered(int mouseX, int mouseY) {
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        return super.isHovered(mouseX, mouseY);
    }

    /**
     * The text render service is tried first; only when submit returns false is the text drawn
     * immediately with the current renderer.
     */
    private static void drawText(GuiGraphics graphics, String text, int x, int y, UiTextStyle style) {
        if (UiTextRenderService.getInstance().submit(new UiTextCommand(text, x, y, style))) {
            return;
        }
        textRenderer().draw(graphics, text, x, y, style);
    }

    private static UiTextRenderer textRenderer() {
        return UiTextRenderers.current();
    }

    /**
     * Uses the layer of the current render context, or BASE when there is none.
     */
    private static UiRenderLayer currentLayer(UiRenderService renderService) {
        return renderService.currentContext() == null
                ? UiRenderLayer.BASE
                : renderService.currentContext().layer();
    }
}
