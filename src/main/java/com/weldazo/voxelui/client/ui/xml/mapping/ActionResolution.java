/*
 * Turns a node's action attributes into runnable handlers through the resolvers held by the
 * MappingContext. resolveAction first tries a local action id from action, onClick or on-click. If
 * there is none, it builds a UiNetworkActionSpec with resolveNetworkAction and passes it to the
 * network-action resolver. If neither is present, it returns a no-op. The network spec combines a
 * parsed resource id, a lazily evaluated data supplier and a refresh flag that defaults to true.
 * Value handlers may be a Runnable or a Consumer; both handler resolvers report any other type
 * through unsupportedHandlerType.
 */
package com.weldazo.voxelui.client.ui.xml.mapping;

import com.weldazo.voxelui.client.ui.xml.UiNetworkActionSpec;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * Static helpers for resolving XML action attributes ({@code action},
 * {@code onClick}, {@code on-click}, {@code networkAction},
 * {@code network-action}, etc.) into runtime {@link Runnable} or
 * {@link Consumer} handlers.
 *
 * <p>Each resolve method reads the appropriate XML attributes from the node
 * and delegates to the action/network-action resolvers in the
 * {@link MappingContext}. Unsupported handler types and invalid values are
 * reported as {@link UiXmlParseException}.</p>
 */
public final class ActionResolution {
    private ActionResolution() {
    }

    /**
     * A local action takes precedence over a network action. For example, a node with
     * action="save" and networkAction="mod:sync" returns the save handler, and the network
     * attributes are never read.
     */
    public static Runnable resolveAction(final MappingContext ctx, final UiXmlNode node) {
        // Only the first present attribute in the order action, onClick, on-click is read. If
        // action is present but resolves to blank, the method does not fall back to onClick; it
        // skips to the network action instead.
        final String actionId = node.hasAttribute("action")
                ? AttributeReader.readRequiredString(ctx.bindingResolver(), node, "action")
                : node.hasAttribute("onClick")
                ? AttributeReader.readRequiredString(ctx.bindingResolver(), node, "onClick")
                : node.hasAttribute("on-click")
                ? AttributeReader.readRequiredString(ctx.bindingResolver(), node, "on-click")
                : null;
        if (actionId != null && !actionId.isBlank()) {
            final Runnable action = resolveRunnableAction(ctx, actionId, "action", node.name());
            // A null result from resolveRunnableAction means the action id is unknown, which is an
            // error here. A handler of the wrong type has already thrown inside
            // resolveRunnableAction.
            if (action == null) {
                throw new UiXmlParseException("Unknown button action: " + actionId);
            }
            return action;
        }

        final UiNetworkActionSpec networkActionSpec = resolveNetworkAction(ctx, node);
        if (networkActionSpec != null) {
            // The network resolver turns the spec into a Runnable, and a null result means no
            // handler is registered for that id.
            final Runnable action = ctx.networkActionResolver().apply(networkActionSpec);
            if (action == null) {
                throw new UiXmlParseException("Unknown network action: " + networkActionSpec.actionId());
            }
            return action;
        }

        // A no-op is returned so callers can always invoke the result without checking for null.
        return () -> {
        };
    }

    /**
     * Returns null when neither network attribute is present or the id resolves to blank.
     * resolveAction treats that null as "no network action".
     */
    public static UiNetworkActionSpec resolveNetworkAction(final MappingContext ctx, final UiXmlNode node) {
        final String rawActionId = node.hasAttribute("networkAction")
                ? AttributeReader.readRequiredString(ctx.bindingResolver(), node, "networkAction")
                : node.hasAttribute("network-action")
                ? AttributeReader.readRequiredString(ctx.bindingResolver(), node, "network-action")
                : null;
        if (rawActionId == null || rawActionId.isBlank()) {
            return null;
        }

        final ResourceLocation actionId = MappingHelpers.parseResourceLocation(rawActionId, "network-action", node.name());
        // The data is not read here; the supplier resolves it each time it is invoked.
        final Supplier<Map<String, ?>> dataSupplier = resolveNetworkActionDataSupplier(ctx, node);
        // The camelCase attribute wins when both spellings are present, and the flag is true when
        // both are absent.
        final boolean refreshOnSuccess = node.hasAttribute("refreshServerDataOnSuccess")
                ? AttributeReader.readBoolean(ctx.bindingResolver(), node, true, "refreshServerDataOnSuccess")
                : node.hasAttribute("refresh-server-data-on-success")
                ? AttributeReader.readBoolean(ctx.bindingResolver(), node, true, "refresh-server-data-on-success")
                : true;
        return new UiNetworkActionSpec(actionId, dataSupplier, refreshOnSuccess);
    }

