/*
 * A generic drop-down selector node: a header box shows the selected option's label, and when
 * expanded a menu of rows (one per option, each one button-height tall) is stacked directly below
 * it. Fluent setters store the options, label function, change callback, width and
 * header/menu/option colors and corner styles, and invalidate measure or render. render saves the
 * mouse position, which contributeRender then reads for the header hover color, draws the header
 * text and, if inline rendering is on, the menu overlay. Clicks and arrow, Enter and Escape keys
 * change the expanded flag and selectedIndex, and onChange fires only on a row click or when Enter
 * closes the menu. When inline rendering is off, the host must call renderExpandedOverlay itself.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.render.UiRenderContributor;
import com.weldazo.voxelui.client.ui.render.UiRenderLayer;
import com.weldazo.voxelui.client.ui.render.UiRenderPrimitive;
import com.weldazo.voxelui.client.ui.render.UiRenderService;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import org.lwjgl.glfw.GLFW;

@ApiStatus(ApiStability.BETA)
public class Dropdown<T> extends UINode implements StyleInspectable, UiRenderContributor {

    /**
     * Owned list of choices; options() refills it from the caller's list, and getOptions hands out
     * an immutable copy, so outside lists never alias it.
     */
    private final List<T> options = new ArrayList<>();

    /**
     * Default label: a null option renders as an empty string, anything else via toString.
     */
    private Function<? super T, String> labelProvider = value -> value == null ? "" : value.toString();
    /**
     * No-op default so onChange.accept can be called without a null check; the setter rejects
     * null.
     */
    private Consumer<T> onChange = value -> {
    };

    /**
     * -1 means nothing is selected; the header then shows the "<select>" placeholder.
     */
    private int selectedIndex = -1;
    private boolean expanded;
    /**
     * Only a positive value overrides the label-based width in measure; -1 means auto width.
     */
    private int fixedWidth = -1;
    /**
     * When true, render also draws the open menu; when false the host must call
     * renderExpandedOverlay, for example after sibling nodes so the menu stays on top.
     */
    private boolean renderExpandedInline = true;

    private int backgroundColor = Theme.buttonBackgroundColor();
    private int hoverColor = Theme.buttonHoverColor();
    private int borderColor = Theme.buttonBorderColor();
    private int textColor = Theme.buttonTextColor();
    private int headerBackgroundColor = Theme.buttonBackgroundColor();
    private int headerHoverColor = Theme.buttonHoverColor();
    private int headerBorderColor = Theme.buttonBorderColor();
    private int headerTextColor = Theme.buttonTextColor();
    private String headerCornerStyle = "rounded";
    private int menuBackgroundColor = Theme.buttonBackgroundColor();
    private int menuBorderColor = Theme.buttonBorderColor();
    private String menuCornerStyle = "rounded";
    /**
     * A fully zero color means no per-row fill is drawn at all (checked in renderExpandedOverlay).
     */
    private int optionBackgroundColor = 0x00000000;
    private int optionHoverColor = Theme.buttonHoverColor();
    private int optionTextColor = Theme.buttonTextColor();
    private String optionCornerStyle = "square";
    /**
     * Shrinks the hover highlight away from the row and menu edges. The default is scaled here,
     * but optionStyle stores its argument as given, only clamped at zero.
     */
    private int optionHoverInset = UiScale.scale(2);

    /**
     * Mouse position from the latest render; contributeRender reads it to choose the header hover
     * color, since it receives no mouse coordinates.
     */
    private int lastMouseX;
    private int lastMouseY;

    /**
     * Replaces all options. The selection survives only if still in range; otherwise it resets to
     * 0, or -1 for an empty list. E.g. index 4 with a new 3-item list becomes 0, while -1 stays
     * -1.
     */
    public Dropdown<T> options(List<? extends T> options) {
        this.options.clear();
        this.options.addAll(options);
        if (selectedIndex >= this.options.size()) {
            selectedIndex = this.options.isEmpty() ? -1 : 0;
        }
        // Labels may have changed, so the label-based width must be measured again.
        invalidateMeasure();
        return this;
    }

    public Dropdown<T> labelProvider(Function<? super T, String> labelProvider) {
        this.labelProvider = Objects.requireNonNull(labelProvider, "labelProvider");
        invalidateMeasure();
        return this;
    }

    public Dropdown<T> onChange(Consumer<T> onChange) {
        this.onChange = Objects.requireNonNull(onChange, "onChange");
        return this;
    }

    /**
     * Takes unscaled units and stores the scaled value; measure uses it only when positive.
     */
    public Dropdown<T> width(int width) {
        this.fixedWidth = UiScale.scale(width);
        invalidateMeasure();
        return this;
    }

    /**
     * Sets the four base colors and copies them into the header colors, the menu background and
     * border, and the option hover and text colors. Option background and all corner styles are
     * left unchanged.
     */
    public Dropdown<T> colors(int backgroundColor, int hoverColor, int borderColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.hoverColor = hoverColor;
        this.borderColor = borderColor;
        this.textColor = textColor;
        this.headerBackgroundColor = backgroundColor;
        this.headerHoverColor = hoverColor;
        this.headerBorderColor = borderColor;
        this.headerTextColor = textColor;
        this.menuBackgroundColor = backgroundColor;
        this.menuBorderColor = borderColor;
        this.optionHoverColor = hoverColor;
        this.optionTextColor = textColor;
        invalidateRender();
        return this;
    }

    public Dropdown<T> headerStyle(int backgroundColor,
                                   int hoverColor,
                                   int borderColor,
                                   int textColor,
                                   String cornerStyle) {
        this.headerBackgroundColor = backgroundColor;
        this.headerHoverColor = hoverColor;
        this.headerBorderColor = borderColor;
        this.headerTextColor = textColor;
        // A null or blank corner style falls back to "rounded".
        this.headerCornerStyle = normalizeCornerStyle(cornerStyle, "rounded");
        invalidateRender();
        return this;
    }

    public Dropdown<T> menuStyle(int backgroundColor, int borderColor, String cornerStyle) {
        this.menuBackgroundColor = backgroundColor;
        this.menuBorderColor = borderColor;
        this.menuCornerStyle = normalizeCornerStyle(cornerStyle, "rounded");
        invalidateRender();
        return this;
    }

    /**
     * The corner style also accepts "match-menu", "menu" or "inherit-menu" (any case), which
     * switches the hover highlight to follow the menu's own corners; null or blank falls back to
     * "square".
     */
    public Dropdown<T> optionStyle(int backgroundColor,
                                   int hoverColor,
                                   int textColor,
                                   String cornerStyle,
                                   int hoverInset) {
        this.optionBackgroundColor = backgroundColor;
        this.optionHoverColor = hoverColor;
        this.optionTextColor = textColor;
        this.optionCornerStyle = normalizeCornerStyle(cornerStyle, "square");
        this.optionHoverInset = Math.max(0, hoverInset);
        invalidateRender();
        return this;
    }

    /**
     * Clamps into the valid range without firing onChange: with 3 options, 10 becomes 2 and -5
     * becomes 0. An empty list always yields -1.
     */
    public Dropdown<T> selectedIndex(int selectedIndex) {
        if (options.isEmpty()) {
            this.selectedIndex = -1;
            invalidateRender();
            return this;
        }

        this.selectedIndex = Math.max(0, Math.min(selectedIndex, options.size() - 1));
        invalidateRender();
        return this;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns null both when nothing is selected and when the selected option itself is null.
     */
    public T getSelectedValue() {
        if (selectedIndex < 0 || selectedIndex >= options.size()) {
            return null;
        }
        return options.get(selectedIndex);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public List<T> getOptions() {
        return List.copyOf(options);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getHoverColor() {
        return hoverColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public int getHeaderHoverColor() {
        return headerHoverColor;
    }

    public int getHeaderBorderColor() {
        return headerBorderColor;
    }

    public int getHeaderTextColor() {
        return headerTextColor;
    }

    public String getHeaderCornerStyle() {
        return headerCornerStyle;
    }

    public int getMenuBackgroundColor() {
        return menuBackgroundColor;
    }

    public int getMenuBorderColor() {
        return menuBorderColor;
    }

    public String getMenuCornerStyle() {
        return menuCornerStyle;
    }

    public int getOptionBackgroundColor() {
        return optionBackgroundColor;
    }

    public int getOptionHoverColor() {
        return optionHoverColor;
    }

    public int getOptionTextColor() {
        return optionTextColor;
    }

    public String getOptionCornerStyle() {
        return optionCornerStyle;
    }

    public int getOptionHoverInset() {
        return optionHoverInset;
    }

    public Dropdown<T> renderExpandedInline(boolean renderExpandedInline) {
        this.renderExpandedInline = renderExpandedInline;
        invalidateRender();
        return this;
    }

    /**
     * Each entry pairs a style key and its default token with the current value. The hover inset
     * reports the current scaled value against the unscaled default "2".
     */
    @Override
    public List<StyleValue> getDefaultStyles() {
        return List.of(
                new StyleValue("backgroundColor", "button-bg", backgroundColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("hoverColor", "button-hover", hoverColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("borderColor", "button-border", borderColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("textColor", "button-text", textColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("dropdownHeaderBackgroundColor", "button-bg", headerBackgroundColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("dropdownHeaderHoverColor", "button-hover", headerHoverColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("dropdownHeaderBorderColor", "button-border", headerBorderColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("dropdownHeaderTextColor", "button-text", headerTextColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("dropdownHeaderCornerStyle", "rounded", headerCornerStyle, StyleType.ENUM, StyleOrigin.component()),
                new StyleValue("dropdownMenuBackgroundColor", "button-bg", menuBackgroundColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("dropdownMenuBorderColor", "button-border", menuBorderColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("dropdownMenuCornerStyle", "rounded", menuCornerStyle, StyleType.ENUM, StyleOrigin.component()),
                new StyleValue("dropdownOptionBackgroundColor", "0x00000000", optionBackgroundColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("dropdownOptionHoverColor", "button-hover", optionHoverColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("dropdownOptionTextColor", "button-text", optionTextColor, StyleType.COLOR, StyleOrigin.component()),
                new StyleValue("dropdownOptionCornerStyle", "square", optionCornerStyle, StyleType.ENUM, StyleOrigin.component()),
                new StyleValue("dropdownOptionHoverInset", "2", optionHoverInset, StyleType.SIZE, StyleOrigin.component())
        );
    }

    @Override
    public void measure(int availableWidth) {
        // Width of the widest label in the option text style; an empty option list falls back to a
        // scaled 40.
        int maxLabelWidth = options.stream()
                .map(labelProvider)
                .mapToInt(text -> textRenderer().width(text, optionTextStyle()))
                .max()
                .orElse(UiScale.scale(40));
        // Auto width is the widest label plus three medium paddings plus a scaled 10 for the
        // arrow. E.g. a 60 px label with 4 px padding and unit scale gives 60 + 12 + 10 = 82.
        // Height covers only the header, so the open menu overlaps whatever lies below.
        this.measuredWidth = fixedWidth > 0 ? fixedWidth : maxLabelWidth + Theme.paddingMd() * 3 + UiScale.scale(10);
        this.measuredHeight = Theme.buttonHeight() + paddingTop + paddingBottom;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }

        // Must be stored before contributeRender, which reads these fields for the header hover
        // test.
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        int buttonHeight = Theme.buttonHeight();
        int lineHeight = textRenderer().lineHeight(headerTextStyle());

        // Header box goes to the shared render service first, so the label and arrow text drawn
        // next sit on top of it.
        contributeRender(UiRenderService.getInstance());
        // Text is vertically centered in the header: (buttonHeight - lineHeight) / 2 below the
        // top.
        drawText(graphics, selectedLabel(), x + Theme.paddingMd(), y + (buttonHeight - lineHeight) / 2, headerTextStyle());
        // Arrow glyph sits at the right edge, inset by the medium padding plus a scaled 4, and
        // flips between open and closed states.
        drawText(graphics, expanded ? "^" : "v", x + width - Theme.paddingMd() - UiScale.scale(4), y + (buttonHeight - lineHeight) / 2, headerTextStyle());

        if (expanded && renderExpandedInline) {
            renderExpandedOverlay(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        int buttonHeight = Theme.buttonHeight();
        // Hover uses the stored mouse position, so a call outside render sees the position from
        // the previous frame.
        renderBox(renderService, x, y, width, buttonHeight, isInsideHeader(lastMouseX, lastMouseY) ? headerHoverColor : headerBackgroundColor, headerBorderColor, currentLayer(renderService), normalizeCornerStyle(headerCornerStyle, resolveCornerStyle("rounded")));
    }

    /**
     * Public so a host can draw the menu separately; it does nothing while hidden or collapsed.
     */
    public void renderExpandedOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible || !expanded) {
            return;
        }

        // Lift the open menu above surrounding content.
        graphics.pose().pushPose();
        // Every draw below runs under this pushed pose, which popPose restores at the end.
        graphics.pose().translate(0.0F, 0.0F, 200.0F);

        int buttonHeight = Theme.buttonHeight();
        int lineHeight = textRenderer().lineHeight(optionTextStyle());
        UiRenderLayer layer = currentLayer(UiRenderService.getInstance());
        // The menu background spans one button height per option below the header. E.g. 3 options
        // at height 20 cover y+20 to y+80.
        renderBox(UiRenderService.getInstance(), x, y + buttonHeight, width, options.size() * buttonHeight, menuBackgroundColor, menuBorderColor, layer, normalizeCornerStyle(menuCornerStyle, resolveCornerStyle("rounded")));
        for (int i = 0; i < options.size(); i++) {
            // Row i starts (i + 1) button heights below the top, so row 0 sits directly under the
            // header.
            int optionY = y + buttonHeight * (i + 1);
            boolean hovered =
                    mouseX >= x && mouseX <= x + width &&
                            mouseY >= optionY && mouseY <= optionY + buttonHeight;
            // Row fills come before the hover highlight and label, so both are drawn over them.
            if (optionBackgroundColor != 0x00000000) {
                renderFlatBox(UiRenderService.getInstance(), x, optionY, width, buttonHeight, optionBackgroundColor, layer);
            }
            if (hovered) {
                int inset = optionHoverInset;
                boolean matchMenuCorners = matchesMenuCorners();
                // In match-menu mode the whole inset menu shape is drawn clipped to the hovered
                // row, so the first and last rows pick up the menu's rounded corners.
                if (matchMenuCorners) {
                    renderClippedMenuHover(
                            graphics,
                            UiRenderService.getInstance(),
                            x + inset,
                            y + buttonHeight + inset,
                            Math.max(0, width - inset * 2),
                            Math.max(0, options.size() * buttonHeight - inset * 2),
                            optionY + inset,
                            Math.max(0, buttonHeight - inset * 2),
                            optionHoverColor,
                            layer
                    );
                } else {
                    // Top and bottom insets are one scaled pixel smaller than the side inset. E.g.
                    // an inset of 2 at unit scale leaves 2 at the sides and 1 above and below.
                    int insetTop = Math.max(0, inset - UiScale.scale(1));
                    int insetBottom = Math.max(0, inset - UiScale.scale(1));
                    renderOptionSurface(UiRenderService.getInstance(), x + inset, optionY + insetTop, Math.max(0, width - inset * 2), Math.max(0, buttonHeight - insetTop - insetBottom), optionHoverColor, optionCornerStyleFor(i), optionCornerRadiusFor(i), layer);
                }
            }
            drawText(
                    graphics,
                    labelProvider.apply(options.get(i)),
                    x + Theme.paddingMd(),
                    optionY + (buttonHeight - lineHeight) / 2,
                    optionTextStyle()
            );
        }
        // The outline is redrawn with a zero fill after all rows and highlights, so nothing
        // painted inside covers the menu border.
        renderBox(UiRenderService.getInstance(), x, y + buttonHeight, width, options.size() * buttonHeight, 0, menuBorderColor, layer, normalizeCornerStyle(menuCornerStyle, resolveCornerStyle("rounded")));
        graphics.pose().popPose();
    }

    @Override
    public boolean isHovered(int mouseX, int mouseY) {
        if (!visible) {
            return false;
        }

        int buttonHeight = Theme.buttonHeight();
        int totalHeight = buttonHeight + (expanded ? options.size() * buttonHeight : 0);
        return mouseX >= x && mouseX <= x + width &&
                mouseY >= y && mouseY <= y + totalHeight;
    }

    @Override
    public boolean onClick(int mouseX, int mouseY, int button) {
        // Only the left button (0) is handled.
        if (button != 0 || !visible) {
            return false;
        }

        // The header is tested first, so a point on the shared header/row-0 edge toggles the menu
        // instead of selecting.
        if (isInsideHeader(mouseX, mouseY)) {
            expanded = !expanded;
            invalidateRender();
            return true;
        }

        if (expanded) {
            // The first matching row wins. A click selects and fires onChange even when the same
            // row was already selected.
            for (int i = 0; i < options.size(); i++) {
                if (isInsideOption(mouseX, mouseY, i)) {
                    selectedIndex = i;
                    expanded = false;
                    invalidateRender();
                    onChange.accept(options.get(i));
                    return true;
                }
            }
            // A click outside header and rows closes the menu but returns false, so the click can
            // still reach other nodes.
            expanded = false;
            invalidateRender();
        }

        return false;
    }

    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys are handled even while the node is hidden; only an empty list disables them.
        if (options.isEmpty()) {
            return false;
        }

        if (keyCode == GLFW.GLFW_KEY_DOWN) {
            // The first Down only opens the menu; later presses move the selection without firing
            // onChange.
            if (!expanded) {
                expanded = true;
            } else {
                // Stops at the last index: with 3 options, 2 stays 2, while -1 moves to 0.
                selectedIndex = selectedIndex < options.size() - 1 ? selectedIndex + 1 : selectedIndex;
            }
            invalidateRender();
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_UP && expanded) {
            // Stops at 0; a selection of -1 stays -1.
            selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : selectedIndex;
            invalidateRender();
            return true;
        }

        // Enter toggles the menu; only closing it reports the current selection, and opening it
        // never does.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            expanded = !expanded;
            invalidateRender();
            if (!expanded && selectedIndex >= 0 && selectedIndex < options.size()) {
                onChange.accept(options.get(selectedIndex));
            }
            return true;
        }

        // Escape closes without firing onChange, keeping whatever the arrows selected.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && expanded) {
            expanded = false;
            invalidateRender();
            return true;
        }

        return false;
    }

    private String selectedLabel() {
        T selected = getSelectedValue();
        return selected == null ? "<select>" : labelProvider.apply(selected);
    }

    /**
     * Bounds are inclusive on all four edges.
     */
    private boolean isInsideHeader(int mouseX, int mouseY) {
        int buttonHeight = Theme.buttonHeight();
        return mouseX >= x && mouseX <= x + width &&
                mouseY >= y && mouseY <= y + buttonHeight;
    }

    private boolean isInsideOption(int mouseX, int mouseY, int optionIndex) {
        int buttonHeight = Theme.buttonHeight();
        int optionY = y + buttonHeight * (optionIndex + 1);
        return mouseX >= x && mouseX <= x + width &&
                mouseY >= optionY && mouseY <= optionY + buttonHeight;
    }

    /**
     * Shorthand that uses the base border color and the resolved "rounded" corners.
     */
    private void renderBox(UiRenderService renderService, int x, int y, int width, int height, int fillColor, UiRenderLayer layer) {
        renderBox(renderService, x, y, width, height, fillColor, borderColor, layer, resolveCornerStyle("rounded"));
    }

    /**
     * The shape type is resolved from the "rounded-rect" style, falling back to ROUNDED_RECTANGLE,
     * with a 1 px stroke.
     */
    private void renderBox(UiRenderService renderService, int x, int y, int width, int height, int fillColor, int strokeColor, UiRenderLayer layer, String corner) {
        renderService.render(createStyledShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                layer,
                UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
                x,
                y,
                width,
                height,
                fillColor,
                strokeColor,
                1,
                corner
        ));
    }

    /**
     * "square" in any case takes the flat path. Other styles draw a stroke-less shape with an
     * optional radius override (-1 when not in match-menu mode).
     */
    private void renderOptionSurface(UiRenderService renderService, int x, int y, int width, int height, int fillColor, String cornerStyle, float cornerRadiusOverride, UiRenderLayer layer) {
        if ("square".equalsIgnoreCase(cornerStyle)) {
            renderFlatBox(renderService, x, y, width, height, fillColor, layer);
            return;
        }
        renderService.render(createStyledShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
                layer,
                UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
                x,
                y,
                width,
                height,
                fillColor,
                0,
                0,
                normalizeCornerStyle(cornerStyle, "square"),
                cornerRadiusOverride
        ));
    }

    /**
     * A plain rectangle with no stroke, used for row fills and square hover highlights.
     */
    private void renderFlatBox(UiRenderService renderService, int x, int y, int width, int height, int fillColor, UiRenderLayer layer) {
        renderService.render(createStyledShapeCommand(UiRenderPrimitive.PANEL_SHAPE, layer, UiShapeType.RECTANGLE, x, y, width, height, fillColor, 0, 0, "square"));
    }

    // Draws the whole menu shape in the hover color, clipped to the hovered row, so row corners follow the menu's.
    private void renderClippedMenuHover(GuiGraphics graphics,
                                        UiRenderService renderService,
                                        int menuX,
                                        int menuY,
                                        int menuWidth,
                                        int menuHeight,
                                        int rowY,
                                        int rowHeight,
                                        int fillColor,
                                        UiRenderLayer layer) {
        // Skips drawing when the inset consumes the whole area. E.g. an inset of 10 on a 20 px row
        // leaves a 0 px row height.
        if (menuWidth <= 0 || menuHeight <= 0 || rowHeight <= 0) {
            return;
        }
        // enableScissor takes two corners, so the clip area covers exactly the inset row.
        graphics.enableScissor(menuX, rowY, menuX + menuWidth, rowY + rowHeight);
        renderBox(renderService, menuX, menuY, menuWidth, menuHeight, fillColor, 0, layer, normalizeCornerStyle(menuCornerStyle, resolveCornerStyle("rounded")));
        graphics.disableScissor();
    }

    /**
     * Text goes to the text render service first; it is drawn directly only when submit returns
     * false.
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

    private UiTextStyle textStyle() {
        return new UiTextStyle(textColor, false, 1.0f);
    }

    private UiTextStyle headerTextStyle() {
        return new UiTextStyle(headerTextColor, false, 1.0f);
    }

    private UiTextStyle optionTextStyle() {
        return new UiTextStyle(optionTextColor, false, 1.0f);
    }

    /**
     * Only null or blank values are replaced; other values are returned untrimmed and with their
     * original case.
     */
    private static String normalizeCornerStyle(String cornerStyle, String fallback) {
        return cornerStyle == null || cornerStyle.isBlank() ? fallback : cornerStyle;
    }

    /**
     * In match-menu mode a single row takes the menu's corner style; otherwise the first row is
     * rounded on top, the last rounded at the bottom and the middle rows square. E.g. 3 rows give
     * rounded-top, square, rounded-bottom. Any other style is returned as stored.
     */
    private String optionCornerStyleFor(int optionIndex) {
        String normalized = normalizeCornerStyle(optionCornerStyle, "square").trim().toLowerCase();
        if (!"match-menu".equals(normalized) && !"menu".equals(normalized) && !"inherit-menu".equals(normalized)) {
            return optionCornerStyle;
        }
        if (options.size() <= 1) {
            return normalizeCornerStyle(menuCornerStyle, resolveCornerStyle("rounded"));
        }
        if (optionIndex == 0) {
            return "rounded-top";
        }
        if (optionIndex == options.size() - 1) {
            return "rounded-bottom";
        }
        return "square";
    }

    /**
     * Recognizes the same three aliases after trimming and lowercasing.
     */
    private boolean matchesMenuCorners() {
        String normalized = normalizeCornerStyle(optionCornerStyle, "square").trim().toLowerCase();
        return "match-menu".equals(normalized) || "menu".equals(normalized) || "inherit-menu".equals(normalized);
    }

    /**
     * Radius is 18% of the smaller of the width and the menu height, at least 4. E.g. width 100
     * with 3 rows of 20 gives min(100, 60) * 0.18 = 10.8. It returns -1 outside match-menu mode.
     */
    private float optionCornerRadiusFor(int optionIndex) {
        String normalized = normalizeCornerStyle(optionCornerStyle, "square").trim().toLowerCase();
        if (!"match-menu".equals(normalized) && !"menu".equals(normalized) && !"inherit-menu".equals(normalized)) {
            return -1.0f;
        }
        int menuHeight = options.size() * Theme.buttonHeight();
        return Math.max(4.0f, Math.min(width, menuHeight) * 0.18f);
    }

    /**
     * Without an active render context, shapes go to the BASE layer.
     */
    private static UiRenderLayer currentLayer(UiRenderService renderService) {
        return renderService.currentContext() == null ? UiRenderLayer.BASE : renderService.currentContext().layer();
    }
}
