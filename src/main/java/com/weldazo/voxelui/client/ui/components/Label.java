/*
 * Lays out and draws text that comes from a supplier, either as one line truncated with an
 * ellipsis or as word-wrapped lines, and aligns each line within the content box. measure and
 * render both go through resolveLayout. It keeps one cached TextLayoutCache and rebuilds it
 * whenever the text, the widths, the wrap mode, the renderer or the style differ from the cached
 * entry. Line breaking works in unscaled units: the content width is divided by the scale and
 * candidate strings are measured at scale one, while the stored line widths use the real style.
 * Chat formatting codes are treated as unbreakable two-character glyphs, and the codes in effect
 * are repeated at the start of each wrapped line.
 */
package com.weldazo.voxelui.client.ui.components;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.style.StyleInspectable;
import com.weldazo.voxelui.client.ui.style.StyleOrigin;
import com.weldazo.voxelui.client.ui.style.StyleType;
import com.weldazo.voxelui.client.ui.style.StyleValue;
import com.weldazo.voxelui.client.ui.text.UiTextCommand;
import com.weldazo.voxelui.client.ui.text.UiTextRenderService;
import com.weldazo.voxelui.client.ui.text.UiTextRenderer;
import com.weldazo.voxelui.client.ui.text.UiTextRenderers;
import com.weldazo.voxelui.client.ui.text.UiTextStyle;
import com.weldazo.voxelui.client.ui.theme.Theme;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Display text with optional shadow, color, scale, measurement and alignment.
 */
@ApiStatus(ApiStability.BETA)
public class Label extends UINode implements StyleInspectable {

    /**
     * Appended to truncated single-line text; if the ellipsis itself does not fit, the line is
     * emptied.
     */
    private static final String ELLIPSIS = "...";

    public enum TextAlign {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * Queried on every layout, so a dynamic supplier's new text is picked up through the cache's
     * text comparison. It may return null, which internal code reads through getTextOrEmpty as
     * empty.
     */
    private Supplier<String> textSupplier;
    private int color;
    private boolean shadow;
    private float scale;
    private boolean wordWrap;
    private TextAlign textAlign;
    /**
     * Holds only the most recent layout; a call with different inputs replaces it.
     */
    private TextLayoutCache cachedLayout;

    public Label(String text) {
        this(text, Theme.textPrimaryColor());
    }

    public Label(String text, int color) {
        // A null text is kept as is: the supplier yields null, which layout and drawing later
        // treat as empty.
        this.textSupplier = constantTextSupplier(text);
        this.color = color;
        this.shadow = true;
        this.scale = 1.0F;
        this.wordWrap = false;
        this.textAlign = TextAlign.LEFT;
    }

    public Label(Supplier<String> textSupplier) {
        this(textSupplier, Theme.textPrimaryColor());
    }

    public Label(Supplier<String> textSupplier, int color) {
        // Unlike the string form, a null supplier is rejected here.
        this.textSupplier = Objects.requireNonNull(textSupplier, "textSupplier");
        this.color = color;
        this.shadow = true;
        this.scale = 1.0F;
        this.wordWrap = false;
        this.textAlign = TextAlign.LEFT;
    }

    public Label color(int color) {
        this.color = color;
        // Color and shadow change only the style, which is part of the cache key, so a repaint is
        // enough.
        invalidateTextLayoutCache();
        invalidateRender();
        return this;
    }

    public Label shadow(boolean shadow) {
        this.shadow = shadow;
        invalidateTextLayoutCache();
        invalidateRender();
        return this;
    }

    public Label scale(float scale) {
        this.scale = scale;
        invalidateTextLayoutCache();
        // Scale changes the wrapping width and the line height, so the label must be measured
        // again.
        invalidateMeasure();
        return this;
    }

    public Label wordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
        invalidateTextLayoutCache();
        invalidateMeasure();
        return this;
    }

    public Label textAlign(TextAlign textAlign) {
        this.textAlign = textAlign == null ? TextAlign.LEFT : textAlign;
        // Alignment is applied per line at draw time and is not part of the layout, so the cache
        // is kept; null falls back to LEFT.
        invalidateRender();
        return this;
    }

