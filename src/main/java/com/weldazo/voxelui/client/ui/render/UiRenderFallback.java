/*
 * Draws render commands with plain rectangle fills and texture blits, without custom shaders.
 * render picks one of three methods by the command's record type, and each rounds float
 * coordinates to whole pixels. Gradients are built from one-pixel strips whose colors are
 * interpolated per ARGB channel, and hexagons are rasterised row by row between computed left and
 * right edges. The class has no fields, so one instance can serve any number of calls.
 */
package com.weldazo.voxelui.client.ui.render;

import net.minecraft.client.gui.GuiGraphics;

public class UiRenderFallback {
    public void render(UiRenderContext context, UiRenderCommand command) {
        // Any null input, including a context without graphics, turns the call into a no-op.
        if (context == null || context.graphics() == null || command == null) {
            return;
        }

        if (command instanceof UiShapeCommand shapeCommand) {
            renderShape(context.graphics(), shapeCommand);
            return;
        }

        if (command instanceof UiAccentLineCommand accentCommand) {
            renderAccentLine(context.graphics(), accentCommand);
            return;
        }

        if (command instanceof UiMaskedTextureCommand textureCommand) {
            renderMaskedTexture(context.graphics(), textureCommand);
        }
    }

    protected void renderShape(GuiGraphics graphics, UiShapeCommand command) {
        int x = Math.round(command.x());
        int y = Math.round(command.y());
        int width = Math.round(command.width());
        int height = Math.round(command.height());
        int fillStart = command.fillColorStart();
        int fillEnd = command.fillColorEnd();
        int border = command.borderColor();
        // Thickness is rounded and then clamped to at least 1, so a thickness of 0 or 0.4 still
        // gives a one-pixel border.
        int borderThickness = Math.max(1, Math.round(command.borderThickness()));
        boolean gradient = command.fillMode() == UiFillMode.GRADIENT;

        if (command.shapeType() == UiShapeType.HEXAGON) {
            // The outer hexagon is drawn solid in the border color, then a fill hexagon inset by
            // the border thickness on every side is painted over it, so the border shows only as
            // the outer rim. If the border alpha is zero, drawHex skips this outer shape.
            drawHex(graphics, x, y, width, height, border, border, false, UiGradientDirection.HORIZONTAL);
            // (start | end) >>> 24 is the OR of both alpha bytes, so the fill is drawn if either
            // end is visible; e.g. 0x00FF0000 with 0x80000000 gives 0x80 and draws.
            if ((fillStart | fillEnd) >>> 24 != 0) {
                drawHex(graphics, x + borderThickness, y + borderThickness,
                        Math.max(1, width - borderThickness * 2), Math.max(1, height - borderThickness * 2),
                        fillStart, fillEnd, gradient, command.fillGradientDirection());
            }
            return;
        }

        if ((fillStart | fillEnd) >>> 24 != 0) {
            fillRect(graphics, x, y, width, height, fillStart, fillEnd, gradient, command.fillGradientDirection());
        }

        // Four strips are drawn (top, bottom, left, right), and each corner pixel is covered by
        // two of them.
        if (border >>> 24 != 0 && borderThickness > 0) {
            graphics.fill(x, y, x + width, y + borderThickness, border);
            graphics.fill(x, y + height - borderThickness, x + width, y + height, border);
            graphics.fill(x, y, x + borderThickness, y + height, border);
            graphics.fill(x + width - borderThickness, y, x + width, y + height, border);
        }
    }

    protected void renderAccentLine(GuiGraphics graphics, UiAccentLineCommand command) {
        int x = Math.round(command.x());
        int y = Math.round(command.y());
        int width = Math.round(command.width());
        // Only height is clamped to one pixel, so a line thinner than half a pixel still shows; a
        // width that rounds to zero draws nothing.
        int height = Math.max(1, Math.round(command.height()));
        graphics.fill(x, y, x + width, y + height, command.color());
    }

    protected void renderMaskedTexture(GuiGraphics graphics, UiMaskedTextureCommand command) {
        int x = Math.round(command.x());
        int y = Math.round(command.y());
        int width = Math.round(command.width());
        int height = Math.round(command.height());
        // The texture size passed equals the drawn size, so the whole image from UV 0,0 is
        // stretched to fill the rectangle.
        graphics.blit(command.texture(), x, y, 0.0F, 0.0F, width, height, width, height);
    }

