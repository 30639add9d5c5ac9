/*
 * The mapper separates at most one else child from the other children, mapping the others into a
 * "then" column panel and the else's children into a second panel. Initial visibility comes from
 * the condition, and every observable referenced by the condition is subscribed, so a change
 * re-reads it and flips both panels. Subscriptions are released when the then panel unmounts.
 * Without an else, the then panel itself is returned; otherwise a wrapper column holds both
 * panels.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Panel;
import com.weldazo.voxelui.client.ui.core.Direction;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiObservableValue;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Maps {@code <if condition="...">} to a {@link Panel} (column) that toggles child visibility when
 * the condition changes.
 */
public final class IfMapper implements ComponentMapper {

    private static final Set<String> TAGS = Set.of("if");
    private static final Set<String> ATTRIBUTES = Set.of("condition");

    @Override
    public Set<String> tags() {
        return TAGS;
    }

    @Override
    public Set<String> supportedAttributes() {
        return ATTRIBUTES;
    }

    @Override
    public UINode map(MappingContext context) {
        // A missing condition fails before any child is mapped, and the message reports the
        // element's source line.
        if (!context.styledNode().hasAttribute("condition")) {
            throw new UiXmlParseException("<if> requires a 'condition' attribute (line "
                    + context.styledNode().sourceLine() + ")");
        }

        // Styled children and the original's non-style children are paired by index. Else is
        // pulled out, and every other child keeps its order in the then lists. For example,
        // children [a, else, b] give then = [a, b] with else held separately.
        List<UiXmlNode> originalChildren = MappingHelpers.nonStyleChildren(context.originalNode());
        List<UiXmlNode> thenOriginal = new ArrayList<>();
        List<UiXmlNode> thenStyled = new ArrayList<>();
        UiXmlNode elseOriginalNode = null;
        UiXmlNode elseStyledNode = null;

        for (int i = 0; i < context.styledNode().children().size(); i++) {
            UiXmlNode styledChild = context.styledNode().children().get(i);
            UiXmlNode originalChild = originalChildren.get(i);
            if ("else".equalsIgnoreCase(styledChild.name())) {
                // A second else throws, and an else carrying any attribute is rejected.
                if (elseStyledNode != null) {
                    throw new UiXmlParseException(
                            "<if> can have at most one <else> (line " + styledChild.sourceLine() + ")");
                }
                if (!styledChild.attributes().isEmpty()) {
                    throw new UiXmlParseException(
                            "<else> does not support attributes (line " + styledChild.sourceLine() + ")");
                }
                elseOriginalNode = originalChild;
                elseStyledNode = styledChild;
            } else {
                thenOriginal.add(originalChild);
                thenStyled.add(styledChild);
            }
        }

        // The condition is evaluated once here, with true given as readBoolean's default.
        boolean initialCond = AttributeReader.readBoolean(
                context.bindingResolver(),
                context.styledNode(),
                true,
                "condition");

        Panel thenPanel = new Panel(Direction.COLUMN, 0);
        // The then panel starts visible when the condition holds, and the else panel gets the
        // opposite, so only one of them shows at a time.
        thenPanel.visible(initialCond);
        for (int i = 0; i < thenStyled.size(); i++) {
            thenPanel.add(context.mapChild(thenOriginal.get(i), thenStyled.get(i)));
        }

        Panel elsePanel = null;
        if (elseStyledNode != null) {
            elsePanel = new Panel(Direction.COLUMN, 0);
            elsePanel.visible(!initialCond);
            // The else node's own children are paired by index with its original's non-style
            // children, as at the top level.
            List<UiXmlNode> elseOriginalChildren = MappingHelpers.nonStyleChildren(elseOriginalNode);
            List<UiXmlNode> elseStyledChildren = elseStyledNode.children();
            for (int i = 0; i < elseStyledChildren.size(); i++) {
                elsePanel.add(context.mapChild(elseOriginalChildren.get(i), elseStyledChildren.get(i)));
            }
        }

        // elsePanel is assigned twice, so it is not effectively final. These copies let the
        // subscription lambda capture both panels.
        Panel finalThenPanel = thenPanel;
        Panel finalElsePanel = elsePanel;
        // Each observable in the condition expression gets its own subscription. The pushed value
        // is ignored, and the whole condition is re-read through the resolver, so expressions
        // combining several bindings are re-evaluated as a whole.
        for (UiObservableValue<?> observable : context.bindingResolver().resolveObservableBindings(
                context.styledNode().attribute("condition"))) {
            Runnable unsubscribe = observable.subscribe(ignored -> {
                boolean cond = AttributeReader.readBoolean(
                        context.bindingResolver(),
                        context.styledNode(),
                        true,
                        "condition");
                finalThenPanel.visible(cond);
                if (finalElsePanel != null) {
                    finalElsePanel.visible(!cond);
                }
            });
            // Unsubscribe is tied to the then panel's unmount, even when the wrapper is what gets
            // returned.
            thenPanel.appendOnUnmount(unsubscribe);
        }

        // With no else, no wrapper is created. Otherwise the wrapper stacks then above else in a
        // column with gap 0.
        if (elsePanel == null) {
            return thenPanel;
        }
        Panel wrapper = new Panel(Direction.COLUMN, 0);
        wrapper.add(thenPanel);
        wrapper.add(elsePanel);
        return wrapper;
    }
}
