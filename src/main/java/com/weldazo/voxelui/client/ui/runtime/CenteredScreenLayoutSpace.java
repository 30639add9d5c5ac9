/*
 * Centres screen content in the GUI viewport, or only in the area right of a reserved left zone.
 * Suppliers give the zone's presence and width and are queried on each call. contentWidth and
 * startX both subtract that zone, so the box is sized and centred in the same region.
 */
package com.weldazo.voxelui.client.ui.runtime;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

public final class CenteredScreenLayoutSpace implements UiLayoutSpace {
    private final int minWidth;
    private final int horizontalMargin;
    private final int maxWidth;
    private final BooleanSupplier reserveLeftZone;
    private final IntSupplier reservedLeftWidth;

    public CenteredScreenLayoutSpace(int minWidth,
                                     int horizontalMargin,
                                     int maxWidth,
                                     BooleanSupplier reserveLeftZone,
                                     IntSupplier reservedLeftWidth) {
        this.minWidth = minWidth;
        this.horizontalMargin = horizontalMargin;
        this.maxWidth = maxWidth;
        // Null suppliers mean there is no reserved zone.
        this.reserveLeftZone = reserveLeftZone == null ? () -> false : reserveLeftZone;
        this.reservedLeftWidth = reservedLeftWidth == null ? () -> 0 : reservedLeftWidth;
    }

    @Override
    public int contentWidth(UiViewportMetrics viewport) {
        int availableWidth = effectiveWidth(viewport);
        // With 400 wide, 100 reserved, margin 20 and max 250, min(280, 250) gives 250; minWidth
        // still wins if it is larger.
        return Math.max(minWidth, Math.min(availableWidth - horizontalMargin, maxWidth));
    }

    @Override
    public int startX(UiViewportMetrics viewport, int contentWidth) {
        if (reserveLeftZone.getAsBoolean()) {
            // Center within the area to the right of the reserved left zone
            int reserved = Math.max(0, this.reservedLeftWidth.getAsInt());
            int rightZone = Math.max(0, viewport.guiWidth() - reserved);
            // For example, guiWidth 400, reserved 100 and content 250 give a right zone of 300 and
            // a start of 100 + 25 = 125.
            return reserved + Math.max(0, (rightZone - contentWidth) / 2);
        }
        return Math.max(0, (viewport.guiWidth() - contentWidth) / 2);
    }

    @Override
    public int startY(UiViewportMetrics viewport, int contentHeight) {
        return Math.max(0, (viewport.guiHeight() - contentHeight) / 2);
    }

    /**
     * Negative reserved widths count as zero, and the result never drops below zero.
     */
    private int effectiveWidth(UiViewportMetrics viewport) {
        if (!reserveLeftZone.getAsBoolean()) return viewport.guiWidth();
        return Math.max(0, viewport.guiWidth() - Math.max(0, reservedLeftWidth.getAsInt()));
    }
}
