/*
 * Holds everything a component mapper needs while it turns one XML element into a UINode: the
 * element as written and its styled form, the parser, the action and network-action resolvers, the
 * binding context and a resolver built from it, style resolution, the active stylesheet, a source
 * label and the mapper registry. The constructor rejects null for the required inputs and swaps
 * fallbacks in for the optional ones. Mapping of children is handed back to the caller through the
 * ChildMapper and RebindMapper callbacks, so a mapper can recurse without knowing how the tree
 * walk is driven.
 */
package com.weldazo.voxelui.client.ui.xml.mapping;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.style.StyleResolver;
import com.weldazo.voxelui.client.ui.xml.UiBindingContext;
import com.weldazo.voxelui.client.ui.xml.UiBindingResolver;
import com.weldazo.voxelui.client.ui.xml.UiNetworkActionSpec;
import com.weldazo.voxelui.client.ui.xml.UiStylesheet;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

@ApiStatus(ApiStability.BETA)
public final class MappingContext {
    /**
     * The element as written, which may still contain style children; styledNode's children are
     * expected to line up one-for-one with this node's non-style children.
     */
    private final UiXmlNode originalNode;
    private final UiXmlNode styledNode;
    private final UiXmlParser parser;
    /**
     * Turns an action name into an object whose type is left open by the wildcard.
     */
    private final Function<String, ?> actionResolver;
    private final Function<UiNetworkActionSpec, Runnable> networkActionResolver;
    private final UiBindingContext bindingContext;
    private final UiBindingResolver bindingResolver;
    private final StyleResolver styleResolver;
    private final UiStylesheet activeStylesheet;
    private final String sourceName;
    private final ComponentMapperRegistry registry;
    private final ChildMapper childMapper;
    private final RebindMapper rebindMapper;

    public MappingContext(
            UiXmlNode originalNode,
            UiXmlNode styledNode,
            UiXmlParser parser,
            Function<String, ?> actionResolver,
            Function<UiNetworkActionSpec, Runnable> networkActionResolver,
            UiBindingContext bindingContext,
            StyleResolver styleResolver,
            UiStylesheet activeStylesheet,
            String sourceName,
            ComponentMapperRegistry registry,
            ChildMapper childMapper,
            RebindMapper rebindMapper) {
        this.originalNode = Objects.requireNonNull(originalNode, "originalNode");
        this.styledNode = Objects.requireNonNull(styledNode, "styledNode");
        this.parser = Objects.requireNonNull(parser, "parser");
        this.actionResolver = Objects.requireNonNull(actionResolver, "actionResolver");
        // With no resolver given, every spec resolves to null, so callers must treat null as "no
        // action".
        this.networkActionResolver = networkActionResolver == null ? ignored -> null : networkActionResolver;
        this.bindingContext = bindingContext == null ? UiBindingContext.empty() : bindingContext;
        // Built from the field, not the parameter, so it wraps the empty context when none was
        // passed.
        this.bindingResolver = new UiBindingResolver(this.bindingContext);
        this.styleResolver = Objects.requireNonNull(styleResolver, "styleResolver");
        this.activeStylesheet = activeStylesheet == null ? UiStylesheet.empty() : activeStylesheet;
        // Null or blank names fall back to a fixed label, e.g. "  " becomes (inline xml), so
        // messages always have a source.
        this.sourceName = sourceName == null || sourceName.isBlank() ? "(inline xml)" : sourceName;
        this.registry = registry == null ? ComponentMapperRegistry.defaultRegistry() : registry;
        this.childMapper = Objects.requireNonNull(childMapper, "childMapper");
        this.rebindMapper = Objects.requireNonNull(rebindMapper, "rebindMapper");
    }

    public UiXmlNode originalNode() {
        return originalNode;
    }

    public UiXmlNode styledNode() {
        return styledNode;
    }

    public UiXmlParser parser() {
        return parser;
    }

    public Function<String, ?> actionResolver() {
        return actionResolver;
    }

    public Function<UiNetworkActionSpec, Runnable> networkActionResolver() {
        return networkActionResolver;
    }

    public UiBindingContext bindingContext() {
        return bindingContext;
    }

    public UiBindingResolver bindingResolver() {
        return bindingResolver;
    }

    public StyleResolver styleResolver() {
        return styleResolver;
    }

    public UiStylesheet activeStylesheet() {
        return activeStylesheet;
    }

    public String sourceName() {
        return sourceName;
    }

    public ComponentMapperRegistry registry() {
        return registry;
    }

    public UINode mapChild(UiXmlNode originalChild, UiXmlNode styledChild) {
        return childMapper.map(originalChild, styledChild);
    }

    /**
     * Pairs children by index, with the styled list setting the count. The original list skips
     * style elements, so an original [style, label, button] against styled [label, button] maps
     * label with label, then button with button. If the original has fewer non-style children, get
     * throws IndexOutOfBoundsException; extra ones are never mapped.
     */
    public List<UINode> mapAllChildren() {
        List<UiXmlNode> originalChildren = MappingHelpers.nonStyleChildren(originalNode);
        List<UiXmlNode> styledChildren = styledNode.children();
        List<UINode> mappedChildren = new ArrayList<>(styledChildren.size());
        for (int i = 0; i < styledChildren.size(); i++) {
            mappedChildren.add(mapChild(originalChildren.get(i), styledChildren.get(i)));
        }
        return mappedChildren;
    }

    /**
     * Unlike mapChild, the RebindMapper receives childBindings, so the child can be mapped under
     * bindings other than this context's.
     */
    public UINode mapWithBindings(UiXmlNode originalChild, UiXmlNode styledChild, UiBindingContext childBindings) {
        return rebindMapper.map(originalChild, styledChild, childBindings);
    }

    /**
     * Supplied by the caller, which decides how a child pair is mapped and which context that
     * mapping uses.
     */
    @FunctionalInterface
    public interface ChildMapper {
        UINode map(UiXmlNode originalChild, UiXmlNode styledChild);
    }

    /**
     * Like ChildMapper, but it also carries the bindings the child should be mapped under.
     */
    @FunctionalInterface
    public interface RebindMapper {
        UINode map(UiXmlNode originalChild, UiXmlNode styledChild, UiBindingContext childBindings);
    }
}