    public Label text(String text) {
        this.textSupplier = constantTextSupplier(text);
        invalidateTextLayoutCache();
        invalidateMeasure();
        return this;
    }

    public Label text(Supplier<String> textSupplier) {
        this.textSupplier = Objects.requireNonNull(textSupplier, "textSupplier");
        invalidateTextLayoutCache();
        invalidateMeasure();
        return this;
    }

    /**
     * Returns the supplier's raw value, which may be null.
     */
    public String getText() {
        return textSupplier.get();
    }

    public int getColor() {
        return color;
    }

    public boolean hasShadow() {
        return shadow;
    }

    public float getScale() {
        return scale;
    }

    private float effectiveScale() {
        return scale;
    }

    public boolean isWordWrap() {
        return wordWrap;
    }

    public TextAlign getTextAlign() {
        return textAlign;
    }

    @Override
    public List<StyleValue> getDefaultStyles() {
        return List.of(
                new StyleValue(
                        "color",
                        "text-primary",
                        color,
                        StyleType.COLOR,
                        StyleOrigin.component()
                ),
                new StyleValue(
                        "scale",
                        Float.toString(scale),
                        scale,
                        StyleType.NUMBER,
                        StyleOrigin.component()
                ),
                new StyleValue(
                        "shadow",
                        Boolean.toString(shadow),
                        shadow,
                        StyleType.FLAG,
                        StyleOrigin.component()
                ),
                new StyleValue(
                        "wordWrap",
                        Boolean.toString(wordWrap),
                        wordWrap,
                        StyleType.FLAG,
                        StyleOrigin.component()
                ),
                new StyleValue(
                        "textAlign",
                        textAlign.name(),
                        textAlign,
                        StyleType.ENUM,
                        StyleOrigin.component()
                )
        );
    }

