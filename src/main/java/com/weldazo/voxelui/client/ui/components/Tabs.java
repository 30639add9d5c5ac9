/*
 * Implements a tabbed container that keeps an ordered list of tabs, each with a title, a badge and
 * a content node. It shows a header panel of clickable tab items and only the selected tab's
 * content. Whenever tabs, selection or orientation change, the header panel is rebuilt from the
 * list, and `measure` rebuilds it as well. `layout` remembers its arguments so that `selectTab`
 * can re-measure and re-lay out at once after a header click or arrow key. Clicks go to the header
 * before the selected content, and other input, ticks and rendering reach only the header and the
 * selected content.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.Direction;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.render.UiRenderContributor;
import com.weldazo.voxelui.client.ui.render.UiRenderLayer;
import com.weldazo.voxelui.client.ui.render.UiRenderPrimitive;
import com.weldazo.voxelui.client.ui.render.UiRenderService;
import com.weldazo.voxelui.client.ui.render.UiShapeCommand;
import com.weldazo.voxelui.client.ui.render.UiShapeType;
import com.weldazo.voxelui.client.ui.text.UiTextCommand;
import com.weldazo.voxelui.client.ui.text.UiTextRenderService;
import com.weldazo.voxelui.client.ui.text.UiTextRenderer;
import com.weldazo.voxelui.client.ui.text.UiTextRenderers;
import com.weldazo.voxelui.client.ui.text.UiTextStyle;
import com.weldazo.voxelui.client.ui.theme.Theme;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A tabbed container with a tab header and one visible content panel.
 */
@ApiStatus(ApiStability.BETA)
public class Tabs extends UINode implements UiRenderContributor {

    /** Main-axis direction used by the tab header. */
    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * Serves both as the spacing between header items, passed to the header `Panel`, and as the
     * gap between the header and the content area.
     */
    private static final int HEADER_GAP = 4;
    /**
     * Added to every tab item's height and used as the thickness of the selected-tab strip.
     */
    private static final int ACTIVE_INDICATOR_THICKNESS = 2;
    private static final int TAB_HORIZONTAL_PADDING = 8;
    private static final int TAB_VERTICAL_PADDING = 6;
    private static final int BADGE_HORIZONTAL_PADDING = 4;
    /**
     * Keeps short badges from collapsing: a badge text 3 px wide gives 3 + 2 * 4 = 11, so it is
     * widened to 12.
     */
    private static final int BADGE_MIN_WIDTH = 12;

    /**
     * List order is header item order, and `selectedIndex` indexes into it.
     */
    private final List<Tab> tabs = new ArrayList<>();
    /**
     * `rebuildHeader` replaces this instance rather than mutating it, so a reference obtained
     * earlier stops being the live header.
     */
    private Panel header = new Panel(Direction.ROW, HEADER_GAP);
    /**
     * Stays 0 when there are no tabs; otherwise the setter and `selectTab` keep it within
     * 0..size-1.
     */
    private int selectedIndex = 0;
    /**
     * A no-op default lets `selectTab` call it without a null check; the setter rejects null.
     */
    private Consumer<Integer> onTabChanged = index -> {};
    /**
     * A value of -1 means no background was set, and `contributeRender` turns it into a fully
     * transparent fill.
     */
    private int backgroundColor = -1;
    private int borderColor = -1;
    /**
     * A separate flag, so any `borderColor` value, including 0, counts once `border` has been
     * called.
     */
    private boolean hasBorder = false;
    private Orientation orientation = Orientation.HORIZONTAL;
    /**
     * These cached arguments from the last `measure` and `layout` calls are replayed by
     * `selectTab`, so a selection change relays out in place.
     */
    private int lastAvailableWidth = 0;
    private int lastLayoutX = 0;
    private int lastLayoutY = 0;
    private int lastLayoutWidth = 0;
    private int lastLayoutAvailableHeight = 0;
    private boolean lastLayoutStretch = false;
    /**
     * Guards that replay, because before the first layout the cached position and size are
     * meaningless zeros.
     */
    private boolean hasBeenLaidOut = false;

