/*
 * Maps a foreach or for-each element to a ForEach component whose children come from a list.
 * Layout and color attributes are read once. A supplier re-resolves the items binding each time it
 * is called. A template callback maps the single template root once per item, using a binding
 * context that answers item, itemIndex and item.-prefixed paths itself and passes every other path
 * to the enclosing context. Background, border and items are also registered with AttributeBinder,
 * so changes to bound values can re-apply colors or invalidate measurement.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.ForEach;
import com.weldazo.voxelui.client.ui.core.Direction;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiBindingContext;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder;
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

public final class ForEachMapper implements ComponentMapper {

    /**
     * Both spellings are accepted as tag names for the same mapper.
     */
    private static final Set<String> TAGS = Set.of("foreach", "for-each");
    private static final Set<String> ATTRIBUTES = Set.of(
            "direction", "gap", "background", "border", "alignment", "items");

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
        // The direction text is read through the binding resolver with "row" given as the default,
        // then parsed. The attribute and tag names are passed along with the value.
        Direction direction = MappingHelpers.parseDirection(AttributeReader.readString(
                context.bindingResolver(),
                context.styledNode(),
                "direction",
                "row"),
                "direction",
                context.styledNode().name());

        // A gap of 0 is the default handed to readInt.
        int gap = AttributeReader.readInt(
                context.bindingResolver(),
                context.styledNode(),
                0,
                "gap");

        ForEach<Object> forEach = new ForEach<>(direction, gap);

        // Each optional setter runs only when its attribute is present, so the ForEach keeps its
        // own value otherwise.
        if (context.styledNode().hasAttribute("background")) {
            forEach.background(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(
                            context.bindingResolver(),
                            context.styledNode(),
                            "background"),
                    "background",
                    context.styledNode().name()));
        }
        if (context.styledNode().hasAttribute("border")) {
            forEach.border(MappingHelpers.parseColor(
                    AttributeReader.readRequiredString(
                            context.bindingResolver(),
                            context.styledNode(),
                            "border"),
                    "border",
                    context.styledNode().name()));
        }
        if (context.styledNode().hasAttribute("alignment")) {
            forEach.alignment(MappingHelpers.parseAlignment(
                    AttributeReader.readRequiredString(
                            context.bindingResolver(),
                            context.styledNode(),
                            "alignment"),
                    "alignment",
                    context.styledNode().name()));
        }
        // Without an items attribute, no supplier is installed on the ForEach.
        if (context.styledNode().hasAttribute("items")) {
            forEach.itemsSupplier(readObjectListSupplier(context, "items"));
        }

        // The template is taken from both the original and the styled tree, so each template call
        // can hand matching nodes to mapWithBindings. Both extractions throw here if the template
        // shape is wrong, so bad markup fails at map time, not when items are first built.
        UiXmlNode originalTemplate = extractListTemplate(context.originalNode());
        UiXmlNode styledTemplate = extractListTemplate(context.styledNode());

        // The lambda captures both template roots and runs once per item whenever ForEach invokes
        // it. Each call builds a new node tree that sees that item's binding context.
        forEach.itemTemplate((item, index) -> {
            UiBindingContext itemContext = createListItemBindingContext(context, item, index);
            return context.mapWithBindings(originalTemplate, styledTemplate, itemContext);
        });

        // The runnable re-reads and re-parses the background so a bound color can be applied
        // again. RENDER is the invalidation level passed with it.
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "background", forEach,
                () -> forEach.background(MappingHelpers.parseColor(
                        AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(),
                                "background"),
                        "background", context.styledNode().name())),
                AttributeBinder.UiInvalidation.RENDER);
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "border", forEach,
                () -> forEach.border(MappingHelpers.parseColor(
                        AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(),
                                "border"),
                        "border", context.styledNode().name())),
                AttributeBinder.UiInvalidation.RENDER);
        // For items only measurement is invalidated. No list is stored here, because the supplier
        // re-resolves the binding every time it is called.
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "items", forEach, forEach::invalidateMeasure,
                AttributeBinder.UiInvalidation.MEASURE);

        return forEach;
    }

    /**
     * Children named template are matched case-insensitively. Zero or more than one template
     * throws, and the template must wrap exactly one child, which is returned. For example,
     * <foreach><template><label/></template></foreach> yields the label node.
     */
    private static UiXmlNode extractListTemplate(UiXmlNode node) {
        List<UiXmlNode> templates = node.children().stream()
                .filter(child -> "template".equalsIgnoreCase(child.name()))
                .toList();

        if (templates.size() != 1) {
            throw new UiXmlParseException(
                    "<" + node.name() + "> requires exactly one <template> child.");
        }

        UiXmlNode template = templates.get(0);
        if (template.children().size() != 1) {
            throw new UiXmlParseException("<template> inside <" + node.name()
                    + "> must contain exactly one UI root node.");
        }
        return template.children().get(0);
    }

    /**
     * The raw attribute text is captured once, and each get() resolves it again, so callers see
     * the binding's current value. A List result is copied into a new ArrayList, so later edits to
     * the source list do not change the returned snapshot. Any other value throws, including null,
     * since null fails the instanceof test.
     */
    private static Supplier<List<Object>> readObjectListSupplier(
            MappingContext context,
            String attributeName) {
        String rawValue = context.styledNode().attribute(attributeName);
        return () -> {
            Object resolved = context.bindingResolver()
                    .resolveRawValue(rawValue, attributeName, context.styledNode().name());
            if (resolved instanceof List<?> list) {
                return new ArrayList<>(list);
            }
            throw new UiXmlParseException("Invalid value '" + resolved
                    + "' for attribute '" + attributeName
                    + "' on <" + context.styledNode().name()
                    + ">. Expected a List binding.");
        };
    }

    /**
     * Paths are checked in order: itemIndex, item, then the item. prefix, then the parent context.
     * For example, with item = Map {name: "A"}, the path "item.name" goes to resolvePath(item,
     * "name") and yields "A". The path "items" lacks the "item." prefix, so the parent context
     * resolves it.
     */
    private static UiBindingContext createListItemBindingContext(
            MappingContext context,
            Object item,
            int index) {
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
     * Walks the dot-separated segments from root and stops at the first null. For example,
     * "owner.name" resolves owner on root and then name on that result.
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
     * A Map answers by key only; a missing key gives null with no field or method lookup. Other
     * objects try a public field, then the public no-argument methods getX, isX and one named
     * after the segment. Each reflective failure is swallowed and the next candidate is tried, and
     * null is returned when none succeeds.
     */
    private static Object resolveSegment(Object root, String segment) {
        if (root == null) {
            return null;
        }
        if (root instanceof Map<?, ?> map) {
            return map.get(segment);
        }
        try {
            Field field = root.getClass().getField(segment);
            return field.get(root);
        } catch (ReflectiveOperationException ignored) {
        }
        // Fall back to bean-style getters, then a method named like the segment.
        String suffix = Character.toUpperCase(segment.charAt(0)) + segment.substring(1);
        // For the segment "active", the candidates are getActive, isActive and active, and the
        // first that is found and invoked wins. InvocationTargetException is a
        // ReflectiveOperationException, so a getter that throws also falls through to the next
        // candidate.
        for (String getter : List.of("get" + suffix, "is" + suffix, segment)) {
            try {
                Method method = root.getClass().getMethod(getter);
                return method.invoke(root);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }
}