    @Override
    public void measure(int availableWidth) {
        // Margins are subtracted here as well as padding, so the layout width is what remains
        // inside both; a negative result clamps to zero.
        int contentWidth = Math.max(0, availableWidth - paddingLeft - paddingRight - marginLeft - marginRight);
        TextLayoutCache layout = resolveLayout(contentWidth);

        // Both branches report the widest line and the summed line heights, with padding added on
        // each side.
        if (wordWrap) {
            this.measuredWidth = (int) Math.ceil(layout.maxLineWidth()) + paddingLeft + paddingRight;
            this.measuredHeight = layout.totalHeight() + paddingTop + paddingBottom;
            return;
        }

        this.measuredWidth = layout.maxLineWidth() + paddingLeft + paddingRight;
        this.measuredHeight = layout.totalHeight() + paddingTop + paddingBottom;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String text = getTextOrEmpty();
        // A hidden or empty label draws nothing.
        if (!visible || text.isEmpty()) {
            return;
        }

        // Render lays out against the assigned width minus padding, which can differ from the
        // width measure used, so the cache can be rebuilt here.
        int contentWidth = Math.max(0, width - paddingLeft - paddingRight);
        int baseX = x + paddingLeft;
        int baseY = y + paddingTop;

        TextLayoutCache layout = resolveLayout(contentWidth);
        List<String> lines = layout.lines();
        List<Integer> lineWidths = layout.lineWidths();

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int lineWidth = lineWidths.get(i);
            int lineX = alignedLineX(baseX, contentWidth, lineWidth);
            // Lines stack one line height apart, starting at the top of the content box.
            int lineY = baseY + i * lineHeight();
            drawLine(graphics, line, lineX, lineY);
        }
    }

    /**
     * In wrap mode this returns the full unprocessed text rather than a truncated line.
     */
    String resolveSingleLineText(int contentWidth) {
        if (wordWrap) {
            return getTextOrEmpty();
        }
        // A non-wrapped layout always holds exactly one line, so index 0 is present.
        return resolveLayout(contentWidth).lines().get(0);
    }

    List<String> resolveWrappedLines(int contentWidth) {
        if (!wordWrap) {
            return List.of(resolveSingleLineText(contentWidth));
        }
        return resolveLayout(contentWidth).lines();
    }

    // Splits a paragraph into lines that fit maxWidth, preferring whitespace breaks
    // and carrying the active formatting codes over to each new line.
    private void wrapParagraph(String paragraph, int maxWidth, List<String> lines) {
        // An empty paragraph still takes one line, so blank lines between newlines are kept.
        if (paragraph.isEmpty()) {
            lines.add("");
            return;
        }

        int start = 0;
        while (start < paragraph.length()) {
            // Formatting codes in effect at this point are re-emitted on each line, so color and
            // styles continue after a break.
            String prefix = activeFormattingPrefix(paragraph, start);
            int lastFit = start;
            int lastBreak = -1;
            int index = start;

            // Grows the candidate one glyph at a time until it overflows. lastFit is the furthest
            // boundary that fit, and lastBreak is the boundary just after the latest glyph span
            // containing whitespace.
            while (index < paragraph.length()) {
                int next = nextGlyphBoundary(paragraph, index);
                String candidate = prefix + paragraph.substring(start, next);
                if (textWidth(candidate) > maxWidth) {
                    break;
                }

                lastFit = next;
                if (containsWrapBreak(paragraph, index, next)) {
                    lastBreak = next;
                }
                index = next;
            }

            // When not even one glyph fits, one glyph is forced onto the line so the loop always
            // advances, even though that line then overflows.
            if (lastFit <= start) {
                lastFit = nextGlyphBoundary(paragraph, start);
            }

            // The rest of the paragraph fits, so it is not broken at an inner whitespace.
            if (lastFit == paragraph.length() && lastBreak < lastFit) {
                lastBreak = -1;
            }

            // Breaking at whitespace trims trailing spaces off the line. A whitespace glyph at the
            // very end of the paragraph leaves lastBreak equal to lastFit, so it is trimmed too.
            // Example: for 'ab cd' where four glyphs fit, lastBreak is 3 and lastFit is 4, so the
            // line becomes 'ab'.
            int end = lastBreak > start
                    ? trimTrailingWhitespace(paragraph, start, lastBreak)
                    : lastFit;
            // If the break region was all whitespace, trimming leaves nothing, so the line falls
            // back to everything that fit.
            if (end <= start) {
                end = lastFit;
            }

            lines.add(prefix + paragraph.substring(start, end));
            // The next line starts after the break, past whitespace and formatting codes; the
            // skipped codes lie before the new start and come back through the prefix. In the 'ab
            // cd' case the next start is 3 and the second line is 'cd'.
            start = skipLeadingWhitespace(paragraph, lastBreak > start ? lastBreak : end);
        }
    }

    private void drawLine(GuiGraphics graphics, String line, int drawX, int drawY) {
        UiTextStyle style = textStyle();
        if (UiTextRenderService.getInstance().submit(new UiTextCommand(line, drawX, drawY, style))) {
            return;
        }
        textRenderer().draw(graphics, line, drawX, drawY, style);
    }

    /**
     * Overflowing lines clamp to a zero offset, so they stay anchored at the left edge. Example: a
     * content width of 100 and a line of 41 center at offset 29, because integer halving drops the
     * remainder.
     */
    private int alignedLineX(int baseX, int contentWidth, int lineWidth) {
        return switch (textAlign) {
            case LEFT -> baseX;
            case CENTER -> baseX + Math.max(0, (contentWidth - lineWidth) / 2);
            case RIGHT -> baseX + Math.max(0, contentWidth - lineWidth);
        };
    }

    private int scaledContentWidth(int contentWidth) {
        float renderScale = textStyle().scale();
        // A zero or negative scale leaves the width unscaled instead of dividing by it.
        if (renderScale <= 0.0F) {
            return contentWidth;
        }
        // Converts the pixel width into the unscaled units that fit tests measure in: a width of
        // 100 at scale 1.5 gives 66.
        return Math.max(0, (int) Math.floor((float) contentWidth / renderScale));
    }

    private int lineHeight() {
        return textRenderer().lineHeight(textStyle());
    }

    private UiTextStyle textStyle() {
        return new UiTextStyle(color, shadow, effectiveScale());
    }

    private UiTextRenderer textRenderer() {
        return UiTextRenderers.current();
    }

    private String getTextOrEmpty() {
        String text = getText();
        return text == null ? "" : text;
    }

    private void invalidateTextLayoutCache() {
        cachedLayout = null;
    }

    private TextLayoutCache resolveLayout(int contentWidth) {
        String text = getTextOrEmpty();
        UiTextRenderer renderer = textRenderer();
        UiTextStyle style = textStyle();
        int scaledWidth = scaledContentWidth(contentWidth);

        // matches checks the int fields and the flag before the style and the text; the renderer
        // is compared by identity, so switching the current renderer forces a rebuild.
        TextLayoutCache existing = cachedLayout;
        if (existing != null && existing.matches(
                text,
                contentWidth,
                scaledWidth,
                wordWrap,
                renderer,
                style
        )) {
            return existing;
        }

        TextLayoutCache rebuilt = buildLayout(text, contentWidth, scaledWidth, renderer, style);
        this.cachedLayout = rebuilt;
        return rebuilt;
    }

    private TextLayoutCache buildLayout(
            String text,
            int contentWidth,
            int scaledWidth,
            UiTextRenderer renderer,
            UiTextStyle style
    ) {
        List<String> lines;
        if (wordWrap) {
            // Wrapping and truncation use the scaled-down width, while the widths stored below are
            // measured with the real style, scale included.
            lines = buildWrappedLines(text, scaledWidth);
        } else {
            lines = List.of(buildSingleLineText(text, scaledWidth));
        }

        List<Integer> lineWidths = new ArrayList<>(lines.size());
        int maxLineWidth = 0;
        for (String line : lines) {
            int lineWidth = renderer.width(line, style);
            lineWidths.add(lineWidth);
            maxLineWidth = Math.max(maxLineWidth, lineWidth);
        }

        // Every line takes the same height, so the total is the per-line height times the line
        // count.
        int totalHeight = renderer.lineHeight(style) * lines.size();
        return new TextLayoutCache(
                text,
                contentWidth,
                scaledWidth,
                wordWrap,
                renderer,
                style,
                List.copyOf(lines),
                List.copyOf(lineWidths),
                maxLineWidth,
                totalHeight
        );
    }

    private List<String> buildWrappedLines(String text, int scaledWidth) {
        // With no usable width a wrapped label collapses to one empty line, whereas single-line
        // mode keeps the text whole.
        if (scaledWidth <= 0) {
            return List.of("");
        }

        List<String> lines = new ArrayList<>();
        // Windows line endings are normalized first so the split leaves no stray carriage returns.
        // The -1 limit keeps trailing empty paragraphs, so a final newline adds a blank line.
        String normalized = text.replace("\r\n", "\n");
        String[] paragraphs = normalized.split("\n", -1);

        for (String paragraph : paragraphs) {
            wrapParagraph(paragraph, scaledWidth, lines);
        }

        return lines.isEmpty() ? List.of("") : List.copyOf(lines);
    }

    private String buildSingleLineText(String text, int scaledWidth) {
        // No usable width means no truncation.
        if (scaledWidth <= 0) {
            return text;
        }
        if (textWidth(text) <= scaledWidth) {
            return text;
        }
        // When even the ellipsis alone does not fit, nothing is shown.
        if (textWidth(ELLIPSIS) > scaledWidth) {
            return "";
        }

        // Greedy scan for the longest glyph prefix whose width with the ellipsis still fits.
        // Example: if each glyph and the ellipsis each measured 6 at width 20, 'a...' and 'ab...'
        // fit while 'abc...' at 24 does not, giving 'ab...'.
        int lastFit = 0;
        int index = 0;
        while (index < text.length()) {
            int next = nextGlyphBoundary(text, index);
            String candidate = text.substring(0, next) + ELLIPSIS;
            if (textWidth(candidate) > scaledWidth) {
                break;
            }
            lastFit = next;
            index = next;
        }

        return text.substring(0, lastFit) + ELLIPSIS;
    }

    /**
     * True if any character in the glyph span is whitespace; whitespace is the only place a line
     * may break.
     */
    private static boolean containsWrapBreak(String text, int start, int end) {
        for (int i = start; i < end; i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static int skipLeadingWhitespace(String text, int index) {
        int cursor = index;
        while (cursor < text.length()) {
            // Formatting codes are skipped too, so a line does not begin with codes that the
            // prefix already restores.
            if (isFormattingCode(text, cursor)) {
                cursor += 2;
                continue;
            }
            if (!Character.isWhitespace(text.charAt(cursor))) {
                break;
            }
            cursor++;
        }
        return cursor;
    }

    /**
     * Returns end moved back past any whitespace before it, never below start.
     */
    private static int trimTrailingWhitespace(String text, int start, int end) {
        int cursor = end;
        while (cursor > start && Character.isWhitespace(text.charAt(cursor - 1))) {
            cursor--;
        }
        return cursor;
    }

    private static int nextGlyphBoundary(String text, int index) {
        // A formatting code and the character after it form one indivisible step, so wrapping and
        // truncation never split a code from its argument.
        if (isFormattingCode(text, index)) {
            return Math.min(text.length(), index + 2);
        }
        return Math.min(text.length(), index + 1);
    }

    private static boolean isFormattingCode(String text, int index) {
        // The marker counts as a code only when another character follows it; a marker at the very
        // end is a plain glyph.
        return index + 1 < text.length() && text.charAt(index) == ChatFormatting.PREFIX_CODE;
    }

    private static String activeFormattingPrefix(String text, int endExclusive) {
        ChatFormatting color = null;
        EnumSet<ChatFormatting> styles = EnumSet.noneOf(ChatFormatting.class);

        // Replays every code before endExclusive: reset drops everything, a color replaces the
        // color and clears styles, and format codes accumulate. For example, bold followed by red
        // leaves only red active. Unknown codes are ignored.
        for (int i = 0; i < endExclusive - 1; i++) {
            if (text.charAt(i) != ChatFormatting.PREFIX_CODE) {
                continue;
            }
            ChatFormatting formatting = ChatFormatting.getByCode(text.charAt(i + 1));
            if (formatting == null) {
                continue;
            }
            if (formatting == ChatFormatting.RESET) {
                color = null;
                styles.clear();
            } else if (formatting.isColor()) {
                color = formatting;
                styles.clear();
            } else if (formatting.isFormat()) {
                styles.add(formatting);
            }
            // Steps past the code character just consumed.
            i++;
        }

        // The color is emitted before the styles, so reading the prefix back does not let the
        // color clear them.
        StringBuilder prefix = new StringBuilder();
        if (color != null) {
            prefix.append(ChatFormatting.PREFIX_CODE).append(color.getChar());
        }
        for (ChatFormatting style : styles) {
            prefix.append(ChatFormatting.PREFIX_CODE).append(style.getChar());
        }
        return prefix.toString();
    }

    private static int textWidth(String text) {
        // Measured with a fixed plain style at scale one, so every fit test uses the unscaled
        // units that scaledContentWidth produces.
        return UiTextRenderers.current().width(text, new UiTextStyle(0xFFFFFFFF, false, 1.0F));
    }

    private static Supplier<String> constantTextSupplier(String text) {
        return () -> text;
    }

    /**
     * Holds the cache key fields (text, widths, wrap flag, renderer, style) together with the
     * lines, line widths and sizes built from them.
     */
    private record TextLayoutCache(
            String text,
            int contentWidth,
            int scaledWidth,
            boolean wordWrap,
            UiTextRenderer renderer,
            UiTextStyle style,
            List<String> lines,
            List<Integer> lineWidths,
            int maxLineWidth,
            int totalHeight
    ) {
        private boolean matches(
                String text,
                int contentWidth,
                int scaledWidth,
                boolean wordWrap,
                UiTextRenderer renderer,
                UiTextStyle style
        ) {
            return this.contentWidth == contentWidth
                    && this.scaledWidth == scaledWidth
                    && this.wordWrap == wordWrap
                    && this.renderer == renderer
                    && this.style.equals(style)
                    && this.text.equals(text);
        }
    }
}
