/*
 * Connects XML attributes to a live UINode. Observable bindings run a refresh callback and then
 * invalidate the component at the chosen level. Action attributes are resolved through
 * ActionResolution and handed to a binder callback. A selected index is wired in both directions,
 * and each subscription's unsubscribe is appended to the component's unmount callbacks.
 */
package com.weldazo.voxelui.client.ui.xml.mapping;

import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiObservableValue;
import com.weldazo.voxelui.client.ui.xml.UiWritableValue;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;

import java.util.function.Consumer;

/**
 * Static helpers for binding XML attributes to UI components: observable
 * subscription with automatic invalidation, optional action binding,
 * bidirectional selected-index binding, and invalidation helpers.
 *
 * <p>Observable subscriptions are released through the component's
 * {@code onUnmount} callbacks.</p>
 */
public final class AttributeBinder {
    /**
     * Picks which UINode invalidation method a binding change triggers: render, layout or measure.
     */
    public enum UiInvalidation { RENDER, LAYOUT, MEASURE }

    private AttributeBinder() {
    }

    /**
     * Does nothing if the attribute is absent. Otherwise it makes one subscription per observable
     * found in the attribute value. On each change, refresh runs before invalidation so the
     * component is invalidated after its state has been updated.
     */
    public static void bindObservableAttribute(final MappingContext ctx, final UiXmlNode node, final String attributeName, final UINode component, final Runnable refresh, final UiInvalidation invalidation) {
        if (!node.hasAttribute(attributeName)) {
            return;
        }

        for (UiObservableValue<?> observable : ctx.bindingResolver().resolveObservableBindings(node.attribute(attributeName))) {
            final Runnable unsubscribe = observable.subscribe(ignored -> {
                if (refresh != null) {
                    refresh.run();
                }
                invalidateComponent(component, invalidation);
            });
            // Tying the unsubscribe to unmount ends the subscription together with the component.
            component.appendOnUnmount(unsubscribe);
        }
    }

    /**
     * Only the first present attribute among attributeNames is bound, and later aliases are
     * ignored. An unknown action id throws here, unlike bindOptionalRunnableAction.
     */
    public static void bindOptionalAction(final MappingContext ctx, final UiXmlNode node, final Consumer<Runnable> binder, final String... attributeNames) {
        for (String attributeName : attributeNames) {
            if (!node.hasAttribute(attributeName)) {
                continue;
            }

            final String actionId = AttributeReader.readRequiredString(ctx.bindingResolver(), node, attributeName);
            final Runnable action = ActionResolution.resolveRunnableAction(ctx, actionId, attributeName, node.name());
            if (action == null) {
                throw new UiXmlParseException(
                        "Unknown action '" + actionId + "' for attribute '" + attributeName + "' on <" + node.name() + ">");
            }
            binder.accept(action);
            return;
        }
    }

    /**
     * An unknown action id is skipped silently and the binder is not called, while a handler of
     * the wrong type still throws.
     */
    public static void bindOptionalRunnableAction(final MappingContext ctx, final Consumer<Runnable> binder, final String actionId, final String attributeName, final String tagName) {
        final Runnable action = ActionResolution.resolveRunnableAction(ctx, actionId, attributeName, tagName);
        if (action != null) {
            binder.accept(action);
        }
    }

    /**
     * The binder receives either a Consumer or a Runnable adapted to ignore the value, and nothing
     * at all when the id is unknown.
     */
    public static <T> void bindOptionalValueAction(final MappingContext ctx, final Consumer<Consumer<T>> binder, final String actionId, final String attributeName, final String tagName) {
        final Consumer<T> handler = ActionResolution.resolveOptionalValueAction(ctx, actionId, attributeName, tagName);
        if (handler != null) {
            binder.accept(handler);
        }
    }

    /**
     * Two-way wiring: the component writes user changes into the binding through set, and binding
     * changes reach the component through selectionSetter. A null binding from the resolver leaves
     * the component unbound.
     */
    public static void bindSelectedIndexBinding(final MappingContext ctx, final UiXmlNode node, final UINode component, final Consumer<Integer> selectionSetter, final Consumer<Consumer<Integer>> changeBinder, final String attributeName) {
        final UiWritableValue<Integer> binding = resolveSelectedIndexBinding(ctx, node, attributeName);
        if (binding == null) {
            return;
        }

        changeBinder.accept(binding::set);
        final Runnable unsubscribe = binding.subscribe(selectionSetter);
        // Only the binding-to-component subscription is released on unmount.
        component.appendOnUnmount(unsubscribe);
    }

    public static UiWritableValue<Integer> resolveSelectedIndexBinding(final MappingContext ctx, final UiXmlNode node, final String attributeName) {
        return ctx.bindingResolver().resolveWritableIntBinding(
                node.attribute(attributeName),
                attributeName,
                node.name()
        );
    }

    public static void invalidateComponent(final UINode component, final UiInvalidation invalidation) {
        switch (invalidation) {
            case RENDER -> component.invalidateRender();
            case LAYOUT -> component.invalidateLayout();
            case MEASURE -> component.invalidateMeasure();
        }
    }
}
