// Stand-in for the host class net.minecraft.client.gui.components.EditBox: a one-line text field
// with a cursor, a length limit and a responder, drawn as a bordered box.
package net.minecraft.client.gui.components;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class EditBox {
    private final Font font;
    private int x;
    private int y;
    private int width;
    private int height;
    public boolean visible = true;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private boolean editable = true;
    private boolean focused;
    private boolean canLoseFocus = true;
    private Component hint;
    private Consumer<String> responder;
    private BiFunction<String, Integer, FormattedCharSequence> formatter = (text, start) -> () -> text;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            changeValue(value.substring(0, maxLength));
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setCanLoseFocus(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFormatter(BiFunction<String, Integer, FormattedCharSequence> formatter) {
        this.formatter = formatter;
    }

    public String getValue() {
        return value;
    }

    /** Sets the text (cut to the length limit), puts the cursor at its end and tells the responder. */
    public void setValue(String text) {
        changeValue(text.length() > maxLength ? text.substring(0, maxLength) : text);
        cursor = value.length();
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        if (canLoseFocus || focused) {
            this.focused = focused;
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible || button != 0 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) {
            return false;
        }
        cursor = Math.max(0, Math.min(value.length(), (int) (mouseX - x - 4) / Font.CHAR_WIDTH));
        return true;
    }

    /**
     * Besides these few keys, the host's field also handles text selection, whole-word moves and
     * the clipboard, which this stub ignores.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !focused || !editable) {
            return false;
        }
        switch (keyCode) {
            case 259 -> {
                if (cursor > 0) {
                    cursor--;
                    changeValue(value.substring(0, cursor) + value.substring(cursor + 1));
                }
            }
            case 261 -> {
                if (cursor < value.length()) {
                    changeValue(value.substring(0, cursor) + value.substring(cursor + 1));
                }
            }
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !focused || !editable || codePoint < ' ' || codePoint == 127 || value.length() >= maxLength) {
            return false;
        }
        changeValue(value.substring(0, cursor) + codePoint + value.substring(cursor));
        cursor++;
        return true;
    }

    /**
     * Unlike the host's field, the text here never scrolls to follow the cursor and the cursor
     * does not blink; the formatter always gets the whole value from index 0.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        graphics.fill(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && !focused && hint != null) {
            graphics.drawString(font, hint, x + 4, textY, 0xFF707070, false);
        } else {
            graphics.drawString(font, formatter.apply(value, 0), x + 4, textY, editable ? 0xFFE0E0E0 : 0xFF707070, true);
        }
        if (focused) {
            int cursorX = x + 4 + Font.CHAR_WIDTH * cursor;
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
        }
    }

    private void changeValue(String next) {
        value = next;
        cursor = Math.min(cursor, value.length());
        if (responder != null) {
            responder.accept(value);
        }
    }
}
