// Stand-in for the host class net.minecraft.client.gui.GuiGraphics: draws into a headless
// java.awt image at the GUI scale, with the pose's translate and scale and the scissor stack.
// Each text drawn is recorded with its position. blit and renderItem draw a blank placeholder;
// setColor tints what blit draws, as the shader colour does in the host.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    private static final int PLACEHOLDER = 0xFF8B8B8B;

    private final BufferedImage image;
    private final int guiScale;
    private final Graphics2D canvas;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};

    public GuiGraphics(BufferedImage image, int guiScale) {
        this.image = image;
        this.guiScale = guiScale;
        this.canvas = image.createGraphics();
        this.canvas.setComposite(AlphaComposite.SrcOver);
        this.canvas.setFont(GLYPHS);
    }

    public int guiWidth() {
        return image.getWidth() / guiScale;
    }

    public int guiHeight() {
        return image.getHeight() / guiScale;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Every text drawn so far and not hidden by the scissor, in GUI coordinates. */
    public List<DrawnText> texts() {
        return texts;
    }

    /**
     * Empty in this stub, which draws each call at once; the host's flush ends the current batch
     * so that what is buffered is drawn.
     */
    public void flush() {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        prepare(color);
        canvas.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        String plain = Font.plain(text);
        // As in the host, a color with no alpha is drawn opaque.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (dropShadow) {
            glyphs(plain, x + 1, y + 1, (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2));
        }
        glyphs(plain, x, y, argb);
        Vector3f at = pose.last().pose().transformPosition(new Vector3f(x, y, 0.0F));
        // Text whose start the scissor hides is not seen, so it is not recorded.
        if (scissors.isEmpty() || scissors.peek().contains(Math.round(at.x), Math.round(at.y))) {
            texts.add(new DrawnText(plain, Math.round(at.x), Math.round(at.y)));
        }
        return x + font.width(plain) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.text(), x, y, color, dropShadow);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Matrix4f matrix = pose.last().pose();
        Vector3f from = matrix.transformPosition(new Vector3f(x1, y1, 0.0F));
        Vector3f to = matrix.transformPosition(new Vector3f(x2, y2, 0.0F));
        Rectangle area = new Rectangle(Math.round(from.x), Math.round(from.y), Math.round(to.x - from.x), Math.round(to.y - from.y));
        scissors.push(scissors.isEmpty() ? area : area.intersection(scissors.peek()));
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    public void setColor(float red, float green, float blue, float alpha) {
        shaderColor = new float[] {red, green, blue, alpha};
    }

    /**
     * The texture, u, v and the texture size are ignored here; the host draws that region of the
     * texture.
     */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        int tinted = 0;
        for (int channel = 0; channel < 4; channel++) {
            int shift = channel == 3 ? 24 : 16 - 8 * channel;
            tinted |= Math.round(((PLACEHOLDER >>> shift) & 0xFF) * shaderColor[channel]) << shift;
        }
        fill(x, y, x + width, y + height, tinted);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            fill(x, y, x + 16, y + 16, PLACEHOLDER);
        }
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    /**
     * Only the count is drawn here; the host also draws the stack's durability bar and cooldown
     * overlay.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String countLabel) {
        if (stack.isEmpty()) {
            return;
        }
        String label = countLabel != null ? countLabel : stack.getCount() == 1 ? null : String.valueOf(stack.getCount());
        if (label != null) {
            drawString(font, label, x + 19 - 2 - font.width(label), y + 6 + 3, 0xFFFFFF, true);
        }
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        renderTooltip(font, List.of(stack.getHoverName().getVisualOrderText()), mouseX, mouseY);
    }

    /**
     * Unlike the host, the box here is not moved to keep it inside the screen and has no coloured
     * border.
     */
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) {
            return;
        }
        int width = 0;
        for (FormattedCharSequence line : lines) {
            width = Math.max(width, font.width(line));
        }
        int x = mouseX + 12;
        int y = mouseY - 12;
        int height = lines.size() * 10 - 2;
        pose.pushPose();
        pose.translate(0.0F, 0.0F, 400.0F);
        fill(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010);
        for (FormattedCharSequence line : lines) {
            drawString(font, line, x, y, 0xFFFFFFFF, true);
            y += 10;
        }
        pose.popPose();
    }

    /**
     * Each character takes a fixed six units here, while the host's font gives each glyph its own
     * width.
     */
    private void glyphs(String text, int x, int y, int color) {
        prepare(color);
        for (int i = 0; i < text.length(); i++) {
            canvas.drawString(String.valueOf(text.charAt(i)), x + Font.CHAR_WIDTH * i, y + 7);
        }
    }

    private void prepare(int color) {
        Matrix4f matrix = pose.last().pose();
        AffineTransform transform = AffineTransform.getScaleInstance(guiScale, guiScale);
        transform.concatenate(new AffineTransform(matrix.m00(), matrix.m01(), matrix.m10(), matrix.m11(), matrix.m30(), matrix.m31()));
        canvas.setTransform(AffineTransform.getScaleInstance(guiScale, guiScale));
        canvas.setClip(scissors.isEmpty() ? null : scissors.peek());
        canvas.setTransform(transform);
        canvas.setColor(new Color(color, true));
    }

    /** A text drawn at a GUI position. */
    public record DrawnText(String text, int x, int y) {
    }
}
