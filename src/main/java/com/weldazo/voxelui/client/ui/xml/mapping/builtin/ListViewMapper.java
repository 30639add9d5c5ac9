/*
 * Builds a ListView<Object> from a listview element. Gap, viewport height, colours and scroll step
 * configure the view, and "items" becomes a supplier that resolves its binding again on every
 * call. The single template root is taken from both the original and the styled tree. For each
 * item, the item-template callback maps that template again under a binding context that answers
 * item, itemIndex and item.* paths and passes all other paths to the enclosing context. Dotted
 * item paths are walked through map keys, public fields and no-argument methods.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.ListView;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiBindingContext;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Built-in mapper for {@code <listview>}.
 */
public final class ListViewMapper implements ComponentMapper {
    private static final Set<String> TAGS = Set.of("listview", "list-view");
    private static final Set<String> ATTRIBUTES = Set.of(
            "gap",
            "viewportHeight",
            "viewport-height",
            "background",
            "border",
            "scrollStep",
            "scroll-step",
            "items"
    );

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
        // gap defaults to 0 and viewport height to 120, and the height can be given under either
        // spelling.
        int gap = AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "gap");
        int viewportHeight = AttributeReader.readIntAliases(context.bindingResolver(), context.styledNode(), 120, "viewportHeight", "viewport-height");
        ListView<Object> listView = new ListView<>(gap, viewportHeight);

        if (context.styledNode().hasAttribute("background")) {
            listView.background(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "background"),
                    "background",
                    context.styledNode().name()
            ));
        }
        if (context.styledNode().hasAttribute("border")) {
            listView.border(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "border"),
                    "border",
                    context.styledNode().name()
            ));
        }
        // scrollStep wins over scroll-step. The 0 fallback is not used, because the attribute is
        // known to exist.
        if (context.styledNode().hasAttribute("scrollStep")) {
            listView.scrollStep(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "scrollStep"));
        } else if (context.styledNode().hasAttribute("scroll-step")) {
            listView.scrollStep(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "scroll-step"));
        }
        if (context.styledNode().hasAttribute("items")) {
            // Only the supplier is stored here; the binding is not resolved until the list view
            // calls it.
            listView.itemsSupplier(readObjectListSupplier(context, "items"));
        }

        // The template is extracted from both trees on every mapping. A listview without exactly
        // one valid template fails here, even when it has no "items".
        UiXmlNode originalTemplate = extractListTemplate(context.originalNode());
        UiXmlNode styledTemplate = extractListTemplate(context.styledNode());
        // Each call builds a new binding context for the given item and index, then maps the same
        // original/styled template pair, so every row gets its own node tree.
        listView.itemTemplate((item, index) -> {
            UiBindingContext itemContext = createListItemBindingContext(context, item, index);
            return context.mapWithBindings(originalTemplate, styledTemplate, itemContext);
        });
        return listView;
    }

    /**
     * A node is valid only when it has exactly one child named "template", compared
     * case-insensitively, and that template has exactly one child. That child becomes the row
     * root; anything else throws UiXmlParseException.
     */
    private static UiXmlNode extractListTemplate(UiXmlNode node) {
        List<UiXmlNode> templates = node.children().stream()
                .filter(child -> "template".equalsIgnoreCase(child.name()))
                .toList();
        if (templates.size() != 1) {
            throw new UiXmlParseException("<" + node.name() + "> requires exactly one <template> child.");
        }

        UiXmlNode template = templates.get(0);
        if (template.children().size() != 1) {
            throw new UiXmlParseException("<template> inside <" + node.name() + "> must contain exactly one UI root node.");
        }
        return template.children().get(0);
    }

    /**
     * The raw attribute text is captured once, and resolution happens on every get(). A List
     * result is copied into a new ArrayList. Any other result, including null, throws at call time
     * rather than at mapping time.
     */
    private static Supplier<List<Object>> readObjectListSupplier(MappingContext context, String attributeName) {
        String rawValue = context.styledNode().attribute(attributeName);
        return () -> {
            Object resolved = context.bindingResolver().resolveRawValue(rawValue, attributeName, context.styledNode().name());
            if (resolved instanceof List<?> list) {
                return new ArrayList<>(list);
            }
            throw new UiXmlParseException("Invalid value '" + resolved + "' for attribute '"
                    + attributeName + "' on <" + context.styledNode().name() + ">. Expected a List binding.");
        };
    }

    /**
     * Paths are checked in order: "itemIndex", "item", then "item." prefixes. Anything else, such
     * as "items" or "title", goes to the enclosing binding context. For example, "item.owner.name"
     * becomes resolvePath(item, "owner.name").
     */
    private static UiBindingContext createListItemBindingContext(MappingContext context, Object item, int index) {
        return path -> {
            if ("itemIndex".equals(path)) {
                return index;
            }
            if ("item".equals(path)) {
                return item;
            }
            if (path.startsWith("item.")) {
                return resolvePath(item, path.substring("item.".length()));
            }
            return context.bindingContext().resolve(path);
        };
    }

    /**
     * Each segment is resolved on the previous result, and a null at any step ends the walk with
     * null. For example, "owner.name" resolves "owner" on the root and then "name" on that value.
     */
    private static Object resolvePath(Object root, String path) {
        Object current = root;
        for (String segment : path.split("\\.")) {
            current = resolveSegment(current, segment);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    /**
     * Lookup order is: Map.get by key, then a public field from getField, then no-argument methods
     * named getX, isX and the bare segment. For example, "active" tries getActive, then isActive,
     * then active. A null root or no match returns null.
     */
    private static Object resolveSegment(Object root, String segment) {
        if (root == null) {
            return null;
        }
        if (root instanceof Map<?, ?> map) {
            return map.get(segment);
        }

        // Any ReflectiveOperationException, including an InvocationTargetException from a getter
        // that throws, moves on to the next shape instead of propagating.
        try {
            Field field = root.getClass().getField(segment);
            return field.get(root);
        } catch (ReflectiveOperationException ignored) {
            String suffix = Character.toUpperCase(segment.charAt(0)) + segment.substring(1);
            for (String getter : List.of("get" + suffix, "is" + suffix, segment)) {
                try {
                    Method method = root.getClass().getMethod(getter);
                    return method.invoke(root);
                } catch (ReflectiveOperationException ignoredMethod) {
                    // Try the next shape.
                }
            }
        }
        return null;
    }
}
