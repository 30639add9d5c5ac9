/*
 * Turns a parsed UI XML tree into a `UINode` tree. `map(UiXmlNode, String)` first runs the
 * stylesheet pass, which returns a styled copy of the tree and the stylesheet it found. It then
 * builds a scoped mapper that carries that stylesheet and source name, and hands both trees to
 * `mapStyledNode`. For each element, `mapStyledNode` checks the attributes against the registry,
 * finds the tag's `ComponentMapper` and gives it a `MappingContext`. The context carries callbacks
 * back into this class, so component mappers can map children in the same scope or under other
 * bindings. All fields are final, so a new scope always means a new mapper instance, never a
 * change to an existing one.
 */
package com.weldazo.voxelui.client.ui.xml;

import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.style.StyleResolver;
import com.weldazo.voxelui.client.ui.xml.mapping.CommonAttributes;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapperRegistry;
import com.weldazo.voxelui.client.ui.xml.mapping.DialogMountHost;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.io.InputStream;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 * Maps parsed XML nodes onto the internal UI node model.
 */
public final class UiXmlMapper {
    /**
     * Attributes that are consumed by the XML layer itself and therefore must not be forwarded
     * to the style system as CSS-like inline declarations.
     */
    private static final Set<String> INLINE_STYLE_EXCLUSIONS = Set.of(
            "id",
            "class",
            "action",
            "onClick",
            "on-click",
            "onMount",
            "on-mount",
            "onUnmount",
            "on-unmount",
            "serverDataProvider",
            "server-data-provider",
            "items",
            "stack"
    );
    /**
     * Base parser handed to component mappers through the mapping context.
     */
    private final UiXmlParser parser;
    /**
     * Maps {@code action} identifiers from XML to their callbacks.
     */
    private final Function<String, ?> actionResolver;
    /** Resolves network action specs into callbacks. */
    private final Function<UiNetworkActionSpec, Runnable> networkActionResolver;
    /**
     * Rich binding context used by expression-based bindings.
     */
    private final UiBindingContext bindingContext;
    /**
     * Resolves binding expressions against the enriched XML rendering context.
     */
    private final UiBindingResolver bindingResolver;
    /**
     * Build-time stylesheet pass applied to the XML tree before mapping.
     */
    private final UiStylesheetApplier stylesheetApplier;
    /**
     * Applies stylesheet declarations onto mapped nodes after component construction.
     */
    private final StyleResolver styleResolver;
    /**
     * Parsed XML stylesheet active for the current document.
     */
    private final UiStylesheet activeStylesheet;
    /**
     * Logical source name used in diagnostics and runtime debugging.
     */
    private final String sourceName;
    /**
     * Tag-to-component mapper registry used for all XML tag mapping decisions.
     */
    private final ComponentMapperRegistry registry;

    /**
     * No actions are available: every action id resolves to null, every network action spec
     * resolves to null, and the binding context is empty.
     */
    public UiXmlMapper() {
        this(
                new UiXmlParser(),
                actionId -> null,
                spec -> null,
                UiBindingContext.empty()
        );
    }

    /**
     * Action ids are looked up in the given map on each resolve, so an id that is not in the map
     * resolves to null.
     */
    public UiXmlMapper(Map<String, ?> actions) {
        this(
                new UiXmlParser(),
                actionId -> actions.get(actionId),
                spec -> null,
                UiBindingContext.empty()
        );
    }

    public UiXmlMapper(Map<String, ?> actions, UiBindingContext bindingContext) {
        this(
                new UiXmlParser(),
                actionId -> actions.get(actionId),
                spec -> null,
                bindingContext
        );
    }

    /**
     * Same as the map-based form, but network action specs go to the given resolver instead of
     * always resolving to null.
     */
    public UiXmlMapper(
            Map<String, ?> actions,
            Function<UiNetworkActionSpec, Runnable> networkActionResolver,
            UiBindingContext bindingContext
    ) {
        this(
                new UiXmlParser(),
                actionId -> actions.get(actionId),
                networkActionResolver,
                bindingContext
        );
    }

    public UiXmlMapper(Function<String, ?> actionResolver) {
        this(
                new UiXmlParser(),
                actionResolver,
                spec -> null,
                UiBindingContext.empty()
        );
    }

    public UiXmlMapper(Function<String, ?> actionResolver, UiBindingContext bindingContext) {
        this(
                new UiXmlParser(),
                actionResolver,
                spec -> null,
                bindingContext
        );
    }

    public UiXmlMapper(
            Function<String, ?> actionResolver,
            Function<UiNetworkActionSpec, Runnable> networkActionResolver,
            UiBindingContext bindingContext
    ) {
        this(
                new UiXmlParser(),
                actionResolver,
                networkActionResolver,
                bindingContext
        );
    }