    /**
     * Adds a titled content item.
     *
     * @param title tab title
     * @param content tab content
     * @return this tabs container
     */
    public Tabs addTab(String title, UINode content) {
        // Each content is parented here even though only the selected one is laid out, and
        // `getLifecycleChildren` reports all of them.
        content.setParent(this);
        tabs.add(new Tab(title, "", content));
        // The header must gain an item for the new tab, and the measured size changes, so both are
        // refreshed.
        rebuildHeader();
        invalidateMeasure();
        return this;
    }

    /**
     * Adds a titled content item with a small badge/counter.
     *
     * @param title tab title
     * @param badge badge text (e.g. "3", "!", empty)
     * @param content tab content
     * @return this tabs container
     */
    public Tabs addTab(String title, String badge, UINode content) {
        content.setParent(this);
        // A null badge is normalized to an empty string, which header items treat as "no badge".
        tabs.add(new Tab(title, badge == null ? "" : badge, content));
        rebuildHeader();
        invalidateMeasure();
        return this;
    }

    /**
     * Sets the selected tab index.
     *
     * @param selectedIndex selected tab index
     * @return this tabs container
     */
    public Tabs selectedIndex(int selectedIndex) {
        // With no tabs the index is pinned to 0, so `getSelectedContent` can rely on its empty
        // check alone.
        if (tabs.isEmpty()) {
            this.selectedIndex = 0;
        } else {
            // Clamps rather than rejects: with 3 tabs, 5 becomes 2 and -1 becomes 0. Unlike
            // `selectTab`, this neither fires `onTabChanged` nor relays out immediately.
            this.selectedIndex = Math.max(0, Math.min(selectedIndex, tabs.size() - 1));
        }
        // Rebuilding moves the selected flag to the right header item.
        rebuildHeader();
        invalidateMeasure();
        return this;
    }

    /**
     * Sets the callback invoked when selection changes.
     *
     * @param onTabChanged selection callback receiving the new selected index
     * @return this tabs container
     */
    public Tabs onTabChanged(Consumer<Integer> onTabChanged) {
        // Passing null throws `NullPointerException` with the message "onTabChanged".
        this.onTabChanged = Objects.requireNonNull(onTabChanged, "onTabChanged");
        return this;
    }

    public Tabs orientation(Orientation orientation) {
        // Null falls back to `HORIZONTAL`; the header is rebuilt because its ROW/COLUMN direction
        // and the items' shape depend on orientation.
        this.orientation = orientation == null ? Orientation.HORIZONTAL : orientation;
        rebuildHeader();
        invalidateMeasure();
        return this;
    }

    public Tabs background(int color) {
        this.backgroundColor = color;
        invalidateRender();
        return this;
    }

    /**
     * The border is enabled even if the color passed has zero alpha.
     */
    public Tabs border(int color) {
        this.borderColor = color;
        this.hasBorder = true;
        invalidateRender();
        return this;
    }

    /**
     * These overrides only re-declare the return type as `Tabs` so chained configuration keeps the
     * concrete type; each delegates to `UINode` unchanged.
     */
    @Override
    public Tabs margin(int all) {
        return super.margin(all);
    }

    @Override
    public Tabs margin(int vertical, int horizontal) {
        return super.margin(vertical, horizontal);
    }

    @Override
    public Tabs padding(int all) {
        return super.padding(all);
    }

    @Override
    public Tabs padding(int vertical, int horizontal) {
        return super.padding(vertical, horizontal);
    }

    @Override
    public Tabs minWidth(int min) {
        return super.minWidth(min);
    }

    @Override
    public Tabs minHeight(int min) {
        return super.minHeight(min);
    }

    @Override
    public Tabs maxWidth(int max) {
        return super.maxWidth(max);
    }

    @Override
    public Tabs maxHeight(int max) {
        return super.maxHeight(max);
    }

