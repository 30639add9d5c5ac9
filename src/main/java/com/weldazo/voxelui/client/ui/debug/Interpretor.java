/*
 * Draws a 300 px debug panel down the left edge of the screen with two tabs. The element tab shows
 * a flattened tree of the UI nodes, and for a selected node also its computed style properties and
 * a box-model diagram; an on-screen picker can select a node by clicking it. The network tab lists
 * registered network actions, data providers and captured packets, with a detail pane for the
 * selected row. All state is static. Each render pass stores the layout it drew (row lists, area
 * tops and heights, header and handle positions) in the last* fields, and the mouse handlers
 * hit-test against those, so input always acts on the most recently rendered frame. Drags only
 * store a requested height, which the next render clamps. Closing clears selection, scroll and
 * drag state but keeps the active tab and the section open flags.
 */
package com.weldazo.voxelui.client.ui.debug;

import com.weldazo.voxelui.client.ui.components.Grid;
import com.weldazo.voxelui.client.ui.components.ListView;
import com.weldazo.voxelui.client.ui.components.Panel;
import com.weldazo.voxelui.client.ui.components.ScrollPanel;
import com.weldazo.voxelui.client.ui.components.Stack;
import com.weldazo.voxelui.client.ui.components.Tabs;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.style.ComputedStyle;
import com.weldazo.voxelui.client.ui.style.StyleValue;
import com.weldazo.voxelui.debug.PacketCapture;
import com.weldazo.voxelui.networkaction.NetworkAction;
import com.weldazo.voxelui.networkaction.NetworkActionRegistry;
import com.weldazo.voxelui.serverdata.ServerDataProvider;
import com.weldazo.voxelui.serverdata.ServerDataProviderRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * In-screen debug overlay showing the UI element tree and the registered network entries.
 * Client-side singleton.
 *
 * <p>Panel regions:
 * <ul>
 *   <li><b>Element tree</b> — {@link #lastTreeTopY}/{@link #lastTreeH}; {@code treeScroll} clamps
 *   when content shrinks.
 *   <li><b>Styles MCSS</b> — {@link #lastMcssHeaderY}/{@link #lastPropsAreaH}: the header stays
 *   visible when the section is collapsed; only the property area collapses.
 *   <li><b>Box Model</b> — {@link #lastBoxMdHeaderY}: the header is always visible; the box is
 *   conditional on {@link #sectionBoxModelOpen}.
 * </ul>
 */
public final class Interpretor {

    /**
     * The panel covers x from 0 up to this value, and its last column is the border; any mouse x
     * at or beyond it counts as outside the panel.
     */
    public static final int PANEL_WIDTH = 300;
    /**
     * The tab bar fills the top 24 px, and both tabs lay out their content starting at this y.
     */
    private static final int TAB_BAR_H          = 24;
    private static final int TAB_PAD_H          = 14;
    private static final int INDICATOR_H        = 2;
    private static final int ROW_H              = 14;
    private static final int INDENT_W           = 10;
    private static final int PADDING_X          = 8;
    private static final int PROP_LINE_H        = 11;
    private static final int BM_WIDGET_H        = 62;
    private static final int RESIZE_H           = 6;
    private static final int SCROLLBAR_W        = 4;
    /**
     * Two rows plus 2 px (30 px): the lower bound for both the tree height and the network list
     * height when a lower section shares the space.
     */
    private static final int MIN_TREE_H         = ROW_H * 2 + 2;
    /**
     * Minimum space kept for the MCSS property area when a user-chosen tree height is clamped.
     */
    private static final int MIN_STYLES_H       = 33;
    private static final int BTN_W              = 20;
    private static final int BTN_H              = 16;
    private static final int BTN_MR             = 5;
    /**
     * Property-area height that the automatic layout reserves while the MCSS section is open.
     */
    private static final int DEFAULT_PROPS_H    = 52;

    /**
     * Only the flag changes on close; toggle and close also call resetState.
     */
    private static boolean        open             = false;
    private static InterpretorTab activeTab        = InterpretorTab.ELEMENT;
    /**
     * The node whose styles and box model are shown; while null the styles section and the resize
     * handle are not drawn.
     */
    private static UINode         selected         = null;
    /**
     * Only set while pick mode is on and the mouse is right of the panel.
     */
    private static UINode         hovered          = null;
    /**
     * Index of the first visible tree row; each render clamps it to the current tree size.
     */
    private static int            treeScroll       = 0;
    private static int            propsScroll      = 0;
    /**
     * Section flags survive close and reopen, because resetState leaves them alone.
     */
    private static boolean        sectionMcssOpen     = true;
    private static boolean        sectionBoxModelOpen = true;

    /** User-set tree height when styles section is open. -1 = auto. */
    private static int userTreeH = -1;

    // Network tab state
    private static final int NET_TYPE_ACTION   = 0;
    /**
     * Type tags that let NetworkEntry tell actions from providers in its label, colour and detail
     * pane.
     */
    private static final int NET_TYPE_PROVIDER = 1;

    /**
     * The rows are rebuilt every frame, so selection depends on record equality: a new entry
     * equals the selected one when its id, type and impl all match.
     */
    private record NetworkEntry(ResourceLocation id, int type, Object impl) {}

    /**
     * Holds either kind of row; input and rendering tell them apart with instanceof.
     */
    private static Object netSelected        = null; // NetworkEntry | PacketCapture.Entry
    /**
     * Collapse flags for the three network sections; a collapsed section keeps only its header
     * row.
     */
    private static boolean netActionsOpen    = true;
    private static boolean netProvidersOpen  = true;
    private static boolean netPacketsOpen    = true;
    private static int     netScroll         = 0;
    /** User-set height for the list area when detail is shown. -1 = auto (fill available space). */
    private static int     netUserListH      = -1;
    /**
     * A drag captures the mouse y and the list height at its start, so each drag event can rebuild
     * the height from the total movement.
     */
    private static boolean netResizeDragging = false;
    private static int     netResizeDragStartY = 0;
    private static int     netResizeDragStartH = 0;
    // Last-frame network list layout
    private static List<Object> lastNetRows   = List.of();
    private static int lastNetTotalRows       = 0;
    private static int lastNetListTopY        = 0;
    private static int lastNetListH           = 0;
    /**
     * Stays at -1 while nothing is selected, which disables the resize hit zone.
     */
    private static int lastNetResizeY         = -1;

    // UI mode — true while picking an element on screen
    private static boolean pickMode = false;

    // Drag-resize state
    private static boolean resizeDragging   = false;
    private static int     resizeDragStartY = 0;
    private static int     resizeDragStartH = 0;

    // Last-frame layout (for hit-testing in event handlers)
    private static List<TreeEntry> lastTree      = List.of();
    /**
     * Top and height of the tree area as last rendered; clicks and scroll wheel events inside this
     * band apply to tree rows.
     */
    private static int lastTreeTopY              = 0;
    private static int lastTreeH                 = 0;
    /**
     * -1 when no node is selected, so a click cannot start a tree resize.
     */
    private static int lastResizeHandleY         = -1;
    /**
     * These can keep values from an earlier frame after deselection, so the click handler tests
     * them only while a node is selected.
     */
    private static int lastMcssHeaderY           = -1;
    private static int lastBoxMdHeaderY          = -1;
    /**
     * -1 with zero height while the MCSS section is collapsed, which turns off props scrolling.
     */
    private static int lastPropsAreaY            = -1;
    private static int lastPropsAreaH            = 0;
    /**
     * Property count of the last frame, used to clamp props scrolling.
     */
    private static int lastTotalProps            = 0;

    /**
     * Holds only static state and methods and is never instantiated.
     */
    private Interpretor() {}

    public static boolean isOpen()     { return open; }
    public static boolean isPickMode() { return pickMode; }

    /**
     * Closing through toggle clears state the same way close does.
     */
    public static void toggle() { open = !open; if (!open) resetState(); }
    public static void close()  { open = false; resetState(); }

    /**
     * Clears selection, picking, scroll offsets, user heights and drags for both tabs; it leaves
     * activeTab and every section flag unchanged.
     */
    private static void resetState() {
        selected = null; pickMode = false; hovered = null;
        treeScroll = 0; propsScroll = 0; userTreeH = -1; resizeDragging = false;
        netSelected = null; netScroll = 0; netUserListH = -1; netResizeDragging = false;
    }

    // ---- Input -------------------------------------------------------------

    public static boolean onMouseClicked(double mouseX, double mouseY, int button, UINode root) {
        // Returning false lets the click reach the rest of the screen; inside the panel every
        // click is consumed, even when it hits nothing.
        if (!open) return false;
        int mx = (int) mouseX, my = (int) mouseY;

        // Pick mode: a click outside the panel selects the hovered node
        if (pickMode && mx >= PANEL_WIDTH) {
            // A pick click outside the panel is consumed and always ends pick mode; if a node was
            // hovered it becomes the selection and the element tab opens.
            if (hovered != null) { selected = hovered; activeTab = InterpretorTab.ELEMENT; }
            pickMode = false; hovered = null;
            return true;
        }
        // Clicks outside the panel when not picking pass through.
        if (mx >= PANEL_WIDTH) return false;

        // Tab bar
        if (my < TAB_BAR_H) {
            // The font is needed to rebuild the tab widths exactly as renderTabBar computes them,
            // so the hit ranges match the drawn tabs.
            Font font = Minecraft.getInstance().font;

            // Picker toggle button at the right edge of the tab bar
            int pickBtnX = PANEL_WIDTH - 1 - BTN_MR - BTN_W;
            // (24 - 16) / 2 = 4, so the button covers y 4–19 and x 274–293, the same rectangle
            // renderPickerButton draws.
            int pickBtnY = (TAB_BAR_H - BTN_H) / 2;
            if (mx >= pickBtnX && mx < pickBtnX + BTN_W
                    && my >= pickBtnY && my < pickBtnY + BTN_H) {
                // Turning picking off also clears hovered, which stops the highlight overlay.
                pickMode = !pickMode;
                if (!pickMode) hovered = null;
                return true;
            }

            // Tab clicks
            int x = 0;
            // Each tab is its label width plus 28 px, placed left to right from x 0; choosing a
            // tab also leaves pick mode.
            for (InterpretorTab tab : InterpretorTab.values()) {
                int tw = font.width(tab.label) + TAB_PAD_H * 2;
                if (mx >= x && mx < x + tw) { activeTab = tab; pickMode = false; break; }
                x += tw;
            }
            // Clicks on empty parts of the bar are still consumed.
            return true;
        }

        // Element tab ------------------------------------------------------
        if (activeTab == InterpretorTab.ELEMENT) {
            // Element tree rows
            if (my >= lastTreeTopY && my < lastTreeTopY + lastTreeH) {
                // Row index from the y offset plus scroll, for example top 24, click y 55, scroll
                // 3: 31 / 14 = 2, giving index 5 in lastTree.
                int idx = (my - lastTreeTopY) / ROW_H + treeScroll;
                if (idx >= 0 && idx < lastTree.size()) {
                    UINode clicked = lastTree.get(idx).node();
                    // Clicking the selected row deselects it; only a deselect resets the props
                    // scroll, and renderStyles clamps it when another node is picked.
                    selected = (clicked == selected) ? null : clicked;
                    if (selected == null) propsScroll = 0;
                }
                // A click below the last row is swallowed without changing the selection.
                return true;
            }

            // Resize handle
            if (selected != null && lastResizeHandleY >= 0
                    && my >= lastResizeHandleY && my < lastResizeHandleY + RESIZE_H) {
                // The drag starts from the height last drawn, not from userTreeH, so the first
                // drag out of auto mode starts from the visible split.
                resizeDragging   = true;
                resizeDragStartY = my;
                resizeDragStartH = lastTreeH;
                return true;
            }

            // Section headers
            if (selected != null) {
                // Header bands are ROW_H tall from their recorded y.
                if (lastMcssHeaderY >= 0 && my >= lastMcssHeaderY && my < lastMcssHeaderY + ROW_H) {
                    sectionMcssOpen = !sectionMcssOpen;
                    // Collapsing MCSS resets its scroll, so reopening starts at the first
                    // property.
                    if (!sectionMcssOpen) propsScroll = 0;
                    return true;
                }
                if (lastBoxMdHeaderY >= 0 && my >= lastBoxMdHeaderY && my < lastBoxMdHeaderY + ROW_H) {
                    sectionBoxModelOpen = !sectionBoxModelOpen;
                    return true;
                }
            }
        }

        // Network tab ------------------------------------------------------
        if (activeTab == InterpretorTab.NETWORK) {
            // Resize handle drag-start
            if (netSelected != null && lastNetResizeY >= 0
                    && my >= lastNetResizeY && my < lastNetResizeY + RESIZE_H) {
                // Same drag setup as the tree handle, using the list height last drawn.
                netResizeDragging   = true;
                netResizeDragStartY = my;
                netResizeDragStartH = lastNetListH;
                return true;
            }

            // List area
            if (my >= lastNetListTopY && my < lastNetListTopY + lastNetListH) {
                // Same row math as the tree, offset by the network scroll.
                int idx = (my - lastNetListTopY) / ROW_H + netScroll;
                if (idx >= 0 && idx < lastNetRows.size()) {
                    Object row = lastNetRows.get(idx);
                    // Marker strings are section headers; toggling one changes the row count, so
                    // the scroll returns to the top.
                    if (row instanceof String s) {
                        if (s.equals("__actions__"))  { netActionsOpen   = !netActionsOpen;   netScroll = 0; }
                        if (s.equals("__providers__")){ netProvidersOpen = !netProvidersOpen; netScroll = 0; }
                        // Packets header: [x] button at right clears the captured packets
                        if (s.equals("__packets__")) {
                            // Everything from x 274 rightward on the packets header clears the
                            // capture; the × drawn at x 275–279 sits inside this zone.
                            int clrBtnX = PANEL_WIDTH - 1 - BTN_MR - BTN_W;
                            if (mx >= clrBtnX) {
                                PacketCapture.clear();
                                // A selected packet is dropped together with the cleared capture;
                                // a selected action or provider is kept.
                                if (netSelected instanceof PacketCapture.Entry) netSelected = null;
                            } else {
                                netPacketsOpen = !netPacketsOpen;
                                // Collapsing the packets section drops a packet selection but
                                // keeps an action or provider selection.
                                if (!netPacketsOpen && netSelected instanceof PacketCapture.Entry)
                                    netSelected = null;
                                netScroll = 0;
                            }
                        }
                    } else if (row instanceof NetworkEntry ne) {
                        // Clicking the selected row again deselects it, which also hides the
                        // detail pane and resize handle on the next frame.
                        netSelected = ne.equals(netSelected) ? null : ne;
                    } else if (row instanceof PacketCapture.Entry pe) {
                        netSelected = pe.equals(netSelected) ? null : pe;
                    }
                }
                return true;
            }
        }

        // Any other click inside the panel is consumed.
        return true;
    }

    public static boolean onMouseScrolled(double mouseX, double mouseY, double delta, UINode root) {
        // Returns false only when closed or the wheel is outside the panel; a negative delta moves
        // down one row, a positive one moves up.
        if (!open || mouseX >= PANEL_WIDTH) return false;
        int my  = (int) mouseY;
        int dir = delta < 0 ? 1 : -1;
        // The first matching area wins. Tree scroll is clamped to 0..size-visible, for example 20
        // rows in 100 px gives 7 visible and a maximum of 13.
        if (activeTab == InterpretorTab.ELEMENT
                && my >= lastTreeTopY && my < lastTreeTopY + lastTreeH) {
            int vis = lastTreeH / ROW_H;
            treeScroll = Math.max(0, Math.min(treeScroll + dir,
                    Math.max(0, lastTree.size() - vis)));
        } else if (activeTab == InterpretorTab.ELEMENT && sectionMcssOpen && lastPropsAreaY >= 0
                && my >= lastPropsAreaY && my < lastPropsAreaY + lastPropsAreaH) {
            int vis = lastPropsAreaH / PROP_LINE_H;
            propsScroll = Math.max(0, Math.min(propsScroll + dir,
                    Math.max(0, lastTotalProps - vis)));
        } else if (activeTab == InterpretorTab.NETWORK
                && my >= lastNetListTopY && my < lastNetListTopY + lastNetListH) {
            // Scrolling uses lastNetTotalRows, which counts header rows as well.
            int vis = lastNetListH / ROW_H;
            netScroll = Math.max(0, Math.min(netScroll + dir, Math.max(0, lastNetTotalRows - vis)));
        }
        // Scrolling anywhere over the panel is consumed, even outside a scrollable area.
        return true; // consume scroll over panel
    }

    public static boolean onMouseDragged(double mouseX, double mouseY, int button,
                                          double dragX, double dragY) {
        if (!open) return false;
        // The new height is the start height plus vertical travel, for example 150 + (204 - 174) =
        // 180; it is left unclamped here because render clamps it.
        if (resizeDragging) {
            userTreeH = resizeDragStartH + ((int) mouseY - resizeDragStartY);
            return true;
        }
        if (netResizeDragging) {
            netUserListH = netResizeDragStartH + ((int) mouseY - netResizeDragStartY);
            return true;
        }
        return false;
    }

    public static boolean onMouseReleased(double mouseX, double mouseY, int button) {
        if (!open) return false;
        // Releasing ends both drags; it returns true only if one was active, so ordinary releases
        // pass through.
        boolean was = resizeDragging || netResizeDragging;
        resizeDragging = false;
        netResizeDragging = false;
        return was;
    }

    /** Updates the node hovered while in pick mode. */
    public static void updateHover(double mouseX, double mouseY, UINode root) {
        // hovered is cleared whenever picking is off, there is no root, or the mouse is over the
        // panel; otherwise it is the deepest node containing the cursor.
        if (!open || !pickMode || root == null || mouseX < PANEL_WIDTH) { hovered = null; return; }
        hovered = findDeepestAt(root, (int) mouseX, (int) mouseY);
    }

    // ---- Render ------------------------------------------------------------

    public static void renderIfOpen(GuiGraphics graphics, int screenWidth, int screenHeight,
                                     UINode root, int mouseX, int mouseY) {
        // Does nothing while closed.
        if (!open) return;
        Font font = Minecraft.getInstance().font;

        // The overlay is drawn before the panel, so any part of the node lying under the panel is
        // covered by it.
        if (pickMode && hovered != null) renderPickerOverlay(graphics, font, hovered);

        graphics.fill(0, 0, PANEL_WIDTH, screenHeight, COL_BG);
        // A 1 px border column at x 299 separates the panel from the game screen.
        graphics.fill(PANEL_WIDTH - 1, 0, PANEL_WIDTH, screenHeight, COL_BORDER);

        renderTabBar(graphics, font);

        // The tab content gets the full height under the tab bar.
        int cY = TAB_BAR_H, cH = screenHeight - TAB_BAR_H;
        if (activeTab == InterpretorTab.ELEMENT) {
            renderElementTab(graphics, font, cY, cH, root);
        } else {
            renderNetworkTab(graphics, font, cY, cH);
        }
    }

    private static void renderTabBar(GuiGraphics graphics, Font font) {
        // Tab bar background with a 1 px divider along its bottom row.
        graphics.fill(0, 0, PANEL_WIDTH - 1, TAB_BAR_H, COL_TABBAR_BG);
        graphics.fill(0, TAB_BAR_H - 1, PANEL_WIDTH - 1, TAB_BAR_H, COL_BORDER);

        int x = 0;
        for (InterpretorTab tab : InterpretorTab.values()) {
            boolean active = (tab == activeTab);
            int tw = font.width(tab.label) + TAB_PAD_H * 2;
            // Labels sit 14 px into their tab and are centred vertically in the bar.
            graphics.drawString(font, tab.label, x + TAB_PAD_H,
                    (TAB_BAR_H - font.lineHeight) / 2,
                    active ? COL_TAB_ACTIVE : COL_TAB_INACTIVE, false);
            // The active tab gets a 2 px underline across its full computed width.
            if (active) graphics.fill(x, TAB_BAR_H - INDICATOR_H, x + tw, TAB_BAR_H, COL_TAB_INDICATOR);
            x += tw;
        }

        // The picker button is drawn last, so it sits on top of the bar background.
        renderPickerButton(graphics);
    }

    /** Button that toggles the element picker. */
    private static void renderPickerButton(GuiGraphics graphics) {
        int btnX = PANEL_WIDTH - 1 - BTN_MR - BTN_W;
        int btnY = (TAB_BAR_H - BTN_H) / 2;
        // Background, border and icon colours all switch with pickMode, so the button looks
        // pressed while picking.
        int bg = pickMode ? COL_SELECTED_BG : COL_SECTION_HEADER;
        int bd = pickMode ? COL_TAB_INDICATOR : 0xFF4C4C4C;
        int ic = pickMode ? 0xFFFFFFFF : 0xFF9A9A9A;

        // Filled body first, then four 1 px edges.
        graphics.fill(btnX, btnY, btnX + BTN_W, btnY + BTN_H, bg);
        graphics.fill(btnX, btnY, btnX + BTN_W, btnY + 1, bd);
        graphics.fill(btnX, btnY + BTN_H - 1, btnX + BTN_W, btnY + BTN_H, bd);
        graphics.fill(btnX, btnY, btnX + 1, btnY + BTN_H, bd);
        graphics.fill(btnX + BTN_W - 1, btnY, btnX + BTN_W, btnY + BTN_H, bd);

        // Pixel-art arrow cursor
        int ox = btnX + 5;
        int oy = btnY + 3;
        // Seven fills, offset from an origin 5 px right and 3 px down inside the button, form the
        // arrow in the icon colour.
        graphics.fill(ox, oy, ox + 1, oy + 7, ic);
        graphics.fill(ox, oy, ox + 7, oy + 1, ic);
        graphics.fill(ox + 1, oy + 1, ox + 2, oy + 5, ic);
        graphics.fill(ox + 1, oy + 1, ox + 5, oy + 2, ic);
        graphics.fill(ox + 3, oy + 3, ox + 5, oy + 5, ic);
        graphics.fill(ox + 4, oy + 5, ox + 5, oy + 8, ic);
        graphics.fill(ox + 5, oy + 4, ox + 8, oy + 5, ic);
    }

    // ---- Element tab -------------------------------------------------------

    private static void renderElementTab(GuiGraphics graphics, Font font,
                                          int startY, int totalH, UINode root) {
        // Without a selection the tree takes the whole content height, and the resize hit zone is
        // disabled.
        if (selected == null) {
            lastTreeTopY = startY; lastTreeH = totalH; lastResizeHandleY = -1;
            renderTree(graphics, font, startY, totalH, root);
            return;
        }

        // Compute maximum tree height that leaves room for the styles section
        int fixedStylesH = computeFixedStylesH();
        // The largest tree height that still leaves the handle, the fixed style parts and
        // MIN_STYLES_H. For example totalH 300 with both sections open: 300 - 6 - 97 - 33 = 164.
        int maxTreeH = totalH - RESIZE_H - fixedStylesH - MIN_STYLES_H;

        int treeH;
        if (userTreeH >= 0) {
            // A user height is clamped to at most maxTreeH; the outer max is applied last, so if
            // maxTreeH falls below 30 the tree keeps 30 px.
            treeH = Math.max(MIN_TREE_H, Math.min(userTreeH, maxTreeH));
        } else {
            // Auto: give the tree whatever is left after reserving the default styles height
            int autoStylesH = computeDefaultStylesH();
            // In auto mode, with both sections open, the default styles height is 149, giving a
            // tree of 300 - 6 - 149 = 145.
            treeH = Math.max(MIN_TREE_H, totalH - RESIZE_H - autoStylesH);
        }
        // The styles section gets the remainder, for example 300 - 145 - 6 = 149.
        int stylesH = totalH - treeH - RESIZE_H;

        lastTreeTopY    = startY;
        lastTreeH       = treeH;
        // The handle sits directly below the tree, and its band is the drag hit zone.
        lastResizeHandleY = startY + treeH;

        renderTree(graphics, font, startY, treeH, root);
        renderResizeHandle(graphics, startY + treeH);
        renderStyles(graphics, font, startY + treeH + RESIZE_H, stylesH);
    }

    private static void renderTree(GuiGraphics graphics, Font font, int startY, int height,
                                    UINode root) {
        // With no root the row list is emptied, so tree clicks select nothing.
        if (root == null) {
            graphics.drawString(font, "No UI loaded", PADDING_X, startY + 6, COL_SECTION_TEXT, false);
            lastTree = List.of();
            return;
        }

        // The tree is rebuilt from the live node graph each frame, so it follows UI changes
        // without caching.
        List<TreeEntry> tree = buildFlatTree(root, 0);
        lastTree = tree;

        int visible   = height / ROW_H;
        int maxScroll = Math.max(0, tree.size() - visible);
        // Scroll is reclamped here so that a tree that shrinks or a smaller area never leaves
        // blank rows past the end.
        treeScroll    = Math.max(0, Math.min(treeScroll, maxScroll));

        // Rows and highlights stop at x 294, where the 4 px scrollbar starts.
        int sbX   = PANEL_WIDTH - SCROLLBAR_W - 2;

        // The scissor clips drawing, and the loop also stops at the first row that would not fit
        // completely.
        graphics.enableScissor(0, startY, PANEL_WIDTH - 1, startY + height);
        for (int i = treeScroll; i < tree.size(); i++) {
            int row = i - treeScroll;
            int y   = startY + row * ROW_H;
            if (y + ROW_H > startY + height) break;

            TreeEntry e = tree.get(i);
            // Selection is compared by identity, so only that exact node instance is highlighted.
            if (e.node() == selected) graphics.fill(0, y, sbX, y + ROW_H, COL_SELECTED_BG);

            // Each depth level indents 10 px past the 8 px padding.
            int ix = PADDING_X + e.depth() * INDENT_W;
            // Tag name: lowercased class simple name
            String label = "<" + e.node().getClass().getSimpleName().toLowerCase() + ">";
            graphics.drawString(font, label, ix, y + (ROW_H - font.lineHeight) / 2,
                    COL_NODE_TAG, false);
        }
        graphics.disableScissor();

        // The bar is skipped when all rows fit.
        renderScrollbar(graphics, sbX, startY, height, tree.size(), visible, treeScroll);
    }

    private static void renderResizeHandle(GuiGraphics graphics, int y) {
        graphics.fill(0, y, PANEL_WIDTH - 1, y + RESIZE_H, COL_RESIZE_BG);
        // Three 2×2 dots, centred on x 149 at offsets -8, -1 and +6, mark the grip.
        int dotY = y + 2;
        int cx   = (PANEL_WIDTH - 1) / 2;
        graphics.fill(cx - 8, dotY, cx - 6, dotY + 2, COL_RESIZE_DOT);
        graphics.fill(cx - 1, dotY, cx + 1, dotY + 2, COL_RESIZE_DOT);
        graphics.fill(cx + 6, dotY, cx + 8, dotY + 2, COL_RESIZE_DOT);
    }

    private static void renderScrollbar(GuiGraphics g, int x, int startY, int height,
                                         int totalItems, int visibleItems, int scroll) {
        // No bar when every item fits or the area has no height.
        if (totalItems <= visibleItems || height <= 0) return;
        g.fill(x, startY, x + SCROLLBAR_W, startY + height, COL_SB_TRACK);
        float ratio  = Math.min(1f, (float) visibleItems / totalItems);
        // The thumb scales with the visible fraction but is never under 12 px, for example 10 of
        // 40 items in 140 px gives 35 px.
        int thumbH   = Math.max(12, (int) (height * ratio));
        float pos    = totalItems > visibleItems
                ? (float) scroll / (totalItems - visibleItems) : 0f;
        // The position fraction maps onto the free track, for example scroll 15 of max 30 gives
        // 0.5, placing the thumb (140 - 35) * 0.5 = 52 px down.
        int thumbY   = startY + (int) ((height - thumbH) * pos);
        g.fill(x, thumbY, x + SCROLLBAR_W, thumbY + thumbH, COL_SB_THUMB);
    }

    // ---- Styles panel ------------------------------------------------------

    /**
     * Renders the combined Styles MCSS + Box Model panel.
     * Collapsible sections are stacked vertically; each section header always stays visible.
     */
    private static void renderStyles(GuiGraphics graphics, Font font, int startY, int stylesH) {
        int y = startY;

        // ---- Styles MCSS section ----
        lastMcssHeaderY = y;
        // The MCSS header is always drawn, and its y is recorded for click hit-testing.
        renderSectionHeader(graphics, font, y, "Styles MCSS", sectionMcssOpen);
        y += ROW_H;

        if (sectionMcssOpen) {
            // Props get whatever is left after the fixed parts; in auto layout 149 - 97 = 52,
            // exactly DEFAULT_PROPS_H.
            int propsH = computePropsAreaH(stylesH);
            // Recorded even when there are no styles, so the wheel over this band is still
            // consumed by the props branch.
            lastPropsAreaY = y; lastPropsAreaH = propsH;
            ComputedStyle style = selected.getComputedStyle();
            // Zero properties keep the props scroll clamped at 0.
            if (style == null || style.isEmpty()) {
                graphics.drawString(font, "No styles applied", PADDING_X * 2, y + 3, COL_SECTION_TEXT, false);
                lastTotalProps = 0;
            } else {
                // Copied into a list for indexed access from the scroll offset.
                List<StyleValue> props = new ArrayList<>(style.all());
                lastTotalProps = props.size();
                // For example 52 px / 11 px gives 4 visible lines.
                int vis = propsH / PROP_LINE_H;
                int maxScroll = Math.max(0, props.size() - vis);
                propsScroll = Math.max(0, Math.min(propsScroll, maxScroll));
                int sbX = PANEL_WIDTH - SCROLLBAR_W - 2;
                graphics.enableScissor(0, y, PANEL_WIDTH - 1, y + propsH);
                // The first line starts 2 px below the area top; a line is skipped once its text
                // would pass the bottom edge.
                int py = y + 2;
                for (int i = propsScroll; i < props.size(); i++) {
                    if (py + font.lineHeight > y + propsH) break;
                    StyleValue sv  = props.get(i);
                    String prop    = sv.propertyName() + ": ";
                    String val     = sv.rawValue();
                    int pw         = font.width(prop);
                    graphics.drawString(font, prop, PADDING_X * 2, py, COL_PROP_NAME, false);
                    graphics.drawString(font, val, PADDING_X * 2 + pw, py, COL_PROP_VALUE, false);
                    py += PROP_LINE_H;
                }
                graphics.disableScissor();
                renderScrollbar(graphics, sbX, y, propsH, props.size(), vis, propsScroll);
            }
            // The area keeps its full height whether or not properties exist, so the box model
            // position does not jump.
            y += propsH;
        } else {
            // A collapsed section records no props area, which disables props scrolling.
            lastPropsAreaY = -1; lastPropsAreaH = 0;
        }

        // A 1 px divider sits between the two sections, matching the 1 counted in the height
        // helpers.
        graphics.fill(0, y, PANEL_WIDTH - 1, y + 1, COL_DIVIDER);

        // ---- Box Model section ----
        y += 1; // 1px gap after divider
        // The Box Model header y is recorded for the collapse toggle.
        lastBoxMdHeaderY = y;
        renderSectionHeader(graphics, font, y, "Box Model", sectionBoxModelOpen);
        y += ROW_H;

        if (sectionBoxModelOpen) {
            // The diagram starts 4 px under its header, the +4 counted with BM_WIDGET_H.
            renderBoxModel(graphics, font, y + 4, selected);
        }
    }

    private static void renderSectionHeader(GuiGraphics g, Font font, int y,
                                             String title, boolean open) {
        // Header band fill, then a chevron 4 px from its top, then the title centred vertically.
        g.fill(0, y, PANEL_WIDTH - 1, y + ROW_H, COL_SECTION_HEADER);
        int cy = y + 4;
        drawChevron(g, PADDING_X, cy, open);
        g.drawString(font, title, PADDING_X * 2, y + (ROW_H - font.lineHeight) / 2, COL_SECTION_TEXT, false);
    }

    private static void drawChevron(GuiGraphics g, int x, int y, boolean down) {
        // Open draws a downward triangle 5 px wide and 3 tall; closed draws the same shape
        // pointing right.
        if (down) {
            g.fill(x,     y,     x + 5, y + 1, COL_CHEVRON);
            g.fill(x + 1, y + 1, x + 4, y + 2, COL_CHEVRON);
            g.fill(x + 2, y + 2, x + 3, y + 3, COL_CHEVRON);
        } else {
            g.fill(x,     y,     x + 1, y + 5, COL_CHEVRON);
            g.fill(x + 1, y + 1, x + 2, y + 4, COL_CHEVRON);
            g.fill(x + 2, y + 2, x + 3, y + 3, COL_CHEVRON);
        }
    }

    private static void renderBoxModel(GuiGraphics graphics, Font font, int startY, UINode node) {
        // The node's margins, padding and outer size feed the diagram labels; the diagram itself
        // has a fixed size.
        int mt = node.getMarginTop(),  mr = node.getMarginRight();
        int mb = node.getMarginBottom(), ml = node.getMarginLeft();
        int pt = node.getPaddingTop(), pr = node.getPaddingRight();
        int pb = node.getPaddingBottom(), pl = node.getPaddingLeft();
        int nw = node.getWidth(),  nh = node.getHeight();
        // Content size is the node size minus padding on that axis, floored at 0, for example
        // width 100 with 8 px padding each side gives 84.
        int cw = Math.max(0, nw - pl - pr), ch = Math.max(0, nh - pt - pb);

        // BH = 11 * 2 + 11 * 2 + 18 = 62, which equals BM_WIDGET_H used by the height helpers.
        final int BW = 240, MBH = 11, MBW = 26, PBH = 11, PBW = 20, CNT_H = 18, BH = MBH * 2 + PBH * 2 + CNT_H;
        // x 29 centres the 240 px box in the 299 px drawable width.
        final int BX = 29, BY = startY;

        graphics.fill(BX, BY, BX + BW, BY + BH, COL_BM_MARGIN);
        // The padding box is inset by the margin bands: x 55, width 188, height 40.
        int pX = BX + MBW, pY = BY + MBH, pW = BW - MBW * 2, pH = PBH * 2 + CNT_H;
        graphics.fill(pX, pY, pX + pW, pY + pH, COL_BM_PADDING);
        // The content box is inset by the padding bands: width 148, height 18.
        int cX = pX + PBW, cY = pY + PBH, cW = pW - PBW * 2, cH = CNT_H;
        graphics.fill(cX, cY, cX + cW, cY + cH, COL_BM_CONTENT);

        drawRect(graphics, pX, pY, pW, pH, COL_BM_BORDER);
        drawRect(graphics, cX, cY, cW, cH, COL_BM_BORDER);

        graphics.drawString(font, "margin",  BX + 2, BY + 2, COL_BM_LABEL_M, false);
        graphics.drawString(font, "padding", pX + 2, pY + 2, COL_BM_LABEL_P, false);

        // midBY centres text vertically on the content band, which is where the left and right
        // labels sit.
        int midX = BX + BW / 2, midBY = BY + MBH + PBH + CNT_H / 2 - font.lineHeight / 2;
        // Margin values: top and bottom are centred horizontally in their bands, left and right
        // are centred in the 26 px side bands.
        drawCentered(graphics, font, bval(mt), midX, BY + (MBH - font.lineHeight) / 2);
        drawCentered(graphics, font, bval(mb), midX, BY + BH - MBH + (MBH - font.lineHeight) / 2);
        drawCentered(graphics, font, bval(ml), BX + MBW / 2, midBY);
        drawCentered(graphics, font, bval(mr), BX + BW - MBW / 2, midBY);

        int pMidX = pX + pW / 2, pMidY = pY + pH / 2, pMidBY = pMidY - font.lineHeight / 2;
        // Padding values are placed the same way inside the padding ring, using its 20 px side
        // bands.
        drawCentered(graphics, font, bval(pt), pMidX, pY + (PBH - font.lineHeight) / 2);
        drawCentered(graphics, font, bval(pb), pMidX, pY + pH - PBH + (PBH - font.lineHeight) / 2);
        drawCentered(graphics, font, bval(pl), pX + PBW / 2, pMidBY);
        drawCentered(graphics, font, bval(pr), pX + pW - PBW / 2, pMidBY);

        // The centre shows the computed content size, not the node's outer size.
        String sizeText = cw + " × " + ch;
        int cMidX = cX + cW / 2;
        drawCentered(graphics, font, sizeText, cMidX, cY + (cH - font.lineHeight) / 2);
    }

    // ---- Height helpers ----------------------------------------------------

    /** Height of the styles section excluding the MCSS property area. */
    private static int computeFixedStylesH() {
        // 14 + 1 + 14 + 2 = 31 px without the box model, and 31 + 66 = 97 px with it.
        int h = ROW_H + 1 + ROW_H + 2; // MCSS header + divider + BM header + 2px
        if (sectionBoxModelOpen) h += BM_WIDGET_H + 4;
        return h;
    }

    /** Default styles section height given the user hasn't set a tree height. */
    private static int computeDefaultStylesH() {
        int h = ROW_H; // MCSS header
        // This differs from the fixed height only by DEFAULT_PROPS_H when MCSS is open; with MCSS
        // collapsed both come to 97 px.
        if (sectionMcssOpen) h += DEFAULT_PROPS_H; // default props area
        h += 1 + ROW_H; // divider + BM header
        if (sectionBoxModelOpen) h += BM_WIDGET_H + 4;
        h += 2;
        return h;
    }

    /** Computed props area height given total styles section height. */
    private static int computePropsAreaH(int stylesH) {
        int fixed = computeFixedStylesH(); // includes the MCSS header
        // Only called while MCSS is open; a negative remainder becomes 0, so the props area then
        // disappears.
        return Math.max(0, stylesH - fixed);
    }

    // ---- Network tab -------------------------------------------------------

    private static void renderNetworkTab(GuiGraphics graphics, Font font, int startY, int totalH) {
        // Both registries are read on every frame, so new registrations show up at once.
        Map<ResourceLocation, NetworkAction>     actions   = NetworkActionRegistry.getAll();
        Map<ResourceLocation, ServerDataProvider> providers = ServerDataProviderRegistry.getAll();

        // Build flat row list
        List<Object> rows = new ArrayList<>();
        // Each section adds its marker row; its entries follow only while the section is open, in
        // the map's iteration order.
        rows.add("__actions__");
        if (netActionsOpen) {
            for (var e : actions.entrySet())
                rows.add(new NetworkEntry(e.getKey(), NET_TYPE_ACTION, e.getValue()));
        }
        rows.add("__providers__");
        if (netProvidersOpen) {
            for (var e : providers.entrySet())
                rows.add(new NetworkEntry(e.getKey(), NET_TYPE_PROVIDER, e.getValue()));
        }
        // The header still shows PacketCapture.size() while the section is collapsed.
        List<PacketCapture.Entry> packets = PacketCapture.snapshot();
        rows.add("__packets__");
        if (netPacketsOpen) {
            // Reverse buffer order
            for (int pi = packets.size() - 1; pi >= 0; pi--) rows.add(packets.get(pi));
        }
        // Stored for the click and scroll handlers of later frames.
        lastNetRows      = rows;
        lastNetTotalRows = rows.size();
        lastNetListTopY  = startY;

        // Compute layout — list shares space with detail panel when an entry is selected
        int listH, DETAIL_H = 70;
        // With a selection the list leaves room for the 6 px handle and the 70 px detail, for
        // example 300 - 6 - 70 = 224.
        if (netSelected != null) {
            int maxListH = totalH - RESIZE_H - DETAIL_H;
            // The same clamp rule as the tree: a user height is capped at the maximum, and
            // MIN_TREE_H wins last; auto fills the maximum.
            listH = netUserListH >= 0
                    ? Math.max(MIN_TREE_H, Math.min(netUserListH, maxListH))
                    : Math.max(MIN_TREE_H, maxListH); // fill available space
            lastNetListH = listH; lastNetResizeY = startY + listH;
        } else {
            listH = totalH; lastNetListH = listH; lastNetResizeY = -1;
        }

        int visRows = listH / ROW_H;
        // Scroll is reclamped because sections, registries or captured packets can change the row
        // count between frames.
        netScroll = Math.max(0, Math.min(netScroll, Math.max(0, rows.size() - visRows)));
        int sbX = PANEL_WIDTH - SCROLLBAR_W - 2;

        graphics.enableScissor(0, startY, PANEL_WIDTH - 1, startY + listH);
        for (int i = netScroll; i < rows.size(); i++) {
            int row = i - netScroll;
            int y = startY + row * ROW_H;
            if (y + ROW_H > startY + listH) break;

            Object item = rows.get(i);
            // A marker that is neither actions nor packets is treated as the providers header.
            if (item instanceof String s) {
                boolean isActions  = s.equals("__actions__");
                boolean isPackets  = s.equals("__packets__");
                boolean sOpen      = isActions ? netActionsOpen : (isPackets ? netPacketsOpen : netProvidersOpen);
                String label       = isActions
                        ? "Network Actions (" + actions.size() + ")"
                        : isPackets
                        ? "Packets (" + PacketCapture.size() + ")"
                        : "Data Providers (" + providers.size() + ")";
                // Header fills stop at the scrollbar column.
                graphics.fill(0, y, sbX, y + ROW_H, COL_SECTION_HEADER);
                drawChevron(graphics, PADDING_X, y + 4, sOpen);
                graphics.drawString(font, label, PADDING_X * 2, y + (ROW_H - font.lineHeight) / 2,
                        COL_SECTION_TEXT, false);
                // Packets header: draw [x] clear button on the right
                if (isPackets) {
                    // The × starts at 294 - 19 = 275 and 4 px down, inside the click zone that
                    // starts at x 274.
                    int bx = sbX - 19, by = y + 4;
                    drawPixelX(graphics, bx, by, 0xFF666666);
                }

            } else if (item instanceof NetworkEntry ne) {
                // Entry rows show a coloured [A] or [P] prefix and then the full id.
                boolean sel = ne.equals(netSelected);
                if (sel) graphics.fill(0, y, sbX, y + ROW_H, COL_SELECTED_BG);
                String prefix    = ne.type() == NET_TYPE_ACTION ? "[A] " : "[P] ";
                int    prefixCol = ne.type() == NET_TYPE_ACTION ? 0xFF4EC9B0 : 0xFFDCDCAA;
                int prefixW = font.width(prefix);
                int ty = y + (ROW_H - font.lineHeight) / 2;
                graphics.drawString(font, prefix, PADDING_X + 4, ty, prefixCol, false);
                graphics.drawString(font, ne.id().toString(), PADDING_X + 4 + prefixW, ty, 0xFFCCCCCC, false);

            } else if (item instanceof PacketCapture.Entry pe) {
                boolean sel = pe.equals(netSelected);
                if (sel) graphics.fill(0, y, sbX, y + ROW_H, COL_SELECTED_BG);
                // Packet rows show a status dot coloured by ok(), a short kind coloured by
                // direction, then the id 3 px after it.
                int dotCol  = pe.ok() ? 0xFF4EC9B0 : 0xFFFF6B6B;
                int kindCol = pe.dir() == PacketCapture.Dir.OUT ? COL_NODE_TAG : 0xFFDCDCAA;
                int ty = y + (ROW_H - font.lineHeight) / 2;
                int dotY = y + 5;

                // Colored dot indicator
                graphics.fill(PADDING_X + 4, dotY, PADDING_X + 8, dotY + 4, dotCol);
                // Kind tag
                String kind = pe.shortKind();
                int kindW = font.width(kind);
                graphics.drawString(font, kind, PADDING_X + 11, ty, kindCol, false);
                // id
                graphics.drawString(font, pe.id(), PADDING_X + 11 + kindW + 3, ty, 0xFFAAAAAA, false);
            }
        }
        graphics.disableScissor();
        // The scrollbar compares all rows against the rows that fit in listH.
        renderScrollbar(graphics, sbX, startY, listH, rows.size(), visRows, netScroll);

        // The handle and detail pane appear only with a selection, stacked directly under the
        // list.
        if (netSelected != null) {
            renderResizeHandle(graphics, startY + listH);
            int detailY = startY + listH + RESIZE_H;
            // Dispatches on the selection's runtime type.
            if (netSelected instanceof NetworkEntry ne) {
                renderNetworkDetail(graphics, font, detailY, DETAIL_H, ne);
            } else if (netSelected instanceof PacketCapture.Entry pe) {
                renderPacketDetail(graphics, font, detailY, DETAIL_H, pe);
            }
        }
    }

    private static void renderNetworkDetail(GuiGraphics graphics, Font font,
                                             int startY, int height, NetworkEntry entry) {
        // The pane is filled opaque with a 1 px divider on top.
        graphics.fill(0, startY, PANEL_WIDTH - 1, startY + height, COL_BG);
        graphics.fill(0, startY, PANEL_WIDTH - 1, startY + 1, COL_DIVIDER);

        // Rows step down by the font line height plus 3 px.
        final int lH = font.lineHeight + 3;
        int y = startY + 5;

        // id
        String idStr = entry.id().toString();
        // Each value starts 4 px after its label's measured width.
        graphics.drawString(font, "id:", PADDING_X, y, COL_PROP_NAME, false);
        graphics.drawString(font, idStr, PADDING_X + font.width("id:") + 4, y, COL_PROP_VALUE, false);
        y += lH;

        // type
        boolean isAction = entry.type() == NET_TYPE_ACTION;
        String typeStr   = isAction ? "NetworkAction" : "ServerDataProvider";
        int typeCol      = isAction ? 0xFF4EC9B0 : 0xFFDCDCAA;
        graphics.drawString(font, "type:", PADDING_X, y, COL_PROP_NAME, false);
        graphics.drawString(font, typeStr, PADDING_X + font.width("type:") + 4, y, typeCol, false);
        y += lH;

        // class
        String cls = entry.impl().getClass().getSimpleName();
        // The implementation's simple class name; Java returns an empty string here for an
        // anonymous class.
        graphics.drawString(font, "class:", PADDING_X, y, COL_PROP_NAME, false);
        graphics.drawString(font, cls, PADDING_X + font.width("class:") + 4, y, COL_SECTION_TEXT, false);
        y += lH;

        // namespace
        graphics.drawString(font, "ns:", PADDING_X, y, COL_PROP_NAME, false);
        // The namespace part of the id, shown on its own.
        graphics.drawString(font, entry.id().getNamespace(), PADDING_X + font.width("ns:") + 4, y,
                COL_SECTION_TEXT, false);
    }

    private static void renderPacketDetail(GuiGraphics graphics, Font font,
                                            int startY, int height, PacketCapture.Entry entry) {
        graphics.fill(0, startY, PANEL_WIDTH - 1, startY + height, COL_BG);
        graphics.fill(0, startY, PANEL_WIDTH - 1, startY + 1, COL_DIVIDER);

        final int lH = font.lineHeight + 3;
        int y = startY + 5;

        // Type row: direction + kind
        boolean isOut = entry.dir() == PacketCapture.Dir.OUT;
        int dirCol    = isOut ? COL_NODE_TAG : 0xFFDCDCAA;
        // "IN" is padded to four characters like "OUT ", so the kind names line up.
        String dirStr = (isOut ? "OUT " : "IN  ") + entry.kind().name();
        graphics.drawString(font, "type:", PADDING_X, y, COL_PROP_NAME, false);
        graphics.drawString(font, dirStr, PADDING_X + font.width("type:") + 4, y, dirCol, false);
        y += lH;

        // id
        graphics.drawString(font, "id:", PADDING_X, y, COL_PROP_NAME, false);
        graphics.drawString(font, entry.id(), PADDING_X + font.width("id:") + 4, y, COL_PROP_VALUE, false);
        y += lH;

        // status
        int statusCol = entry.ok() ? 0xFF4EC9B0 : 0xFFFF6B6B;
        graphics.drawString(font, "status:", PADDING_X, y, COL_PROP_NAME, false);
        graphics.drawString(font, entry.ok() ? "OK" : "ERROR", PADDING_X + font.width("status:") + 4, y,
                statusCol, false);
        y += lH;

        // detail, only when present
        if (!entry.detail().isBlank()) {
            // The detail row is skipped when blank, and the time row then moves up one line.
            graphics.drawString(font, "detail:", PADDING_X, y, COL_PROP_NAME, false);
            graphics.drawString(font, entry.detail(), PADDING_X + font.width("detail:") + 4, y,
                    COL_SECTION_TEXT, false);
            y += lH;
        }

        // elapsed time since the entry's timestamp
        long ago = System.currentTimeMillis() - entry.ts();
        // Under one second shows whole milliseconds; otherwise seconds with one decimal, for
        // example 2500 ms gives "2.5 s ago", formatted in the default locale.
        String timeStr = ago < 1000 ? ago + " ms ago" : String.format("%.1f s ago", ago / 1000f);
        graphics.drawString(font, "time:", PADDING_X, y, COL_PROP_NAME, false);
        graphics.drawString(font, timeStr, PADDING_X + font.width("time:") + 4, y, COL_SECTION_TEXT, false);
    }

    /** Draws a 5×5 pixel-art × with its top-left corner at (x, y). */
    private static void drawPixelX(GuiGraphics g, int x, int y, int col) {
        // Each step draws one pixel on each diagonal of the 5×5 box; at i = 2 both fills land on
        // the centre pixel.
        for (int i = 0; i < 5; i++) {
            g.fill(x + i,     y + i, x + i + 1, y + i + 1, col);
            g.fill(x + 4 - i, y + i, x + 5 - i, y + i + 1, col);
        }
    }

    // ---- Picker overlay ----------------------------------------------------

    private static void renderPickerOverlay(GuiGraphics graphics, Font font, UINode node) {
        // Uses the node's own screen coordinates, so it highlights wherever the node was last laid
        // out.
        int nx = node.getX(), ny = node.getY(), nw = node.getWidth(), nh = node.getHeight();
        int pt = node.getPaddingTop(), pb = node.getPaddingBottom();
        int pl = node.getPaddingLeft(), pr = node.getPaddingRight();

        // Top and bottom padding bands span the full width, and the side bands fill only between
        // them, so the tinted areas do not overlap.
        if (pt > 0) graphics.fill(nx, ny, nx + nw, ny + pt, COL_PICK_PAD_FILL);
        if (pb > 0) graphics.fill(nx, ny + nh - pb, nx + nw, ny + nh, COL_PICK_PAD_FILL);
        if (pl > 0) graphics.fill(nx, ny + pt, nx + pl, ny + nh - pb, COL_PICK_PAD_FILL);
        if (pr > 0) graphics.fill(nx + nw - pr, ny + pt, nx + nw, ny + nh - pb, COL_PICK_PAD_FILL);

        // The content area inside the padding gets a translucent blue tint.
        graphics.fill(nx + pl, ny + pt, nx + nw - pr, ny + nh - pb, COL_PICK_FILL);
        // A 1 px opaque outline around the node's full bounds.
        graphics.fill(nx,         ny,         nx + nw,   ny + 1,    COL_PICK_BORDER);
        graphics.fill(nx,         ny + nh - 1, nx + nw,  ny + nh,   COL_PICK_BORDER);
        graphics.fill(nx,         ny,         nx + 1,    ny + nh,   COL_PICK_BORDER);
        graphics.fill(nx + nw - 1, ny,        nx + nw,   ny + nh,   COL_PICK_BORDER);

    }

    // ---- Tree model --------------------------------------------------------

    private record TreeEntry(UINode node, int depth) {}

    /**
     * Pre-order depth-first flattening, so list index equals display row. For example, root → A
     * (child A1), B gives root 0, A 1, A1 2, B 1.
     */
    private static List<TreeEntry> buildFlatTree(UINode node, int depth) {
        List<TreeEntry> list = new ArrayList<>();
        list.add(new TreeEntry(node, depth));
        for (UINode child : childrenOf(node)) list.addAll(buildFlatTree(child, depth + 1));
        return list;
    }

    /**
     * Only these container types expose children; every other node is a leaf in the tree and for
     * picking.
     */
    private static List<UINode> childrenOf(UINode node) {
        if (node instanceof Panel p)        return p.getChildren();
        if (node instanceof ScrollPanel sp) return sp.getChildren();
        if (node instanceof Grid g)         return g.getChildren();
        if (node instanceof Stack s)        return s.getChildren();
        if (node instanceof ListView<?> lv) return lv.getChildren();
        // For Tabs only the header and the selected content are listed, so content of unselected
        // tabs never shows or gets picked.
        if (node instanceof Tabs t) {
            List<UINode> c = new ArrayList<>();
            if (t.getHeader()          != null) c.add(t.getHeader());
            if (t.getSelectedContent() != null) c.add(t.getSelectedContent());
            return c;
        }
        return List.of();
    }

    /**
     * Bounds are half-open; outside the node, its children are never tested even if they extend
     * beyond it.
     */
    private static UINode findDeepestAt(UINode node, int mx, int my) {
        if (mx < node.getX() || mx >= node.getX() + node.getWidth()
                || my < node.getY() || my >= node.getY() + node.getHeight()) return null;
        // Children are tried in list order and the first hit wins; with no child hit, the node
        // itself is the answer.
        for (UINode child : childrenOf(node)) {
            UINode found = findDeepestAt(child, mx, my);
            if (found != null) return found;
        }
        return node;
    }

    // ---- Render helpers ----------------------------------------------------

    private static void drawRect(GuiGraphics g, int x, int y, int w, int h, int color) {
        // A 1 px outline drawn inside the given rectangle.
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    private static void drawCentered(GuiGraphics g, Font font, String text, int cx, int y) {
        // Shifts left by half the text width, using integer division, to centre on cx.
        g.drawString(font, text, cx - font.width(text) / 2, y, COL_BM_TEXT, false);
    }

    /**
     * Zero shows as "-", so only non-zero sides stand out.
     */
    private static String bval(int v) { return v == 0 ? "-" : String.valueOf(v); }

    // ---- Colour palette ----------------------------------------------------

    private static final int COL_BG              = 0xFF1E1E1E;
    /**
     * Colours are ARGB ints with the alpha in the top byte.
     */
    private static final int COL_TABBAR_BG       = 0xFF252526;
    private static final int COL_BORDER          = 0xFF3C3C3C;
    private static final int COL_TAB_ACTIVE      = 0xFFE8E8E8;
    private static final int COL_TAB_INACTIVE    = 0xFF7A7A7A;
    private static final int COL_TAB_INDICATOR   = 0xFF4A9EFF;
    private static final int COL_SELECTED_BG     = 0xFF1E3A5F;
    private static final int COL_NODE_TAG        = 0xFF569CD6;
    private static final int COL_SECTION_HEADER  = 0xFF2D2D2D;
    private static final int COL_SECTION_TEXT    = 0xFF888888;
    private static final int COL_CHEVRON         = 0xFF888888;
    private static final int COL_PROP_NAME       = 0xFF9CDCFE;
    private static final int COL_PROP_VALUE      = 0xFFCE9178;
    private static final int COL_DIVIDER         = 0xFF3C3C3C;
    private static final int COL_RESIZE_BG       = 0xFF303030;
    private static final int COL_RESIZE_DOT      = 0xFF5A5A5A;
    /**
     * The scrollbar track is partly transparent.
     */
    private static final int COL_SB_TRACK        = 0x44333333;
    private static final int COL_SB_THUMB        = 0xFF5A5A5A;
    private static final int COL_BM_MARGIN       = 0xFFF9CC9D;
    private static final int COL_BM_PADDING      = 0xFFB4D990;
    private static final int COL_BM_CONTENT      = 0xFF8BB8F8;
    private static final int COL_BM_BORDER       = 0xFFAAAAAA;
    private static final int COL_BM_TEXT         = 0xFF3C3C3C;
    private static final int COL_BM_LABEL_M      = 0xFF8B5A2A;
    private static final int COL_BM_LABEL_P      = 0xFF2A622A;
    /**
     * The picker fills are translucent, so the node stays visible under the highlight.
     */
    private static final int COL_PICK_FILL       = 0x334A9EFF;
    private static final int COL_PICK_BORDER     = 0xFF4A9EFF;
    private static final int COL_PICK_PAD_FILL   = 0x3380C080;

}