    public UiXmlMapper(UiXmlParser parser, Function<String, ?> actionResolver) {
        this(
                parser,
                actionResolver,
                spec -> null,
                UiBindingContext.empty()
        );
    }

    /**
     * Delegates to the registry-taking constructor with the default registry and with network
     * actions that always resolve to null.
     */
    public UiXmlMapper(UiXmlParser parser, Function<String, ?> actionResolver, UiBindingContext bindingContext) {
        this(
                parser,
                actionResolver,
                spec -> null,
                bindingContext,
                ComponentMapperRegistry.defaultRegistry()
        );
    }

    /**
     * Fills in a fresh `StyleResolver`, an empty stylesheet and the source name "(inline xml)";
     * the stylesheet is replaced per document by `map(UiXmlNode, String)`.
     */
    public UiXmlMapper(
            UiXmlParser parser,
            Function<String, ?> actionResolver,
            Function<UiNetworkActionSpec, Runnable> networkActionResolver,
            UiBindingContext bindingContext,
            ComponentMapperRegistry registry
    ) {
        this(
                parser,
                actionResolver,
                networkActionResolver,
                bindingContext,
                new StyleResolver(),
                UiStylesheet.empty(),
                "(inline xml)",
                registry
        );
    }

    /**
     * Delegates with `ComponentMapperRegistry.defaultRegistry()`.
     */
    public UiXmlMapper(
            UiXmlParser parser,
            Function<String, ?> actionResolver,
            Function<UiNetworkActionSpec, Runnable> networkActionResolver,
            UiBindingContext bindingContext
    ) {
        this(
                parser,
                actionResolver,
                networkActionResolver,
                bindingContext,
                ComponentMapperRegistry.defaultRegistry()
        );
    }

    /**
     * Internal scoped constructor used while traversing nested XML trees, for example to map
     * nodes with a stylesheet or binding scope other than the one of the current mapper.
     */
    private UiXmlMapper(
            UiXmlParser parser,
            Function<String, ?> actionResolver,
            Function<UiNetworkActionSpec, Runnable> networkActionResolver,
            UiBindingContext bindingContext,
            StyleResolver styleResolver,
            UiStylesheet activeStylesheet,
            String sourceName,
            ComponentMapperRegistry registry
    ) {
        // The parser, action resolver and style resolver are required, while the other arguments
        // fall back to defaults when null, so every field below is non-null after construction.
        this.parser = Objects.requireNonNull(parser, "parser");
        this.actionResolver = Objects.requireNonNull(actionResolver, "actionResolver");
        this.networkActionResolver = networkActionResolver == null ? spec -> null : networkActionResolver;
        this.bindingContext = bindingContext == null ? UiBindingContext.empty() : bindingContext;
        // Built from the normalized context rather than the argument, so a null argument still
        // gives a resolver over an empty context.
        this.bindingResolver = new UiBindingResolver(this.bindingContext);
        this.styleResolver = Objects.requireNonNull(styleResolver, "styleResolver");
        this.activeStylesheet = activeStylesheet == null ? UiStylesheet.empty() : activeStylesheet;
        // Null or blank names, such as "" or "  ", become "(inline xml)" so that diagnostics
        // always have a label.
        this.sourceName = sourceName == null || sourceName.isBlank() ? "(inline xml)" : sourceName;
        this.registry = registry == null ? ComponentMapperRegistry.defaultRegistry() : registry;
        // Created after the registry has been defaulted, so the stylesheet pass sees the same tag
        // set as mapping does.
        this.stylesheetApplier = new UiStylesheetApplier(this.registry);
    }

    /**
     * Text, reader and stream input are reported as "(inline xml)", whatever source name this
     * mapper was built with.
     */
    public UINode map(String xml) {
        return map(parser.parse(xml), "(inline xml)");
    }

    public UINode map(Reader reader) {
        return map(parser.parse(reader), "(inline xml)");
    }

    public UINode map(InputStream inputStream) {
        return map(parser.parse(inputStream), "(inline xml)");
    }

    public UINode map(UiXmlNode node) {
        // Uses this mapper's own source name, which is "(inline xml)" unless a scoped constructor
        // set another one.
        return map(node, sourceName);
    }

    public UINode map(UiXmlNode node, String sourceName) {
        // The stylesheet pass runs once on the raw tree and yields both the styled tree to map and
        // the stylesheet for the later style resolution.
        UiStylesheetApplier.AppliedStylesheet applied = stylesheetApplier.apply(node, sourceName);
        // A new mapper is needed because the stylesheet and source name are final fields; this
        // mapper stays unchanged and can be reused for other documents.
        UiXmlMapper scopedMapper = new UiXmlMapper(
                parser,
                actionResolver,
                networkActionResolver,
                bindingContext,
                styleResolver,
                applied.stylesheet(),
                sourceName,
                registry
        );
        // Both trees are passed on: attribute checks, tag lookup and common attributes use the
        // styled node, while the tag, id, classes, inline styles and line number for style
        // resolution come from the original node.
        return scopedMapper.mapStyledNode(node, applied.styledRoot());
    }

