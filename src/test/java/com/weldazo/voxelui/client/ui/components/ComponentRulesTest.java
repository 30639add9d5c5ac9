/*
 * Draws components straight into a 100 by 100 ARGB image at scale 1, inside a frame of the render
 * service, and reads pixels back. A second test checks that wrapped text is measured at the width
 * it is drawn at. The layOut helper measures each component 30 wide and places it at a fixed spot
 * before it renders.
 */
package com.weldazo.voxelui.client.ui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.weldazo.voxelui.Host;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.render.UiRenderLayer;
import com.weldazo.voxelui.client.ui.render.UiRenderService;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/**
 * What the components draw and measure from what a mod author gives them (job 16), in the host
 * stand-in's frame.
 */
class ComponentRulesTest {
    @Test
    void componentsDrawWhatTheyAreGiven() {
        // Boots the host so the client and its resources exist before the components render.
        Host.run();
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image, 1);
        UiRenderService.getInstance().beginFrame(graphics, 100, 100, 1.0F, UiRenderLayer.BASE);
        try {
            // The chart gets a null among its values. No pixel is checked for it, so the test
            // needs only that render completes without throwing.
            Chart chart = new Chart(Arrays.asList(3.0, null, 5.0));
            layOut(chart, 0, 60);
            chart.render(graphics, 0, 0, 0.0F);

            Icon icon = new Icon(ResourceLocation.parse("voxelui:textures/ui/showcase_icon.png")).tint(0xFFFF0000);
            layOut(icon, 70, 20);
            icon.render(graphics, 0, 0, 0.0F);
            // Pixel 75,25 lies inside the icon, which is laid out at 70,20 and 30 wide, so it
            // shows the tinted texture colour.
            assertEquals(0xFF8B0000, image.getRGB(75, 25));

            ItemSlot slot = new ItemSlot().colors(0xFF0000FF, 0xFF00FF00, 0xFFFFFFFF, 0xFF000000);
            layOut(slot, 70, 60);
            // With the mouse at 75,70, inside the slot laid out at 70,60, that pixel takes the
            // second colour given. Rendered again with the mouse at 0,0, outside the slot, it must
            // not.
            slot.render(graphics, 75, 70, 0.0F);
            assertEquals(0xFF00FF00, image.getRGB(75, 70));
            slot.render(graphics, 0, 0, 0.0F);
            assertNotEquals(0xFF00FF00, image.getRGB(75, 70));
        } finally {
            // endFrame runs in finally, so a failed assertion does not leave the frame open for
            // tests that run later.
            UiRenderService.getInstance().endFrame();
        }
    }

    @Test
    void wrappedTextIsMeasuredAtTheWidthItIsDrawnAt() {
        Host.run();
        Label oneWord = new Label("abcd").wordWrap(true);
        oneWord.measure(200);
        Label twoWords = new Label("ab cd").wordWrap(true);
        twoWords.measure(200);
        // Both texts fit on one line at width 200, so their heights must match; a space alone does
        // not start a new line.
        assertEquals(oneWord.getMeasuredHeight(), twoWords.getMeasuredHeight());

        // 54 units of text fit the 60 the list is given, not the 44 its viewport leaves them.
        ListView<String> list = new ListView<String>(0, 100)
            .items(List.of("aaaa bbbb"))
            .itemTemplate(text -> new Label(text).wordWrap(true));
        list.measure(60);
        list.layout(0, 0, 60, 100);
        UINode row = list.getChildren().get(0);
        // The row is 44 wide, and its height of twice one line shows the text wrapped at 44, the
        // width it is drawn at.
        assertEquals(44, row.getWidth());
        assertEquals(2 * oneWord.getMeasuredHeight(), row.getHeight());
    }

    private static void layOut(UINode node, int x, int y) {
        // Measures at 30, then lays out at the measured outer height, so each node is 30 wide and
        // as tall as it asked to be.
        node.measure(30);
        node.layout(x, y, 30, node.getOuterHeight());
    }
}
