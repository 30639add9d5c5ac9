/*
 * Maps normalized tag names to ComponentMapper instances so the XML layer can find the mapper for
 * an element. defaultRegistry fills a fresh registry with the built-in mappers through chained
 * register calls. register refuses any tag that is already taken. resolve and supportedAttributes
 * look up tags with the same normalization used when registering. copy gives an independent map
 * that can be extended without touching the source registry.
 */
package com.weldazo.voxelui.client.ui.xml.mapping;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.BadgeMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.ButtonMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.ChartMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.CheckboxMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.DialogMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.DividerMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.DropdownMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.ForEachMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.GridMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.HeroMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.IconMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.IfMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.InventoryGridMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.ItemSlotMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.ItemStackViewMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.KeybindDisplayMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.LabelMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.ListViewMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.NumberInputMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.PanelMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.ProgressBarMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.ScrollPanelMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.SliderMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.SpacerMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.StackMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.TabsMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.TextInputMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.builtin.TooltipMapper;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Registry of {@link ComponentMapper} implementations keyed by tag name.
 *
 * <p>Built-in widgets are registered by {@link #defaultRegistry()}. Custom
 * mappers can be contributed through {@link #register(ComponentMapper)}.
 * Registering another mapper for an already-claimed tag throws
 * {@link IllegalStateException}.</p>
 */
@ApiStatus(ApiStability.BETA)
public final class ComponentMapperRegistry {
    /**
     * Keys are normalized tags, and the LinkedHashMap keeps registration order. A mapper with
     * several tags is stored under each one.
     */
    private final Map<String, ComponentMapper> mappers;

    public ComponentMapperRegistry() {
        this.mappers = new LinkedHashMap<>();
    }

    /**
     * Copies the map so that registering on the copy leaves the source unchanged; the mapper
     * instances themselves are shared.
     */
    private ComponentMapperRegistry(final Map<String, ComponentMapper> mappers) {
        this.mappers = new LinkedHashMap<>(mappers);
    }

    /**
     * If two built-in mappers claimed the same tag, register would throw here, so built-in tags
     * must stay unique across this list.
     */
    public static ComponentMapperRegistry defaultRegistry() {
        return new ComponentMapperRegistry()
                .register(new SpacerMapper())
                .register(new DividerMapper())
                .register(new BadgeMapper())
                .register(new IconMapper())
                .register(new HeroMapper())
                .register(new KeybindDisplayMapper())
                .register(new LabelMapper())
                .register(new TextInputMapper())
                .register(new NumberInputMapper())
                .register(new CheckboxMapper())
                .register(new SliderMapper())
                .register(new ProgressBarMapper())
                .register(new ChartMapper())
                .register(new ButtonMapper())
                .register(new StackMapper())
                .register(new GridMapper())
                .register(new TabsMapper())
                .register(new PanelMapper())
                .register(new ScrollPanelMapper())
                .register(new InventoryGridMapper())
                .register(new DropdownMapper())
                .register(new ListViewMapper())
                .register(new ForEachMapper())
                .register(new ItemStackViewMapper())
                .register(new ItemSlotMapper())
                .register(new DialogMapper())
                .register(new IfMapper())
                .register(new TooltipMapper());
    }

    /**
     * Tags are processed in the order the mapper's set yields them. On a clash the method throws,
     * but tags processed before the clashing one stay registered to this mapper. Registering the
     * same mapper instance twice also throws.
     */
    public ComponentMapperRegistry register(final ComponentMapper mapper) {
        Objects.requireNonNull(mapper, "mapper");
        for (String tag : mapper.tags()) {
            // resolve applies the same normalization, so registration and lookup agree on the key.
            final String normalized = MappingHelpers.normalizeTag(tag);
            final ComponentMapper existing = this.mappers.putIfAbsent(normalized, mapper);
            if (existing != null) {
                throw new IllegalStateException("A mapper is already registered for tag <" + normalized + ">.");
            }
        }
        return this;
    }

    /**
     * An unknown tag gives an empty Optional rather than null.
     */
    public Optional<ComponentMapper> resolve(final String tag) {
        return Optional.ofNullable(this.mappers.get(MappingHelpers.normalizeTag(tag)));
    }

    /**
     * Merges the common attribute names with the mapper's own names. An unknown tag yields only
     * the common names, and the returned set is immutable with no guaranteed order.
     */
    public Set<String> supportedAttributes(final String tag) {
        final LinkedHashSet<String> allowed = new LinkedHashSet<>(CommonAttributes.NAMES);
        resolve(tag).ifPresent(mapper -> allowed.addAll(mapper.supportedAttributes()));
        return Set.copyOf(allowed);
    }

    /**
     * Returns an immutable snapshot in registration order. A mapper registered under several tags
     * appears once per tag.
     */
    public Collection<ComponentMapper> all() {
        return List.copyOf(this.mappers.values());
    }

    public ComponentMapperRegistry copy() {
        return new ComponentMapperRegistry(this.mappers);
    }
}