    /**
     * The attribute name and raw value are captured once, but the binding is resolved again on
     * every get(). Each invocation therefore reflects the bound state at that moment, and a
     * non-Map value fails at that time rather than during parsing.
     */
    public static Supplier<Map<String, ?>> resolveNetworkActionDataSupplier(final MappingContext ctx, final UiXmlNode node) {
        if (!node.hasAttribute("networkActionData") && !node.hasAttribute("network-action-data")) {
            // With no data attribute, the supplier yields an empty immutable map.
            return Map::of;
        }

        final String attributeName = node.hasAttribute("networkActionData")
                ? "networkActionData"
                : "network-action-data";
        final String rawValue = node.attribute(attributeName);
        return () -> {
            final Object resolved = ctx.bindingResolver().resolveRawValue(rawValue, attributeName, node.name());
            if (resolved == null) {
                return Map.of();
            }
            if (!(resolved instanceof Map<?, ?> map)) {
                throw new UiXmlParseException(
                        "Invalid value '" + resolved + "' for attribute '" + attributeName + "' on <" + node.name() + ">. Expected a Map binding.");
            }

            // Keeps only entries with a non-blank String key and a non-null value, in the source
            // map's iteration order. For example, {"slot"=3, ""=1, 5="x", "name"=null} becomes
            // {"slot"=3}.
            final LinkedHashMap<String, Object> normalized = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                final Object rawKey = entry.getKey();
                if (rawKey instanceof String key && !key.isBlank() && entry.getValue() != null) {
                    normalized.put(key, entry.getValue());
                }
            }
            return normalized;
        };
    }

    /**
     * Returns null for an unknown id so each caller decides whether that is an error. A handler
     * that exists but is not a Runnable, such as a Consumer, throws.
     */
    public static Runnable resolveRunnableAction(final MappingContext ctx, final String actionId, final String attributeName, final String tagName) {
        final Object handler = ctx.actionResolver().apply(actionId);
        if (handler == null) {
            return null;
        }
        if (handler instanceof Runnable action) {
            return action;
        }
        throw unsupportedHandlerType(actionId, attributeName, tagName, handler);
    }

    /**
     * The unchecked cast means a type mismatch appears only when accept runs. Any
     * ClassCastException escaping the consumer is rewrapped with the action, attribute and tag
     * names.
     */
    @SuppressWarnings("unchecked")
    public static <T> Consumer<T> adaptConsumer(final Consumer<?> consumer, final String actionId, final String attributeName, final String tagName) {
        return value -> {
            try {
                ((Consumer<Object>) consumer).accept(value);
            } catch (ClassCastException e) {
                throw new UiXmlParseException(
                        "Handler '" + actionId + "' for attribute '" + attributeName + "' on <" + tagName + "> rejected value '" + value + "'.", e);
            }
        };
    }

    /**
     * A Runnable is checked before Consumer, so an object implementing both is run and the value
     * is ignored. Unknown ids yield null, as in resolveRunnableAction.
     */
    public static <T> Consumer<T> resolveOptionalValueAction(final MappingContext ctx, final String actionId, final String attributeName, final String tagName) {
        final Object handler = ctx.actionResolver().apply(actionId);
        if (handler == null) {
            return null;
        }
        if (handler instanceof Runnable action) {
            return ignored -> action.run();
        }
        if (handler instanceof Consumer<?> consumer) {
            return adaptConsumer(consumer, actionId, attributeName, tagName);
        }
        throw unsupportedHandlerType(actionId, attributeName, tagName, handler);
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw
     * unsupportedHandlerType(...) and the compiler sees the branch end. The handler must be
     * non-null because getClass() is called on it.
     */
    public static UiXmlParseException unsupportedHandlerType(final String actionId, final String attributeName, final String tagName, final Object handler) {
        return new UiXmlParseException("Unsupported handler type '" + handler.getClass().getName() + "' for action '" + actionId + "' on attribute '" + attributeName + "' of <" + tagName + ">. Expected Runnable or Consumer.");
    }
}
