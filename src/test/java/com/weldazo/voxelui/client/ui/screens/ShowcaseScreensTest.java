package com.weldazo.voxelui.client.ui.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldazo.voxelui.Host;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParser;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapperRegistry;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 2, 7, 8 and 10 to 15, typed into the host stand-in.
 */
class ShowcaseScreensTest {
    /**
     * A relative path, so the tests must run from the project root for their edits to reach the
     * files the host reloads.
     */
    private static final Path UI = Path.of("src/main/resources/assets/voxelui/ui");

    @BeforeEach
    void openShowcase() {
        // reset closes any screen first, so key 47 always opens a fresh showcase.
        Host.reset();
        Host.run("key 47", "tick 2");
    }

    @Test
    void slashKeyOpensTheShowcaseWithItsShopData() {
        assertInstanceOf(XmlShowcaseScreen.class, Minecraft.getInstance().screen);
        String shown = Host.run("screen");
        assertTrue(shown.contains("Shop StateSync"), shown);
        assertTrue(shown.contains("Stock : "), shown);
    }

    @Test
    void showcaseButtonsToggleTheThemeRefreshAndClose() {
        // Theme switches DARK to LIGHT. The second click switches back before Rafraichir, and
        // Fermer closes the screen entirely.
        assertTrue(Host.run("screen").contains("Mode : DARK"));
        Host.clickText("Theme");
        assertTrue(Host.run("screen").contains("Mode : LIGHT"));
        Host.clickText("Theme");
        Host.clickText("Rafraichir");
        assertTrue(Host.run("tick 2", "screen").contains("Shop StateSync"));
        Host.clickText("Fermer");
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void reloadRebuildsTheScreenOrShowsTheErrorPanel() throws IOException {
        // showcase.xml is then overwritten with a label that is never closed. /mcui reload must
        // report the XML error in chat, and the screen must show the error panel in place of the
        // layout.
        assertEquals("[Chat] VoxelUI XML reloaded.\n", Host.run("/voxelui reload"));
        Path layout = UI.resolve("showcase.xml");
        String original = Files.readString(layout);
        try {
            Files.writeString(layout, "<panel><label text=\"x\"></panel>");
            assertTrue(Host.run("/mcui reload").startsWith("[Chat] VoxelUI XML error: "));
            assertTrue(Host.run("screen").contains("Erreur de chargement UI"));
        } finally {
            Files.writeString(layout, original);
        }
    }

    @Test
    void editingTheOpenLayoutRebuildsIt() throws IOException {
        // Phase 2 is opened, then its file is edited with no reload command. Within 6 ticks the
        // new text is drawn, and once the original is written back the old text returns.
        Host.clickText("Phase 2");
        Path layout = UI.resolve("showcase_phase2.xml");
        String original = Files.readString(layout);
        try {
            Files.writeString(layout, original.replace("Phase 2 : saisies", "Phase 2 : modifiee"));
            assertTrue(Host.run("tick 6", "screen").contains("Phase 2 : modifiee"));
        } finally {
            Files.writeString(layout, original);
        }
        assertTrue(Host.run("tick 6", "screen").contains("Phase 2 : saisies"));
    }

    @Test
    void phasesOpenFromTheShowcaseAndUseEveryTag() {
        // The array is indexed by phase - 1, so the loop from 1 to 4 checks each phase against its
        // own screen class.
        Class<?>[] phases = {XmlPhaseOneShowcaseScreen.class, XmlPhaseTwoShowcaseScreen.class, XmlPhaseThreeShowcaseScreen.class, XmlPhaseFourShowcaseScreen.class};
        for (int phase = 1; phase <= 4; phase++) {
            // Each phase is opened from a fresh showcase, because clicking a phase replaces the
            // showcase screen.
            Host.reset();
            Host.run("key 47", "tick 2");
            Host.clickText("Phase " + phase);
            assertInstanceOf(phases[phase - 1], Minecraft.getInstance().screen);
            assertFalse(Host.run("screen").contains("Erreur de chargement UI"));
        }

        Set<String> used = new HashSet<>();
        for (String file : new String[] {"showcase.xml", "showcase_phase1.xml", "showcase_phase2.xml", "showcase_phase3.xml", "showcase_phase4.xml"}) {
            // Reads the five layouts from the classpath and records every tag in each tree.
            collectTags(new UiXmlParser().parse(Host.class.getResourceAsStream("/assets/voxelui/ui/" + file)), used);
        }
        for (ComponentMapper mapper : ComponentMapperRegistry.defaultRegistry().all()) {
            // Each registered mapper must have at least one of its tags used in these layouts, so
            // adding a mapper means using it in a showcase layout.
            assertTrue(mapper.tags().stream().anyMatch(used::contains), "unused tags " + mapper.tags());
        }
        // These entries are checked separately; a style tag with a src attribute is recorded as
        // "style[src]".
        assertTrue(used.containsAll(Set.of("style", "style[src]", "else", "template", "tab", "option")), used.toString());
    }

    @Test
    void componentsReactToInput() throws IOException {
        Host.clickText("Phase 2");
        Host.run("tick 6");
        // Clicking the placeholder focuses the field. "Steve" is typed and key 257, GLFW Enter,
        // confirms it, after which the name is drawn.
        Host.clickText("Votre pseudo");
        assertTrue(Host.run("type Steve", "key 257", "screen").contains("Steve"));
        Host.clickText("+");
        // After the "+" click, some drawn line must end in " 6".
        assertTrue(Host.run("screen").matches("(?s).* 6\n.*"));
        // The first click opens the dropdown on its current choice; the second picks "Difficile",
        // which must then be drawn.
        Host.clickText("Facile");
        Host.clickText("Difficile");
        assertTrue(Host.run("screen").contains(" Difficile\n"));

        Host.reset();
        Host.run("key 47", "tick 2");
        Host.clickText("Phase 1");
        // Three scroll steps down at 200,150 bring the "Details" tab and the tooltip card into
        // view; the 10 ticks let the scrolling settle.
        Host.run("tick 6", "scroll 200 150 -1", "scroll 200 150 -1", "scroll 200 150 -1", "tick 10");
        Host.clickText("Details");
        assertTrue(Host.run("screen").contains("Second onglet"));
        Host.clickText("Survolez cette carte pour son info-bulle.");
        // After the card is clicked and 10 more ticks pass, its tooltip text must be drawn.
        Matcher tooltip = Pattern.compile("  (\\d+),(\\d+) Info-bulle de la phase 1\n").matcher(Host.run("tick 10", "screen"));
        assertTrue(tooltip.find());
        Path shot = Files.createTempFile("tooltip", ".png");
        Host.run("screenshot " + shot);
        BufferedImage frame = ImageIO.read(shot.toFile());
        // The screenshot is in window pixels, twice the GUI coordinates the screen lists, so both
        // are doubled. That puts x - 12 at 6 GUI units and x - 16 at 8 GUI units left of the text.
        int x = 2 * Integer.parseInt(tooltip.group(1));
        int y = 2 * Integer.parseInt(tooltip.group(2));
        // The box's left border, 6 units left of the text, stands out from what lies beside it.
        assertNotEquals(frame.getRGB(x - 16, y), frame.getRGB(x - 12, y));
        Files.delete(shot);
    }

    @Test
    void phaseFourDialogOpensAndClosesByEscCancelAndItsButton() {
        Host.clickText("Phase 4");
        Host.run("tick 6");
        // Entries starting with "key" are typed and the rest are clicked as labels. After each
        // close, the dialog must be gone and the phase four screen still open.
        for (String close : new String[] {"key 256", "Annuler", "Fermer"}) {
            Host.clickText("Ouvrir le dialogue");
            assertTrue(Host.run("tick", "screen").contains("Dialogue de la phase 4"));
            if (close.startsWith("key")) {
                Host.run(close);
            } else {
                Host.clickText(close);
            }
            assertFalse(Host.run("tick", "screen").contains("Dialogue de la phase 4"), close);
            assertInstanceOf(XmlPhaseFourShowcaseScreen.class, Minecraft.getInstance().screen);
        }
    }

    @Test
    void screensLayOutAtTheirOwnWidthAndTop() {
        UIScreen showcase = (UIScreen) Minecraft.getInstance().screen;
        // The showcase root must sit at x 3 and y 16 and be 420 wide, while the phase 4 root is
        // 540 wide; each screen sets its own width.
        assertEquals(List.of(3, 16, 420), List.of(showcase.root.getX(), showcase.root.getY(), showcase.root.getWidth()));
        Host.clickText("Phase 4");
        assertEquals(540, ((UIScreen) Minecraft.getInstance().screen).root.getWidth());
    }

    @Test
    void ctrlIOpensTheInterpretor() {
        // Key 73 with modifier 2 (GLFW's Control flag) is Ctrl+I, which shows the Element and
        // Network tabs. The same keys at the end close the panel again.
        String element = Host.run("key 73 2", "tick", "screen");
        assertTrue(element.contains("Element") && element.contains("Network"), element);
        Host.clickText("<label>");
        String picked = Host.run("screen");
        assertTrue(picked.contains("Styles MCSS") && picked.contains("Box Model"), picked);
        Host.clickText("Network");
        String network = Host.run("screen");
        // The Network tab must list the showcase's buy action and exactly one data provider.
        assertTrue(network.contains("voxelui:showcase_buy") && network.contains("Data Providers (1)"), network);
        Host.run("key 73 2");
    }

    private static void collectTags(UiXmlNode node, Set<String> tags) {
        // Names are lowercased so a mixed-case tag still counts. A style tag with src gets "[src]"
        // appended, and the recursion visits every descendant.
        tags.add(node.name().toLowerCase() + (node.name().equals("style") && node.hasAttribute("src") ? "[src]" : ""));
        node.children().forEach(child -> collectTags(child, tags));
    }
}
