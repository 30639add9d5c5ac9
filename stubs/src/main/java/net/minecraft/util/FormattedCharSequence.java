// Stand-in for the host interface net.minecraft.util.FormattedCharSequence: text ready to draw.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