    @Override
    public Tabs visible(boolean v) {
        return super.visible(v);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Orientation getOrientation() {
        return orientation;
    }

    /**
     * Returns badge text for a tab index.
     *
     * @param index tab index
     * @return badge text (empty if none)
     */
    public String getTabBadge(int index) {
        // An out-of-range index yields an empty string instead of throwing.
        if (index < 0 || index >= tabs.size()) {
            return "";
        }
        return tabs.get(index).badge();
    }

    public UINode getSelectedContent() {
        // Returns null only when there are no tabs; otherwise `selectedIndex` is in range by the
        // class invariant.
        if (tabs.isEmpty()) {
            return null;
        }
        return tabs.get(selectedIndex).content();
    }

    public Panel getHeader() {
        // Returns whichever panel is current; the next `measure` or selection change installs a
        // new one.
        return header;
    }

    @Override
    public List<UINode> getLifecycleChildren() {
        // The header comes first, then every tab's content, including unselected ones, with
        // capacity sized for exactly that count.
        List<UINode> lifecycleChildren = new ArrayList<>(tabs.size() + 1);
        lifecycleChildren.add(header);
        for (Tab tab : tabs) {
            lifecycleChildren.add(tab.content());
        }
        return lifecycleChildren;
    }

    @Override
    public void measure(int availableWidth) {
        // Cached so `selectTab` can measure again with the same width.
        lastAvailableWidth = availableWidth;
        // The header is rebuilt on every measure, so its items are fresh nodes whose remembered
        // mouse position starts at 0,0 until they next render.
        rebuildHeader();
        // Margins and padding are both removed: an available width of 200 with margin 4 and
        // padding 6 on each side leaves 200 - 8 - 12 = 180.
        int innerWidth = Math.max(0, availableWidth - marginLeft - marginRight - paddingLeft - paddingRight);
        header.measure(innerWidth);

        UINode selectedContent = getSelectedContent();
        int totalHeight;
        int maxWidth;
        // Horizontal stacks header over content. A header 20 high and content 50 high give 20 + 4
        // + 50 = 74, and the width is the wider of the two.
        if (orientation == Orientation.HORIZONTAL) {
            totalHeight = header.getOuterHeight();
            maxWidth = header.getOuterWidth();
            if (selectedContent != null) {
                selectedContent.measure(innerWidth);
                totalHeight += tabs.isEmpty() ? 0 : HEADER_GAP;
                totalHeight += selectedContent.getOuterHeight();
                maxWidth = Math.max(maxWidth, selectedContent.getOuterWidth());
            }
        } else {
            // Vertical puts content beside the header. An inner width of 300, a header of 96 and
            // the gap of 4 leave 200 for content.
            int contentWidth = Math.max(0, innerWidth - header.getOuterWidth() - HEADER_GAP);
            totalHeight = header.getOuterHeight();
            maxWidth = header.getOuterWidth();
            if (selectedContent != null) {
                selectedContent.measure(contentWidth);
                // Width is header + gap + content, and height is the taller of header and content.
                maxWidth += tabs.isEmpty() ? 0 : HEADER_GAP;
                maxWidth += selectedContent.getOuterWidth();
                totalHeight = Math.max(totalHeight, selectedContent.getOuterHeight());
            }
        }

        // The result covers content plus padding, floored by `minWidth` and `minHeight`; margins
        // are not added here.
        measuredWidth = Math.max(maxWidth + paddingLeft + paddingRight, minWidth);
        measuredHeight = Math.max(totalHeight + paddingTop + paddingBottom, minHeight);
    }

    @Override
    public void layout(int x, int y, int width, int availableHeight) {
        layout(x, y, width, availableHeight, false);
    }

    @Override
    public void layout(int x, int y, int width, int availableHeight, boolean stretchMainAxis) {
        // Arguments are recorded before laying out so that `selectTab` can replay this exact call.
        lastLayoutX = x;
        lastLayoutY = y;
        lastLayoutWidth = width;
        lastLayoutAvailableHeight = availableHeight;
        lastLayoutStretch = stretchMainAxis;
        hasBeenLaidOut = true;
        // The superclass call sets `x`, `y`, `width` and `height`, which the code below reads as
        // this node's final box.
        super.layout(x, y, width, availableHeight, stretchMainAxis);

        // Inner sizes come from the final box, not the available width, so a stretched container
        // passes its extra space on.
        int innerWidth = Math.max(0, this.width - paddingLeft - paddingRight);
        int innerHeight = Math.max(0, height - paddingTop - paddingBottom);
        int headerX = this.x + paddingLeft;
        int headerY = this.y + paddingTop;

        UINode selectedContent = getSelectedContent();
        if (orientation == Orientation.HORIZONTAL) {
            // In horizontal mode the header gets the full inner width.
            header.layout(headerX, headerY, innerWidth);
            if (selectedContent != null) {
                int contentGap = tabs.isEmpty() ? 0 : HEADER_GAP;
                int contentY = headerY + header.getOuterHeight() + contentGap;
                // Content gets at least its measured height: inner 100, header 20 and gap 4 leave
                // 76, so content measured at 40 receives 76. It stretches along its main axis only
                // when its flex-grow is positive.
                int remainingHeight = Math.max(0, innerHeight - header.getOuterHeight() - contentGap);
                selectedContent.layout(
                        headerX,
                        contentY,
                        innerWidth,
                        Math.max(selectedContent.getOuterHeight(), remainingHeight),
                        selectedContent.getFlexGrow() > 0.0
                );
            }
            // Returning here skips the vertical layout below.
            return;
        }

        // The header column is capped at the inner width (measured 96 with inner 80 gives 80). It
        // is laid out with the full inner height and stretched so the column fills it.
        int headerWidth = Math.min(header.getMeasuredWidth(), innerWidth);
        header.layout(headerX, headerY, headerWidth, innerHeight, true);
        if (selectedContent != null) {
            int contentGap = tabs.isEmpty() ? 0 : HEADER_GAP;
            // The content's x and width use the header's laid-out width, which may be smaller than
            // its measured width because of the cap above.
            int contentX = headerX + header.getWidth() + contentGap;
            int contentWidth = Math.max(0, innerWidth - header.getWidth() - contentGap);
            selectedContent.layout(
                    contentX,
                    headerY,
                    contentWidth,
                    innerHeight,
                    selectedContent.getFlexGrow() > 0.0
            );
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A hidden container draws nothing, neither its background, header nor content.
        if (!visible) {
            return;
        }

        // The background shape is submitted before the header and content render calls.
        contributeRender(UiRenderService.getInstance());
        header.render(graphics, mouseX, mouseY, partialTick);

        UINode selectedContent = getSelectedContent();
        if (selectedContent != null && selectedContent.isVisible()) {
            selectedContent.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void contributeRender(UiRenderService renderService) {
        // These fallbacks go to `createStyledShapeCommand`: an unset background or border becomes
        // fully transparent.
        int fallbackFill = backgroundColor == -1 ? 0x00000000 : backgroundColor;
        int fallbackBorder = hasBorder ? borderColor : 0x00000000;
        UiShapeCommand command = createStyledShapeCommand(
                UiRenderPrimitive.PANEL_SHAPE,
            currentLayer(renderService),
                UiShapeType.fromStyle(resolveShape("rounded-rect"), UiShapeType.ROUNDED_RECTANGLE),
                x,
                y,
                width,
                height,
                fallbackFill,
                fallbackBorder,
                1,
            "rounded"
        );
        // The draw is skipped when both fill colors have zero alpha and the border is either
        // zero-alpha or zero-thickness. For example, 0x80000000 | 0x00FFFFFF has a top byte of
        // 0x80, so that command is drawn.
        if ((command.fillColorStart() | command.fillColorEnd()) >>> 24 == 0
            && (command.borderColor() >>> 24 == 0 || command.borderThickness() <= 0.0f)) {
            return;
        }

        renderService.render(command);
    }

    @Override
    public boolean onClick(int mouseX, int mouseY, int button) {
        // The header is asked first, so a tab click is consumed before content sees it; only the
        // selected content ever receives clicks.
        if (header.onClick(mouseX, mouseY, button)) {
            return true;
        }

        UINode selectedContent = getSelectedContent();
        return selectedContent != null && selectedContent.onClick(mouseX, mouseY, button);
    }

    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (!tabs.isEmpty()) {
            // Keys are consumed only when selection can move. Left on the first tab is not
            // consumed and falls through to the selected content.
            if (isPreviousKey(keyCode) && selectedIndex > 0) {
                selectTab(selectedIndex - 1);
                return true;
            }
            if (isNextKey(keyCode) && selectedIndex < tabs.size() - 1) {
                selectTab(selectedIndex + 1);
                return true;
            }
        }

        UINode selectedContent = getSelectedContent();
        return selectedContent != null && selectedContent.onKeyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean onCharTyped(char codePoint, int modifiers) {
        // Typed characters, like the other pointer events below, reach only the selected content;
        // hidden tabs get no input.
        UINode selectedContent = getSelectedContent();
        return selectedContent != null && selectedContent.onCharTyped(codePoint, modifiers);
    }

    @Override
    public boolean onMouseScrolled(double mouseX, double mouseY, double delta) {
        UINode selectedContent = getSelectedContent();
        return selectedContent != null && selectedContent.onMouseScrolled(mouseX, mouseY, delta);
    }

    @Override
    public boolean onMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        UINode selectedContent = getSelectedContent();
        return selectedContent != null
                && selectedContent.onMouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean onMouseReleased(double mouseX, double mouseY, int button) {
        UINode selectedContent = getSelectedContent();
        return selectedContent != null && selectedContent.onMouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void tick() {
        // Only the header and the selected content tick, so unselected contents are paused.
        header.tick();
        UINode selectedContent = getSelectedContent();
        if (selectedContent != null) {
            selectedContent.tick();
        }
    }

    private void rebuildHeader() {
        // A brand-new panel is created each time, with its direction taken from orientation;
        // `clear` runs on that fresh panel before the items are added.
        header = new Panel(orientation == Orientation.HORIZONTAL ? Direction.ROW : Direction.COLUMN, HEADER_GAP);
        header.setParent(this);
        header.clear();
        for (int i = 0; i < tabs.size(); i++) {
            // A per-iteration copy is needed so each header item's lambda selects its own index.
            final int index = i;
            boolean selected = i == selectedIndex;
            Tab tab = tabs.get(i);
            // Each item gets the selected flag for its index and a callback into `selectTab`.
            header.add(new TabHeaderNode(tab.title(), tab.badge(), selected, orientation, () -> selectTab(index)));
        }
    }

    private void selectTab(int nextIndex) {
        // Out-of-range indices and reselecting the current tab are ignored, so the callback fires
        // only on a real change.
        if (nextIndex < 0 || nextIndex >= tabs.size() || nextIndex == selectedIndex) {
            return;
        }

        selectedIndex = nextIndex;
        invalidateMeasure();
        // The callback sees the new index before the container relays out.
        onTabChanged.accept(selectedIndex);
        // When triggered from a header item this runs during the header's click handling, and the
        // `measure` call below replaces that header with a new panel. Replaying the cached
        // `measure` and `layout` calls shows the new content at once.
        if (hasBeenLaidOut) {
            measure(lastAvailableWidth);
            layout(lastLayoutX, lastLayoutY, lastLayoutWidth, lastLayoutAvailableHeight, lastLayoutStretch);
        } else {
            // Before any layout, only the header is rebuilt so the highlight moves; sizing waits
            // for the normal pass.
            rebuildHeader();
        }
    }

    private boolean isPreviousKey(int keyCode) {
        // Previous is Left for horizontal headers and Up for vertical ones, matching the header's
        // axis.
        return orientation == Orientation.HORIZONTAL
                ? keyCode == InputConstants.KEY_LEFT
                : keyCode == InputConstants.KEY_UP;
    }

    private boolean isNextKey(int keyCode) {
        return orientation == Orientation.HORIZONTAL
                ? keyCode == InputConstants.KEY_RIGHT
                : keyCode == InputConstants.KEY_DOWN;
    }

    /**
     * Internal tab record.
     */
    private record Tab(String title, String badge, UINode content) {
    }

    /**
     * Header item representing one tab title button.
     */
    private static final class TabHeaderNode extends UINode implements UiRenderContributor {

        private final String title;
        private final String badge;
        private final boolean selected;
        private final Orientation orientation;
        private final Runnable onClick;
        /**
         * The mouse position is saved during render because `contributeRender` gets no mouse
         * arguments but needs it for hover.
         */
        private int lastMouseX;
        private int lastMouseY;

        private TabHeaderNode(String title, String badge, boolean selected, Orientation orientation, Runnable onClick) {
            // Null title and badge are normalized so later `isBlank` and width calls are safe.
            this.title = title == null ? "" : title;
            this.badge = badge == null ? "" : badge;
            this.selected = selected;
            this.orientation = orientation;
            this.onClick = onClick;
        }

        @Override
        public void measure(int availableWidth) {
            // Width is 2 * 8 + title width + optional (4 + badge width). A title 30 wide with a
            // badge 6 wide gives a badge width of max(12, 6 + 8) = 14, so 16 + 30 + 4 + 14 = 64. A
            // line height of 9 gives a height of 9 + 12 + 2 = 23.
            int fontWidth = textRenderer().width(title, titleStyle());
            int badgeWidth = badgeWidth();
            measuredWidth = TAB_HORIZONTAL_PADDING * 2 + fontWidth + (badge.isBlank() ? 0 : BADGE_HORIZONTAL_PADDING + badgeWidth);
            measuredHeight = textRenderer().lineHeight(titleStyle()) + TAB_VERTICAL_PADDING * 2 + ACTIVE_INDICATOR_THICKNESS;
            if (orientation == Orientation.VERTICAL) {
                // Vertical tab items are never narrower than 96 px.
                measuredWidth = Math.max(measuredWidth, 96);
            }
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (!visible) {
                return;
            }

            // Stored before `contributeRender` so the hover test uses this frame's position.
            this.lastMouseX = mouseX;
            this.lastMouseY = mouseY;
            UiRenderService renderService = UiRenderService.getInstance();
            contributeRender(renderService);

            // The indicator goes after the background shape and before the text.
            if (selected) {
                renderSelectedIndicator(renderService, graphics);
            }

            // The title is left-aligned inside the horizontal and vertical padding.
            int textX = x + TAB_HORIZONTAL_PADDING;
            int textY = y + TAB_VERTICAL_PADDING;
            drawText(graphics, title, textX, textY, titleStyle());

            // Render badge if present
            if (!badge.isBlank()) {
                int badgeWidth = badgeWidth();
                // The badge is right-aligned inside the right padding. Its label is centered: a
                // badge width of 14 with text 6 wide gives an offset of 4.
                int badgeX = x + width - TAB_HORIZONTAL_PADDING - badgeWidth;
                // The badge box starts one pixel above the title, and its label is drawn one pixel
                // lower, so the label sits on the title's y.
                int badgeY = y + TAB_VERTICAL_PADDING - 1;
                int badgeLabelX = badgeX + Math.max(0, (badgeWidth - textRenderer().width(badge, badgeStyle())) / 2);
                drawText(graphics, badge, badgeLabelX, badgeY + 1, badgeStyle());
            }
        }

        @Override
        public void contributeRender(UiRenderService renderService) {
            // Theme colors are read on each call, so theme changes apply without rebuilding items.
            int bg = Theme.buttonBackgroundColor();
            int hoverBg = Theme.buttonHoverColor();
            int border = Theme.buttonBorderColor();
            int indicator = Theme.accentColor();
            // A selected tab's badge uses the accent color; others use the bright border color.
            int badgeBg = selected ? indicator : Theme.borderBrightColor();

            // Tab background
            renderService.render(createStyledShapeCommand(
                    UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                    UiShapeType.ROUNDED_RECTANGLE,
                    x,
                    y,
                    width,
                    height,
                    isHovered(lastMouseX, lastMouseY) ? hoverBg : bg,
                    border,
                    1,
                "rounded"
            ));

            if (!badge.isBlank()) {
                int badgeWidth = badgeWidth();
                int badgeX = x + width - TAB_HORIZONTAL_PADDING - badgeWidth;
                int badgeY = y + TAB_VERTICAL_PADDING - 1;

                // Badge background with accent for selected tabs
                renderService.render(createStyledShapeCommand(
                        UiRenderPrimitive.PANEL_SHAPE,
                    currentLayer(renderService),
                        UiShapeType.ROUNDED_RECTANGLE,
                        badgeX,
                        badgeY,
                        badgeWidth,
                        textRenderer().lineHeight(badgeStyle()),
                        badgeBg,
                        0x00000000,
                        0,
                        "rounded"
                ));
            }
        }

        @Override
        public boolean onClick(int mouseX, int mouseY, int button) {
            // Only button 0 inside the item's bounds counts. The click is reported as handled even
            // when no callback was given.
            if (button != 0 || !isHovered(mouseX, mouseY)) {
                return false;
            }

            if (onClick != null) {
                onClick.run();
            }
            return true;
        }

        private int badgeWidth() {
            // Whitespace-only badges count as no badge and take no width.
            if (badge.isBlank()) {
                return 0;
            }
            int fontWidth = textRenderer().width(badge, badgeStyle());
            return Math.max(BADGE_MIN_WIDTH, fontWidth + BADGE_HORIZONTAL_PADDING * 2);
        }

        private void renderSelectedIndicator(UiRenderService renderService, GuiGraphics graphics) {
            int indicator = Theme.accentColor();
            int clipX1;
            int clipY1;
            int clipX2;
            int clipY2;
            // Horizontal tabs get a strip along the bottom edge inset 1 px at each side, while
            // vertical tabs get a strip on the left edge inset 1 px top and bottom. The scissor
            // then clips a full rounded fill down to that strip.
            if (orientation == Orientation.HORIZONTAL) {
                clipX1 = x + 1;
                clipY1 = y + height - ACTIVE_INDICATOR_THICKNESS;
                clipX2 = x + Math.max(1, width - 1);
                clipY2 = y + height;
            } else {
                clipX1 = x;
                clipY1 = y + 1;
                clipX2 = x + ACTIVE_INDICATOR_THICKNESS;
                clipY2 = y + Math.max(1, height - 1);
            }

            // Degenerate clips are skipped: a width of 0 gives clipX2 = x + max(1, -1) = x + 1,
            // which equals clipX1.
            if (clipX2 <= clipX1 || clipY2 <= clipY1) {
                return;
            }

            graphics.enableScissor(clipX1, clipY1, clipX2, clipY2);
            renderService.render(createStyledShapeCommand(
                    UiRenderPrimitive.PANEL_SHAPE,
                currentLayer(renderService),
                    UiShapeType.ROUNDED_RECTANGLE,
                    x,
                    y,
                    width,
                    height,
                    indicator,
                    0x00000000,
                    0,
                    "rounded"
            ));
            // The scissor is switched off right after, so later drawing is not clipped.
            graphics.disableScissor();
        }

        private UiTextStyle titleStyle() {
            return new UiTextStyle(Theme.buttonTextColor(), false, 1.0f);
        }

        private UiTextStyle badgeStyle() {
            // A selected badge uses a fixed dark text color on the accent background; others use
            // the theme background color.
            return new UiTextStyle(selected ? 0xFF08101B : Theme.backgroundColor(), false, 1.0f);
        }

        private static void drawText(GuiGraphics graphics, String text, int x, int y, UiTextStyle style) {
            // The text is offered to the shared text service first, and only if it declines is it
            // drawn immediately with the current renderer.
            if (UiTextRenderService.getInstance().submit(new UiTextCommand(text, x, y, style))) {
                return;
            }
            textRenderer().draw(graphics, text, x, y, style);
        }
    }

    private static UiTextRenderer textRenderer() {
        // The current renderer is looked up on every call, so each width and draw uses whichever
        // renderer is active then.
        return UiTextRenderers.current();
    }

    private static UiRenderLayer currentLayer(UiRenderService renderService) {
        // The layer comes from the active render context, or `BASE` when there is none.
        return renderService.currentContext() == null
                ? UiRenderLayer.BASE
                : renderService.currentContext().layer();
    }

}
