/*
 * Builds a Tabs component from a <tabs> element by reading the colour and orientation attributes,
 * then turning each <tab> child into one tab whose title, optional badge and single content node
 * come from that child. Tab children are validated and read from both the original and the styled
 * node trees, and each pair is passed together to the context's child mapper. Selection is set
 * only after every tab exists, and observable bindings are registered last so later attribute
 * changes can reapply background, border and selected index on the built component.
 */
package com.weldazo.voxelui.client.ui.xml.mapping.builtin;

import com.weldazo.voxelui.client.ui.components.Tabs;
import com.weldazo.voxelui.client.ui.core.UINode;
import com.weldazo.voxelui.client.ui.xml.UiXmlNode;
import com.weldazo.voxelui.client.ui.xml.UiXmlParseException;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeBinder;
import com.weldazo.voxelui.client.ui.xml.mapping.AttributeReader;
import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapper;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingContext;
import com.weldazo.voxelui.client.ui.xml.mapping.MappingHelpers;

import java.util.List;
import java.util.Set;

public final class TabsMapper implements ComponentMapper {
    private static final Set<String> TAGS = Set.of("tabs");

    /**
     * Both the camelCase and hyphenated spellings of the selected index are accepted; the per-tab
     * attributes title and badge are read from the <tab> children instead.
     */
    private static final Set<String> ATTRIBUTES = Set.of("background", "border", "orientation", "selectedIndex", "selected-index");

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
        Tabs tabs = new Tabs();
        // These three attributes are applied once here at build time; the observable bindings near
        // the end reapply background and border when their values change.
        if (context.styledNode().hasAttribute("background")) {
            tabs.background(MappingHelpers.parseColor(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "background"), "background", context.styledNode().name()));
        }
        if (context.styledNode().hasAttribute("border")) {
            tabs.border(MappingHelpers.parseColor(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "border"), "border", context.styledNode().name()));
        }
        if (context.styledNode().hasAttribute("orientation")) {
            tabs.orientation(MappingHelpers.parseTabsOrientation(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "orientation"), "orientation", context.styledNode().name()));
        }

        // Both trees are validated the same way, so a missing title or a stray non-tab child in
        // either one fails the whole <tabs> element.
        List<UiXmlNode> originalTabs = extractTabNodes(context.originalNode());
        List<UiXmlNode> styledTabs = extractTabNodes(context.styledNode());
        // Tabs are paired by position, so the original and styled trees must list their tabs in
        // the same order; the styled list sets how many tabs are built.
        for (int i = 0; i < styledTabs.size(); i++) {
            UiXmlNode originalTab = originalTabs.get(i);
            UiXmlNode styledTab = styledTabs.get(i);
            String title = AttributeReader.readRequiredString(context.bindingResolver(), styledTab, "title");
            // A tab with no badge attribute gets an empty badge rather than none.
            String badge = styledTab.hasAttribute("badge")
                    ? AttributeReader.readRequiredString(context.bindingResolver(), styledTab, "badge")
                    : "";
            // Each <tab> must wrap exactly one UI node; the original and styled versions of that
            // node are mapped together as the tab's content.
            tabs.addTab(title, badge, context.mapChild(
                    extractWrappedSingleChild(originalTab, "tab"),
                    extractWrappedSingleChild(styledTab, "tab")
            ));
        }

        // If both spellings are present, selectedIndex wins and selected-index is ignored; a
        // missing value reads as 0.
        if (context.styledNode().hasAttribute("selectedIndex")) {
            tabs.selectedIndex(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "selectedIndex"));
            // The binder receives both the setter and the tab-change hook, which ties the selected
            // index to tab switches made by the user.
            AttributeBinder.bindSelectedIndexBinding(context, context.styledNode(), tabs, tabs::selectedIndex, tabs::onTabChanged, "selectedIndex");
        } else if (context.styledNode().hasAttribute("selected-index")) {
            tabs.selectedIndex(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "selected-index"));
            AttributeBinder.bindSelectedIndexBinding(context, context.styledNode(), tabs, tabs::selectedIndex, tabs::onTabChanged, "selected-index");
        }

        // Colours only need a repaint, so they use RENDER, while a selection change uses MEASURE
        // because different tab content may need a new layout.
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "background", tabs,
                () -> tabs.background(MappingHelpers.parseColor(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "background"), "background", context.styledNode().name())),
                AttributeBinder.UiInvalidation.RENDER);
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "border", tabs,
                () -> tabs.border(MappingHelpers.parseColor(AttributeReader.readRequiredString(context.bindingResolver(), context.styledNode(), "border"), "border", context.styledNode().name())),
                AttributeBinder.UiInvalidation.RENDER);
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "selectedIndex", tabs,
                () -> tabs.selectedIndex(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "selectedIndex")),
                AttributeBinder.UiInvalidation.MEASURE);
        AttributeBinder.bindObservableAttribute(context, context.styledNode(), "selected-index", tabs,
                () -> tabs.selectedIndex(AttributeReader.readInt(context.bindingResolver(), context.styledNode(), 0, "selected-index")),
                AttributeBinder.UiInvalidation.MEASURE);
        return tabs;
    }

    /**
     * Returns the non-style children after checking that there is at least one, that every one is
     * named tab in any letter case, and that each has a title.
     */
    private static List<UiXmlNode> extractTabNodes(UiXmlNode node) {
        List<UiXmlNode> tabs = MappingHelpers.nonStyleChildren(node);
        if (tabs.isEmpty()) {
            throw new UiXmlParseException("<" + node.name() + "> requires at least one <tab> child.");
        }
        for (UiXmlNode child : tabs) {
            if (!"tab".equalsIgnoreCase(child.name())) {
                throw new UiXmlParseException("<" + node.name() + "> only accepts <tab> children.");
            }
            if (!child.hasAttribute("title")) {
                throw new UiXmlParseException("<tab> inside <" + node.name() + "> requires a 'title' attribute.");
            }
        }
        return tabs;
    }

    /**
     * The wrapper name only feeds the error message; zero children or two or more both fail with
     * the same exception.
     */
    private static UiXmlNode extractWrappedSingleChild(UiXmlNode node, String wrapperName) {
        List<UiXmlNode> children = MappingHelpers.nonStyleChildren(node);
        if (children.size() != 1) {
            throw new UiXmlParseException("<" + wrapperName + "> must contain exactly one UI root node.");
        }
        return children.get(0);
    }
}
