/*
 * A text-field node that holds its value, hint, length limit, editability and password flag in
 * fields, then hands them to a Minecraft EditBox once that box can be built. Layout, render and
 * input handlers each build the box on first need, then move it to the node's padded bounds before
 * rendering or forwarding events. The box reports edits back through onValueChanged, so the fields
 * and the box stay in step. Focus is tracked in the node and the box together, and the focus and
 * blur listeners fire only when it really changes. Enter triggers the validate listener instead of
 * reaching the box.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.style.StyleInspectable;
import com.weldazo.voxelui.client.ui.style.StyleOrigin;
import com.weldazo.voxelui.client.ui.style.StyleType;
import com.weldazo.voxelui.client.ui.style.StyleValue;
import com.weldazo.voxelui.client.ui.theme.Theme;
import com.weldazo.voxelui.client.ui.theme.UiScale;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

@ApiStatus(ApiStability.BETA)
public class TextInput extends UINode implements StyleInspectable {

    /**
     * Seed value before the box exists, then a mirror of the box's text kept current by
     * onValueChanged.
     */
    private String value = "";
    private String hint = "";
    /**
     * A value of -1 means no fixed width; otherwise this holds an already scaled width that
     * measure uses as is.
     */
    private int fixedWidth = -1;
    private int maxLength = 256;
    private boolean editable = true;
    private boolean password = false;
    private boolean focused = false;
    /**
     * Listeners default to no-ops, so every call site can invoke them without null checks.
     */
    private Consumer<String> responder = s -> {};
    private Consumer<String> validateListener = s -> {};
    private Runnable focusListener = () -> {};
    private Runnable blurListener = () -> {};
    /**
     * Stays null until ensureEditBox finds a Minecraft instance with a font, so code that reaches
     * it must allow for null.
     */
    private EditBox editBox;

    public TextInput() {}

    public TextInput(String value) {
        this.value = Objects.requireNonNull(value, "value");
    }

    public TextInput value(String value) {
        this.value = Objects.requireNonNull(value, "value");
        // Only pushes the text when it differs, so the box is not re-seeded with the text it
        // already holds.
        if (editBox != null && !Objects.equals(editBox.getValue(), value)) {
            editBox.setValue(value);
        }
        invalidateRender();
        return this;
    }

    public TextInput hint(String hint) {
        this.hint = Objects.requireNonNull(hint, "hint");
        if (editBox != null) {
            editBox.setHint(Component.literal(hint));
        }
        invalidateRender();
        return this;
    }

    public TextInput placeholder(String placeholder) {
        return hint(placeholder);
    }

    public TextInput width(int width) {
        // The argument is in unscaled units; it is scaled once here and applied again only by the
        // next measure pass.
        this.fixedWidth = UiScale.scale(width);
        invalidateMeasure();
        return this;
    }

    public TextInput maxLength(int maxLength) {
        // Values below 1 are raised to 1; for example, 0 or -5 become a limit of one character.
        this.maxLength = Math.max(1, maxLength);
        if (editBox != null) {
            editBox.setMaxLength(this.maxLength);
        }
        invalidateRender();
        return this;
    }

    public TextInput editable(boolean editable) {
        this.editable = editable;
        if (editBox != null) {
            editBox.setEditable(editable);
        }
        invalidateRender();
        return this;
    }

    public TextInput password(boolean password) {
        this.password = password;
        applyFormatterIfSupported();
        invalidateRender();
        return this;
    }

    public TextInput responder(Consumer<String> responder) {
        this.responder = Objects.requireNonNull(responder, "responder");
        if (editBox != null) {
            // The box always forwards through onValueChanged, which reads the responder field, so
            // swapping the field is enough for the new consumer to be used.
            editBox.setResponder(this::onValueChanged);
        }
        return this;
    }

    public TextInput onValidate(Consumer<String> validateListener) {
        this.validateListener = Objects.requireNonNull(validateListener, "validateListener");
        return this;
    }

    public TextInput onValidate(Runnable validateAction) {
        Objects.requireNonNull(validateAction, "validateAction");
        // Wraps the Runnable so it shares the single validateListener slot, replacing any consumer
        // set before.
        return onValidate(value -> validateAction.run());
    }

    public TextInput onFocus(Runnable focusListener) {
        this.focusListener = Objects.requireNonNull(focusListener, "focusListener");
        return this;
    }

    public TextInput onBlur(Runnable blurListener) {
        this.blurListener = Objects.requireNonNull(blurListener, "blurListener");
        return this;
    }

    public String getValue() {
        // Once the box exists it holds the live text, including edits the fields may not yet
        // reflect.
        return editBox != null ? editBox.getValue() : value;
    }

    public String getHint() {
        return hint;
    }

    public String getPlaceholder() {
        return hint;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isPassword() {
        return password;
    }

    public boolean isFocused() {
        return editBox != null ? editBox.isFocused() : focused;
    }

    public String getDisplayValue() {
        // Masking happens only in this accessor and in the box formatter; getValue still returns
        // the raw text.
        return password ? maskValue(getValue()) : getValue();
    }

    public void focus() {
        updateFocusState(true);
    }

    public void blur() {
        updateFocusState(false);
    }

    public void submit() {
        // Runs on Enter in onKeyPressed, and may also be called directly to validate the current
        // value.
        validateListener.accept(getValue());
    }

    @Override
    public List<StyleValue> getDefaultStyles() {
        // Values come from the fields, so "value" shows the text as last seen by onValueChanged.
        return List.of(
            new StyleValue("value", value, value, StyleType.TEXT, StyleOrigin.component()),
            new StyleValue("hint", hint, hint, StyleType.TEXT, StyleOrigin.component()),
            new StyleValue("placeholder", hint, hint, StyleType.TEXT, StyleOrigin.component()),
            new StyleValue("maxLength", Integer.toString(maxLength), maxLength, StyleType.NUMBER, StyleOrigin.component()),
            new StyleValue("editable", Boolean.toString(editable), editable, StyleType.FLAG, StyleOrigin.component()),
            new StyleValue("password", Boolean.toString(password), password, StyleType.FLAG, StyleOrigin.component())
        );
    }

    @Override
    public void measure(int availableWidth) {
        // With no fixed width, the field fills the width left after margins but never goes below
        // the scaled 120 minimum; for example, 300 available with margins of 10 and 10 gives 280.
        int contentWidth = fixedWidth > 0
            ? fixedWidth
            : Math.max(UiScale.scale(120), availableWidth - marginLeft - marginRight);
        this.measuredWidth = contentWidth;
        this.measuredHeight = Theme.buttonHeight() + paddingTop + paddingBottom;
    }

    @Override
    public void layout(int x, int y, int width, int availableHeight) {
        // The box is created and positioned only after the parent has set x, y, width and height,
        // which syncEditBoxBounds reads.
        super.layout(x, y, width, availableHeight);
        ensureEditBox();
        syncEditBoxBounds();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        ensureEditBox();
        syncEditBoxBounds();
        editBox.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean onClick(int mouseX, int mouseY, int button) {
        ensureEditBox();
        if (editBox == null) {
            return false;
        }
        syncEditBoxBounds();
        // Left-click on the box focuses it; a right-click or a miss unfocuses it, and the result
        // goes through updateFocusState so the listeners fire.
        boolean clicked = editBox.mouseClicked(mouseX, mouseY, button);
        updateFocusState(clicked && button == 0);
        return clicked;
    }

    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        ensureEditBox();
        // Keys reach the box only while it is focused; otherwise false lets other nodes handle
        // them.
        if (editBox != null && editBox.isFocused()) {
            // Enter and keypad Enter submit and are consumed, so the box never receives them.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                submit();
                return true;
            }
            return editBox.keyPressed(keyCode, scanCode, modifiers);
        }
        return false;
    }

    @Override
    public boolean onCharTyped(char codePoint, int modifiers) {
        ensureEditBox();
        if (editBox != null && editBox.isFocused()) {
            return editBox.charTyped(codePoint, modifiers);
        }
        return false;
    }

    @Override
    public boolean onMouseReleased(double mouseX, double mouseY, int button) {
        ensureEditBox();
        // A left release outside the node blurs it; false is returned so the release still reaches
        // other nodes.
        if (button == 0 && !isHovered((int) mouseX, (int) mouseY)) {
            updateFocusState(false);
        }
        return false;
    }

    private void ensureEditBox() {
        if (editBox != null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.font == null) {
            return;
        }
        // Starts at the origin with a width of at least 1, because measuredWidth can still be 0;
        // syncEditBoxBounds moves and resizes it later.
        editBox = new EditBox(
            minecraft.font,
            0,
            0,
            Math.max(this.measuredWidth, 1),
            Theme.buttonHeight(),
            Component.empty()
        );
        // The limit is set before the value is copied in, so the initial text is subject to the
        // configured length.
        editBox.setMaxLength(maxLength);
        editBox.setEditable(editable);
        editBox.setCanLoseFocus(true);
        editBox.setHint(Component.literal(hint));
        // The responder is wired before the stored value is copied in, so any change event the box
        // emits while seeding also goes through onValueChanged.
        editBox.setResponder(this::onValueChanged);
        editBox.setValue(value);
        editBox.setFocused(focused);
        applyFormatterIfSupported();
    }

    private void syncEditBoxBounds() {
        if (editBox == null) {
            return;
        }
        int editX = x + paddingLeft;
        int editY = y + paddingTop;
        // Inner rectangle after padding; for example, width 100 with padding 4 and 4 gives 92, and
        // height never drops below the theme button height.
        int editWidth = Math.max(1, width - paddingLeft - paddingRight);
        int editHeight = Math.max(Theme.buttonHeight(), height - paddingTop - paddingBottom);
        editBox.setX(editX);
        editBox.setY(editY);
        editBox.setWidth(editWidth);
        editBox.setHeight(editHeight);
        // Copies this node's visibility so a hidden node's box also stays hidden.
        editBox.visible = visible;
    }

    private void onValueChanged(String newValue) {
        this.value = newValue;
        responder.accept(newValue);
        invalidateRender();
    }

    private void updateFocusState(boolean nextFocused) {
        // With no change the box focus is still re-applied to keep it in sync, but neither
        // listener fires.
        if (this.focused == nextFocused) {
            if (editBox != null) {
                editBox.setFocused(nextFocused);
            }
            return;
        }
        this.focused = nextFocused;
        if (editBox != null) {
            editBox.setFocused(nextFocused);
        }
        if (nextFocused) {
            focusListener.run();
        } else {
            blurListener.run();
        }
    }

    private void applyFormatterIfSupported() {
        if (editBox == null) {
            return;
        }
        try {
            // Looked up by reflection so the masking formatter is installed only when EditBox has
            // a public setFormatter(BiFunction); otherwise the text is shown unmasked by the box.
            Method formatterMethod = EditBox.class.getMethod("setFormatter", BiFunction.class);
            BiFunction<String, Integer, Object> formatter = (text, cursor) ->
                Component.literal(password ? maskValue(text) : text).getVisualOrderText();
            formatterMethod.invoke(editBox, formatter);
        } catch (ReflectiveOperationException ignored) {
            // No usable setFormatter; keep the default formatting.
        }
    }

    private String maskValue(String rawValue) {
        if (rawValue == null || rawValue.isEmpty()) {
            return "";
        }
        // One mask character per UTF-16 unit; for example, "abc" becomes three mask characters.
        return "\u25CF".repeat(rawValue.length());
    }
}
