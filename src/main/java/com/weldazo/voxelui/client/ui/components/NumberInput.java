/*
 * An integer spinner built from a text field between a "-" and a "+" button, keeping one value
 * always clamped to a min..max range. Typed text goes through onTextChanged, key presses and
 * validation commit through applyPendingValue, and buttons and setters go through
 * setValueInternal, which rewrites the field's text. The syncingText flag is raised whenever the
 * component writes to its own field, so the field's responder callback ignores that echo. The
 * change listener fires only when the stored value actually changes.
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

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Text input constrained to integer values.
 *
 * <p>The field validates raw input while typing and normalizes it on commit/change.
 *
 * <p><b>Stability:</b> {@link ApiStability#EXPERIMENTAL}.
 */
@ApiStatus(ApiStability.EXPERIMENTAL)
public class NumberInput extends UINode implements StyleInspectable {
    /**
     * Laid out and rendered by this component; it is never added as a separate child.
     */
    private final TextInput textInput = new TextInput();
    private final Button decrementButton = new Button("-", this::decrement).width(18);
    private final Button incrementButton = new Button("+", this::increment).width(18);

    private int value;
    private int min;
    private int max;
    private int step;
    private int fixedWidth = UiScale.scale(140);
    /**
     * No-op default, so listener calls never need a null check.
     */
    private Consumer<Integer> changeListener = ignored -> {
    };
    /**
     * True only while this class writes text into textInput, so onTextChanged skips its own
     * updates.
     */
    private boolean syncingText;

