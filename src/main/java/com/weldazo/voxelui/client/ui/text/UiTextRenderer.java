/*
 * Text drawing contract: implementations measure and draw one string in a style, and flush draws a
 * batch of positioned commands by calling draw once per command, in list order.
 */
package com.weldazo.voxelui.client.ui.text;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

public interface UiTextRenderer {
    int width(String text, UiTextStyle style);

    int lineHeight(UiTextStyle style);

    void draw(GuiGraphics graphics, String text, int x, int y, UiTextStyle style);

    default void flush(GuiGraphics graphics, List<UiTextCommand> commands) {
        if (graphics == null || commands == null || commands.isEmpty()) {
            return;
        }
        for (UiTextCommand command : commands) {
            // Float positions are rounded to whole pixels before drawing, e.g. 10.5 becomes 11.
            draw(
                graphics,
                command.text(),
                Math.round(command.x()),
                Math.round(command.y()),
                command.style()
            );
        }
    }
}