    private void fillRect(GuiGraphics graphics, int x, int y, int width, int height, int fillStart, int fillEnd, boolean gradient,
            UiGradientDirection direction) {
        if (width <= 0 || height <= 0) {
            return;
        }

        // A plain fill, or a gradient whose ends match, needs only a single fill call.
        if (!gradient || fillStart == fillEnd) {
            graphics.fill(x, y, x + width, y + height, fillStart);
            return;
        }

        if (direction == UiGradientDirection.VERTICAL) {
            for (int row = 0; row < height; row++) {
                // delta runs from 0 on the first row to exactly 1 on the last; height 5 gives 0,
                // 0.25, 0.5, 0.75, 1, and a one-row fill takes the start color.
                float delta = height <= 1 ? 0.0F : (float) row / (float) (height - 1);
                graphics.fill(x, y + row, x + width, y + row + 1, lerpColor(fillStart, fillEnd, delta));
            }
            return;
        }

        // Any direction other than VERTICAL, null included, is drawn as a horizontal gradient, one
        // column at a time.
        for (int column = 0; column < width; column++) {
            float delta = width <= 1 ? 0.0F : (float) column / (float) (width - 1);
            graphics.fill(x + column, y, x + column + 1, y + height, lerpColor(fillStart, fillEnd, delta));
        }
    }

    private void drawHex(GuiGraphics graphics, int x, int y, int width, int height, int fillStart, int fillEnd, boolean gradient,
            UiGradientDirection direction) {
        // When both colors are fully transparent, the shape is skipped entirely.
        if (width <= 0 || height <= 0 || (fillStart | fillEnd) >>> 24 == 0) {
            return;
        }

        // Radius is the center-to-vertex distance of a pointy-top hexagon whose full width is
        // √3·r, so it is capped by half the height and by width/√3, but floored at 8. For a 40×40
        // box this gives min(20, 23.09) = 20 and halfWidth ≈ 17.32, and the floor can make the
        // hexagon larger than a small box.
        float radius = Math.max(8.0F, Math.min(height / 2.0F, (float) (width / Math.sqrt(3.0))));
        float halfWidth = (float) (Math.sqrt(3.0) * radius / 2.0);
        float centerX = x + width / 2.0F;
        float centerY = y + height / 2.0F;
        int topX = Math.round(centerX);
        int leftX = Math.round(centerX - halfWidth);
        int rightX = Math.round(centerX + halfWidth);
        int topY = Math.round(centerY - radius);
        int upperY = Math.round(centerY - radius / 2.0F);
        int lowerY = Math.round(centerY + radius / 2.0F);
        int bottomY = Math.round(centerY + radius);

        // Rows run from top vertex to bottom vertex inclusive. For a 40×40 box at 0,0, topY 0,
        // upperY 10, lowerY 30 and bottomY 40, with leftX 3 and rightX 37. Rows widen from the
        // apex at x 20 (row 5 spans 12 to 29), run at full width through the middle band, then
        // narrow back to the apex.
        for (int row = topY; row <= bottomY; row++) {
            int startX;
            int endX;

            if (row <= upperY) {
                // Max(1, …) keeps the divisor nonzero when rounding leaves upperY equal to topY.
                float local = (row - topY) / (float) Math.max(1, upperY - topY);
                startX = Math.round(lerp(topX, leftX, local));
                endX = Math.round(lerp(topX, rightX, local));
            } else if (row <= lowerY) {
                startX = leftX;
                endX = rightX;
            } else {
                float local = (row - lowerY) / (float) Math.max(1, bottomY - lowerY);
                startX = Math.round(lerp(leftX, topX, local));
                endX = Math.round(lerp(rightX, topX, local));
            }

            if (!gradient || fillStart == fillEnd) {
                // endX is an inclusive column while fill takes an exclusive right edge, hence the
                // +1.
                graphics.fill(startX, row, endX + 1, row + 1, fillStart);
                continue;
            }

            if (direction == UiGradientDirection.VERTICAL) {
                // A vertical gradient gives each row one color over the full vertex-to-vertex
                // height. The horizontal branch colors each pixel across that row's own span, so
                // every row runs from fillStart to fillEnd whatever its width.
                float delta = topY == bottomY ? 0.0F : (row - topY) / (float) (bottomY - topY);
                graphics.fill(startX, row, endX + 1, row + 1, lerpColor(fillStart, fillEnd, delta));
            } else {
                for (int column = startX; column <= endX; column++) {
                    float delta = startX == endX ? 0.0F : (column - startX) / (float) (endX - startX);
                    graphics.fill(column, row, column + 1, row + 1, lerpColor(fillStart, fillEnd, delta));
                }
            }
        }
    }

    private static float lerp(float start, float end, float delta) {
        return start + (end - start) * delta;
    }

    /**
     * Interpolates alpha, red, green and blue separately, using unsigned shifts so the alpha byte
     * is not sign-extended; 0xFF000000 to 0xFFFFFFFF at 0.5 gives 255,128,128,128, i.e.
     * 0xFF808080.
     */
    private static int lerpColor(int start, int end, float delta) {
        int a = Math.round(lerp(start >>> 24 & 255, end >>> 24 & 255, delta));
        int r = Math.round(lerp(start >>> 16 & 255, end >>> 16 & 255, delta));
        int g = Math.round(lerp(start >>> 8 & 255, end >>> 8 & 255, delta));
        int b = Math.round(lerp(start & 255, end & 255, delta));
        return a << 24 | r << 16 | g << 8 | b;
    }
}
