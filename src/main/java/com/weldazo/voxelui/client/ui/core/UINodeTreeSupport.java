/*
 * Walks a node tree through getLifecycleChildren to find a node by id, detect pending measure or
 * layout work, or clear dirty flags. Null children are skipped, and each recursion goes through
 * the child's public method so that overrides are honored.
 */
package com.weldazo.voxelui.client.ui.core;

final class UINodeTreeSupport {
    private UINodeTreeSupport() {
    }

    /**
     * Pre-order, depth-first search: the root is checked first, then each child subtree in list
     * order, and the first match is returned. A null target always yields null, even when ids are
     * null.
     */
    static UINode findById(UINode root, String rootId, String targetId) {
        if (targetId == null) {
            return null;
        }
        if (targetId.equals(rootId)) {
            return root;
        }
        for (UINode child : root.getLifecycleChildren()) {
            if (child == null) {
                continue;
            }
            UINode found = child.findById(targetId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static boolean hasDirtyLayoutState(UINode root) {
        // Returns as soon as any node is measure- or layout-dirty, so a clean root with one dirty
        // grandchild still gives true.
        if (root.isMeasureDirty() || root.isLayoutDirty()) {
            return true;
        }
        for (UINode child : root.getLifecycleChildren()) {
            if (child != null && child.hasDirtyLayoutState()) {
                return true;
            }
        }
        return false;
    }

    static void clearDirtyStateRecursively(UINode root) {
        // The root is cleared before its children, and every reachable node ends with all three
        // flags false.
        root.clearOwnDirtyState();
        for (UINode child : root.getLifecycleChildren()) {
            if (child != null) {
                child.clearDirtyStateRecursively();
            }
        }
    }

    static void clearRenderDirtyRecursively(UINode root) {
        root.clearOwnRenderDirty();
        for (UINode child : root.getLifecycleChildren()) {
            if (child != null) {
                child.clearRenderDirtyRecursively();
            }
        }
    }
}
