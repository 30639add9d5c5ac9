/*
 * Resolves bindings and maps small XML strings directly, without the host, to pin down the rules
 * the screens rely on. These are: how {{...}} bindings resolve and fail; how style rules, inline
 * attributes and variables pick a colour; that setting one colour attribute leaves the others at
 * their defaults; that if/else follows an observable flag; and that foreach builds its template
 * once per item and requires one.
 */
package com.weldazo.voxelui.client.ui.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldazo.voxelui.client.ui.components.Checkbox;
import com.weldazo.voxelui.client.ui.components.ForEach;
import com.weldazo.voxelui.client.ui.components.Label;
import com.weldazo.voxelui.client.ui.components.Panel;
import com.weldazo.voxelui.client.ui.core.UINode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules the XML screens rest on: bindings, stylesheets, conditions and templates.
 */
class XmlRulesTest {
    @Test
    void bindingsInterpolateKeepTypesAndNameWhatFailed() {
        List<Integer> list = List.of(1, 2);
        // The context holds an int, a list and a UiState holding a String, so each resolve call
        // below meets a different kind of value.
        UiBindingResolver resolver = new UiBindingResolver(UiBindingContext.ofValues(Map.of("a", 42, "l", list, "w", UiState.of("texte"))));
        // Spaces inside the braces are ignored and the value is turned into text in place, giving
        // "x 42 y".
        assertEquals("x 42 y", resolver.resolveString("x {{ a }} y", "text", "label"));
        // A binding that is the whole attribute returns the very same object, not its text, so a
        // list can feed foreach items.
        assertSame(list, resolver.resolveRawValue("{{l}}", "items", "foreach"));
        // The message names the binding, the attribute and the tag, for example 'text' on <label>.
        assertEquals("Unresolved binding '{{missing}}' for attribute 'text' on <label>.",
            assertThrows(UiXmlParseException.class, () -> resolver.resolveString("a {{missing}}", "text", "label")).getMessage());
        // "abc" is neither a number nor a binding, so resolving it as an int fails.
        assertThrows(UiXmlParseException.class, () -> resolver.resolveIntSupplier("abc", "gap", "panel"));
        // w holds a String, so it cannot be resolved as a writable int binding.
        assertThrows(UiXmlParseException.class, () -> resolver.resolveWritableIntBinding("{{w}}", "selectedIndex", "dropdown"));
    }

    @Test
    void stylesheetRulesApplyBySpecificityWithVariables() {
        Panel root = (Panel) new UiXmlMapper().map("""
            <panel>
                <style>
                    --green: #FF00FF00;
                    #y { color: blue; }
                    .x { color: var(--green); }
                    label { color: red; }
                </style>
                <label text="a"/>
                <label class="x" text="b"/>
                <label class="x" id="y" text="c"/>
                <label class="x" color="white" text="d"/>
            </panel>
            """);
        // Traced per label: "a" matches only the tag rule, giving red. "b" gets green, since the
        // class rule beats the tag rule. "c" gets blue, since the id beats the class. "d" gets
        // white, since its own attribute beats every rule.
        int[] colors = root.getChildren().stream().mapToInt(node -> ((Label) node).getColor()).toArray();
        assertEquals(List.of(0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF), List.of(colors[0], colors[1], colors[2], colors[3]));
        // A var() that names no defined variable makes mapping fail.
        assertThrows(UiXmlParseException.class,
            () -> new UiXmlMapper().map("<panel><style>label { color: var(--none); }</style><label text=\"a\"/></panel>"));
        // The variable is declared after the rule that uses it and still resolves, so declaration
        // order inside the style block does not matter.
        Panel last = (Panel) new UiXmlMapper().map("<panel><style>label { color: var(--red); } --red: #FFFF0000</style><label text=\"a\"/></panel>");
        assertEquals(0xFFFF0000, ((Label) last.getChildren().get(0)).getColor());
    }

    @Test
    void aColourAttributeLeavesTheOtherColoursAsTheyWere() {
        Checkbox plain = new Checkbox("a", false);
        Checkbox boxed = (Checkbox) new UiXmlMapper().map("<checkbox text=\"a\" boxColor=\"#FF112233\"/>");
        // The plain Checkbox gives the defaults; only the box colour may differ from them.
        assertEquals(List.of(0xFF112233, plain.getCheckColor(), plain.getBorderColor(), plain.getTextColor()),
            List.of(boxed.getBoxColor(), boxed.getCheckColor(), boxed.getBorderColor(), boxed.getTextColor()));
    }

    @Test
    void ifSwitchesBranchesWhenItsBindingChanges() {
        UiWritableValue<Boolean> flag = UiState.of(true);
        Panel root = (Panel) new UiXmlMapper(Map.of(), UiBindingContext.ofObservableValues(Map.of("flag", flag))).map("""
            <panel>
                <if condition="{{flag}}">
                    <label text="oui"/>
                    <else><label text="non"/></else>
                </if>
            </panel>
            """);
        // The if maps to a panel whose first child is the branch and second the else; only the
        // branch is visible while the flag is true.
        List<UINode> branches = ((Panel) root.getChildren().get(0)).getChildren();
        assertTrue(branches.get(0).isVisible());
        assertFalse(branches.get(1).isVisible());
        // Setting the flag swaps visibility on the same two nodes, without building a new tree.
        flag.set(false);
        assertFalse(branches.get(0).isVisible());
        assertTrue(branches.get(1).isVisible());
    }

    @Test
    void foreachBuildsItsTemplateForEachItem() {
        List<Map<String, Object>> rows = List.of(Map.of("name", "Diamant"), Map.of("name", "Emeraude"));
        Panel root = (Panel) new UiXmlMapper(Map.of(), UiBindingContext.ofValues(Map.of("rows", rows))).map("""
            <panel>
                <foreach items="{{rows}}">
                    <template><label text="{{item.name}}"/></template>
                </foreach>
            </panel>
            """);
        // The items are built once measure runs, and "item.name" reads each row map in order.
        root.measure(200);
        List<UINode> built = ((ForEach<?>) root.getChildren().get(0)).getChildren();
        assertEquals(List.of("Diamant", "Emeraude"), built.stream().map(node -> ((Label) node).getText()).toList());
        // A foreach whose child is not a template must fail to map.
        assertThrows(UiXmlParseException.class,
            () -> new UiXmlMapper().map("<panel><foreach items=\"{{rows}}\"><label text=\"a\"/></foreach></panel>"));
    }
}
