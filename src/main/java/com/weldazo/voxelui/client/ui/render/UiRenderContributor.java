/*
 * Callback for anything that draws by issuing commands through a render service.
 */
package com.weldazo.voxelui.client.ui.render;

public interface UiRenderContributor {
    void contributeRender(UiRenderService renderService);
}
