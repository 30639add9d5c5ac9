/*
 * Maps XML strings straight to node trees, without booting the host. One test checks that tags
 * become components, {{...}} bindings are filled from the context and an action name wires a
 * button to the Runnable given under that name. The other checks that a parse error keeps the SAX
 * exception, with its line number, as its cause.
 */
package com.weldazo.voxelui.client.ui.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.weldazo.voxelui.client.ui.components.Button;
import com.weldazo.voxelui.client.ui.components.Label;
import com.weldazo.voxelui.client.ui.components.Panel;
import com.weldazo.voxelui.client.ui.core.UINode;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXParseException;

class UiXmlMapperTest {
    @Test
    void mapsTagsBindingsAndActionsToANodeTree() {
        AtomicInteger clicks = new AtomicInteger();
        // The first map links action names to Runnables; the context supplies the values that
        // bindings read.
        UiXmlMapper mapper = new UiXmlMapper(
            Map.of("buy", (Runnable) clicks::incrementAndGet),
            UiBindingContext.ofValues(Map.of("shop.title", "Boutique"))
        );

        UINode root = mapper.map("""
            <panel direction="column">
                <label text="{{shop.title}}"/>
                <button text="Acheter" action="buy"/>
            </panel>
            """);

        Panel panel = assertInstanceOf(Panel.class, root);
        assertEquals("Boutique", assertInstanceOf(Label.class, panel.getChildren().get(0)).getText());
        Button button = assertInstanceOf(Button.class, panel.getChildren().get(1));
        assertEquals("Acheter", button.getLabel());
        // The click is sent at the button's own position; a count of 1 shows the "buy" action ran
        // exactly once.
        button.onClick(button.getX(), button.getY(), 0);
        assertEquals(1, clicks.get());
    }

    @Test
    void malformedXmlNamesTheLine() {
        UiXmlParseException error = assertThrows(UiXmlParseException.class,
            () -> new UiXmlMapper().map("<panel>\n  <label text=\"a\">\n</panel>"));
        assertEquals(3, assertInstanceOf(SAXParseException.class, error.getCause()).getLineNumber());
    }
}
