package com.weldazo.voxelui.client.ui.xml.mapping;

import com.weldazo.voxelui.api.ApiStability;
import com.weldazo.voxelui.api.ApiStatus;
import com.weldazo.voxelui.client.ui.core.UINode;

import java.util.Set;

/**
 * SPI for converting XML node families into {@link UINode} instances.
 *
 * <p>Implement this to contribute mappers to {@link ComponentMapperRegistry}.
 * An already-registered tag cannot be claimed by a later mapper in the same
 * registry.</p>
 */
@ApiStatus(ApiStability.BETA)
public interface ComponentMapper {
    /**
     * The registry normalizes each tag before storing it. A tag already claimed in that registry
     * makes registration throw.
     */
    Set<String> tags();

    /**
     * The registry merges these with the common attribute names.
     */
    Set<String> supportedAttributes();

    UINode map(MappingContext ctx);
}
