// Stand-in for the host interface net.minecraft.network.chat.Component: plain chat text.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    String getString();

    static Component literal(String text) {
        return new Literal(text);
    }

    static Component empty() {
        return new Literal("");
    }

    /**
     * The text carries no style here; the host's sequence gives each character with its style.
     */
    default FormattedCharSequence getVisualOrderText() {
        String text = getString();
        return () -> text;
    }

    record Literal(String getString) implements Component {
    }
}