    public NumberInput() {
        this(0, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Reversed bounds are swapped, so NumberInput(5, 10, 0) yields min 0, max 10, value 5.
     */
    public NumberInput(int value, int min, int max) {
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
        this.step = 1;
        this.value = clamp(value);
        this.textInput.value(Integer.toString(this.value))
                .responder(this::onTextChanged)
                .onValidate(this::applyPendingValue)
                .width(96);
    }

    public NumberInput value(int value) {
        setValueInternal(value, true);
        return this;
    }

    /**
     * The new min is capped at the current max, so with max 10, min(20) sets min to 10. The value
     * is re-clamped without notifying the listener.
     */
    public NumberInput min(int min) {
        this.min = Math.min(min, this.max);
        setValueInternal(this.value, false);
        invalidateRender();
        return this;
    }

    /**
     * Mirrors min(): the new max never drops below min, and the value is re-clamped silently.
     */
    public NumberInput max(int max) {
        this.max = Math.max(this.min, max);
        setValueInternal(this.value, false);
        invalidateRender();
        return this;
    }

    /**
     * Accepts bounds in either order, like the constructor.
     */
    public NumberInput range(int min, int max) {
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
        setValueInternal(this.value, false);
        invalidateRender();
        return this;
    }

    /**
     * Sign is dropped and zero becomes 1, so step(-5) gives 5 and step(0) gives 1.
     * Math.abs(Integer.MIN_VALUE) stays negative, so that input also ends as 1.
     */
    public NumberInput step(int step) {
        this.step = Math.max(1, Math.abs(step));
        invalidateRender();
        return this;
    }

    public NumberInput width(int width) {
        this.fixedWidth = Math.max(UiScale.scale(90), UiScale.scale(width));
        invalidateMeasure();
        return this;
    }

    public NumberInput onChange(Consumer<Integer> changeListener) {
        this.changeListener = Objects.requireNonNull(changeListener, "changeListener");
        return this;
    }

    /**
     * Adapts a no-argument callback to the Consumer form, dropping the value.
     */
    public NumberInput onChange(Runnable changeListener) {
        Objects.requireNonNull(changeListener, "changeListener");
        return onChange(value -> changeListener.run());
    }

    public int getValue() {
        return value;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getStep() {
        return step;
    }

    public int getFixedWidth() {
        return fixedWidth;
    }

    public TextInput getTextInput() {
        return textInput;
    }

    public Button getDecrementButton() {
        return decrementButton;
    }

    public Button getIncrementButton() {
        return incrementButton;
    }

    public void increment() {
        // Summed as long so a value near the int bound stays there instead of wrapping.
        setValueInternal((int) Math.min(Integer.MAX_VALUE, (long) this.value + this.step), true);
    }

    /**
     * Same long arithmetic as increment, so MIN_VALUE + 1 minus step 5 stops at MIN_VALUE before
     * clamp applies min.
     */
    public void decrement() {
        setValueInternal((int) Math.max(Integer.MIN_VALUE, (long) this.value - this.step), true);
    }

    /**
     * Reports value, min, max and step as numeric style values of component origin, each with its
     * text form and raw int.
     */
    @Override
    public List<StyleValue> getDefaultStyles() {
        return List.of(
                new StyleValue("value", Integer.toString(this.value), this.value, StyleType.NUMBER, StyleOrigin.component()),
                new StyleValue("min", Integer.toString(this.min), this.min, StyleType.NUMBER, StyleOrigin.component()),
                new StyleValue("max", Integer.toString(this.max), this.max, StyleType.NUMBER, StyleOrigin.component()),
                new StyleValue("step", Integer.toString(this.step), this.step, StyleType.NUMBER, StyleOrigin.component())
        );
    }

    @Override
    public void measure(int availableWidth) {
        // The computed branch applies only when fixedWidth is not positive. Height is one button
        // row plus vertical padding.
        this.measuredWidth = this.fixedWidth > 0
                ? this.fixedWidth
                : Math.max(UiScale.scale(90), availableWidth - this.marginLeft - this.marginRight);
        this.measuredHeight = Theme.buttonHeight() + this.paddingTop + this.paddingBottom;
    }

    @Override
    public void layout(int x, int y, int width, int availableHeight, boolean stretchMainAxis) {
        super.layout(x, y, width, availableHeight, stretchMainAxis);
        // Lays out one row: a square "-" button, the text field, then a square "+" button, with
        // one gap between each pair.
        int innerX = this.x + this.paddingLeft;
        int innerY = this.y + this.paddingTop;
        int innerWidth = Math.max(0, this.width - this.paddingLeft - this.paddingRight);
        int buttonWidth = Theme.buttonHeight();
        int gap = Theme.gapSm();
        // Example: inner width 140, button height 20, gap 4 gives 140 - 40 - 8 = 92 for the field.
        // The floor keeps the field from shrinking below a scaled 40.
        int inputWidth = Math.max(UiScale.scale(40), innerWidth - buttonWidth * 2 - gap * 2);
        int buttonHeight = Theme.buttonHeight();

        this.decrementButton.measure(buttonWidth);
        this.decrementButton.layout(innerX, innerY, buttonWidth, buttonHeight, false);
        // The width is set before measure so the field measures at the width it is laid out with.
        this.textInput.width(inputWidth);
        this.textInput.measure(inputWidth);
        this.textInput.layout(innerX + buttonWidth + gap, innerY, inputWidth, buttonHeight, false);
        this.incrementButton.measure(buttonWidth);
        this.incrementButton.layout(innerX + buttonWidth + gap + inputWidth + gap, innerY, buttonWidth, buttonHeight, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Hidden components draw nothing, and their children are skipped too.
        if (!this.visible) {
            return;
        }
        this.decrementButton.render(graphics, mouseX, mouseY, partialTick);
        this.textInput.render(graphics, mouseX, mouseY, partialTick);
        this.incrementButton.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean onClick(int mouseX, int mouseY, int button) {
        if (!this.visible) {
            return false;
        }
        // The first child to accept the click wins, checked in order: decrement, increment, text
        // field.
        if (this.decrementButton.onClick(mouseX, mouseY, button)) {
            return true;
        }
        if (this.incrementButton.onClick(mouseX, mouseY, button)) {
            return true;
        }
        return this.textInput.onClick(mouseX, mouseY, button);
    }

    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Once the field handles a key, its current text is committed through setValueInternal,
        // which also rewrites the text in normalized form.
        if (this.textInput.onKeyPressed(keyCode, scanCode, modifiers)) {
            applyPendingValue();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCharTyped(char codePoint, int modifiers) {
        // Characters go straight to the field. Its responder, onTextChanged, does the filtering.
        return this.textInput.onCharTyped(codePoint, modifiers);
    }

    @Override
    public boolean onMouseReleased(double mouseX, double mouseY, int button) {
        // The || short-circuits, so the increment button misses the release when decrement reports
        // it. The text field always receives it, but its result is ignored.
        boolean released = this.decrementButton.onMouseReleased(mouseX, mouseY, button)
                || this.incrementButton.onMouseReleased(mouseX, mouseY, button);
        this.textInput.onMouseReleased(mouseX, mouseY, button);
        return released;
    }

    @Override
    public void tick() {
        this.decrementButton.tick();
        this.incrementButton.tick();
        this.textInput.tick();
    }

    /**
     * Example with range 0..100 and value 5: "1a2" normalizes to "12", the field is rewritten to
     * "12" and the listener gets 12. "500" is clamped to 100. A lone "-" or too many digits, which
     * parseInt rejects, fall back to the current value.
     */
    private void onTextChanged(String rawValue) {
        if (this.syncingText) {
            return;
        }
        String normalized = normalize(rawValue);
        int parsed = clamp(parseOrCurrent(normalized));
        String clamped = Integer.toString(parsed);
        if (!clamped.equals(rawValue)) {
            // The flag stops the rewrite from re-entering this method through the responder.
            this.syncingText = true;
            this.textInput.value(clamped);
            this.syncingText = false;
        }

        if (parsed != this.value) {
            // Assigned directly rather than through setValueInternal, since the text already
            // matches.
            this.value = parsed;
            this.changeListener.accept(this.value);
            invalidateRender();
        }
    }

    private void applyPendingValue() {
        setValueInternal(parseOrCurrent(this.textInput.getValue()), true);
    }

    /**
     * Always rewrites the text, even when unchanged, so invalid leftover text reverts to the
     * stored value. The notify flag lets the range setters re-clamp without firing the listener.
     */
    private void setValueInternal(int nextValue, boolean notify) {
        int clamped = clamp(nextValue);
        boolean changed = clamped != this.value;
        this.value = clamped;

        this.syncingText = true;
        this.textInput.value(Integer.toString(clamped));
        this.syncingText = false;

        if (notify && changed) {
            this.changeListener.accept(this.value);
        }
        if (changed) {
            invalidateRender();
        }
    }

    /**
     * Relies on min <= max, which the constructor and every setter maintain.
     */
    private int clamp(int candidate) {
        return Math.max(this.min, Math.min(this.max, candidate));
    }

    /**
     * Falls back to the stored value when the cleaned text cannot be parsed, for example when it
     * overflows int.
     */
    private int parseOrCurrent(String rawValue) {
        try {
            return Integer.parseInt(normalize(rawValue));
        } catch (NumberFormatException ex) {
            return this.value;
        }
    }

    /**
     * Keeps digits and a minus sign only at index 0, so "5-3" becomes "53" and "-7x" becomes "-7".
     * Null, blank, or nothing left but "-" yields the current value's text.
     */
    private String normalize(String rawValue) {
        if (rawValue == null || rawValue.isBlank()) {
            return Integer.toString(this.value);
        }
        StringBuilder cleaned = new StringBuilder();
        for (int i = 0; i < rawValue.length(); i++) {
            char current = rawValue.charAt(i);
            if (Character.isDigit(current) || (current == '-' && i == 0)) {
                cleaned.append(current);
            }
        }
        if (cleaned.length() == 0 || "-".contentEquals(cleaned)) {
            return Integer.toString(this.value);
        }
        return cleaned.toString();
    }

}