    /**
     * Maps one element. The attribute check runs before the mapper lookup, so an unknown attribute
     * fails even on a supported tag.
     */
    private UINode mapStyledNode(UiXmlNode originalNode, UiXmlNode styledNode) {
        String tag = MappingHelpers.normalizeTag(styledNode.name());
        validateAttributes(styledNode, registry.supportedAttributes(tag));
        MappingContext context = createMappingContext(originalNode, styledNode);
        ComponentMapper mapper = registry.resolve(tag).orElse(null);
        if (mapper != null) {
            UINode mapped = mapper.map(context);
            // For a `DialogMountHost` the common attributes and the computed style go onto its
            // dialog, while the host itself is still returned to the caller.
            UINode styleTarget = mapped instanceof DialogMountHost mountHost ? mountHost.dialog() : mapped;
            CommonAttributes.apply(context, styledNode, styleTarget);
            // Computes the style from the original tag name, the non-excluded attributes as inline
            // declarations, the active stylesheet, the id and the classes, with the source name
            // and line for diagnostics.
            styleTarget.setComputedStyle(styleResolver.resolve(
                    styleTarget,
                    MappingHelpers.normalizeTag(originalNode.name()),
                    extractInlineStyles(originalNode),
                    activeStylesheet,
                    originalNode.attribute("id", null),
                    MappingHelpers.parseClasses(originalNode),
                    sourceName,
                    originalNode.sourceLine()
            ));
            return mapped;
        }

        // `else` is only handled inside the `if` mapping, so reaching it here means it was placed
        // somewhere else; it gets its own message with the line number.
        if ("else".equals(tag)) {
            throw new UiXmlParseException("<else> can only appear as a direct child of <if> (line " + originalNode.sourceLine() + ")");
        }
        throw new UiXmlParseException("Unsupported UI tag <" + styledNode.name() + ">");
    }

    /**
     * Passing `this::mapStyledNode` makes child elements use this mapper's stylesheet, bindings
     * and source name; `this::mapWithCustomBindings` is the way to map a subtree under a different
     * binding context.
     */
    private MappingContext createMappingContext(UiXmlNode originalNode, UiXmlNode styledNode) {
        return new MappingContext(
                originalNode,
                styledNode,
                parser,
                actionResolver,
                networkActionResolver,
                bindingContext,
                styleResolver,
                activeStylesheet,
                sourceName,
                registry,
                this::mapStyledNode,
                this::mapWithCustomBindings
        );
    }

    /**
     * Only the binding context is swapped; the stylesheet, resolvers and registry are kept. It
     * calls `mapStyledNode` directly, so the stylesheet pass is not run again for the subtree.
     */
    private UINode mapWithCustomBindings(
            UiXmlNode originalNode,
            UiXmlNode styledNode,
            UiBindingContext customBindings
    ) {
        return new UiXmlMapper(
                parser,
                actionResolver,
                networkActionResolver,
                customBindings,
                styleResolver,
                activeStylesheet,
                sourceName,
                registry
        ).mapStyledNode(originalNode, styledNode);
    }

    /**
     * Throws on the first attribute name that is not in the allowed set; the match is exact and
     * case-sensitive. An element with no attributes always passes.
     */
    static void validateAttributes(UiXmlNode node, Set<String> allowedAttributes) {
        for (String attribute : node.attributes().keySet()) {
            if (!allowedAttributes.contains(attribute)) {
                throw new UiXmlParseException(
                        "Unknown attribute '" + attribute + "' on <" + node.name() + ">. Allowed attributes: " + String.join(", ", allowedAttributes)
                );
            }
        }
    }

    /**
     * Every attribute except those in `INLINE_STYLE_EXCLUSIONS` becomes an inline declaration; for
     * example `id="a" color="red"` yields only the `color` entry. Both the camelCase and
     * kebab-case handler names are excluded because the lookup is exact.
     */
    private Map<String, String> extractInlineStyles(UiXmlNode node) {
        LinkedHashMap<String, String> inline = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : node.attributes().entrySet()) {
            if (INLINE_STYLE_EXCLUSIONS.contains(entry.getKey())) {
                continue;
            }
            // Each value goes through the binding resolver. If resolving throws
            // `UiXmlParseException`, the raw attribute text is kept, so a bad binding never fails
            // style extraction.
            try {
                inline.put(entry.getKey(), bindingResolver.resolveString(entry.getValue(), entry.getKey(), node.name()));
            } catch (UiXmlParseException ignored) {
                inline.put(entry.getKey(), entry.getValue());
            }
        }
        // The returned map is an unmodifiable copy.
        return Map.copyOf(inline);
    }
}
