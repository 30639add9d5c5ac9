/*
 * Turns a parsed UI XML tree into a styled copy. It gathers the <style> children of the root, each
 * either inline text or a src file or resource, and merges them in document order. It then
 * rebuilds the tree top-down, layering inherited values, then stylesheet matches, then the node's
 * own attributes. Inherited and matched entries are kept only where the component registry lists
 * them as supported for the lowercased tag, and <style> nodes are dropped. Only color, fontSize
 * and font-size pass to children, taken from the node's full resolved properties whether or not
 * that node supports them.
 */
package com.weldazo.voxelui.client.ui.xml;

import com.weldazo.voxelui.client.ui.xml.mapping.ComponentMapperRegistry;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

final class UiStylesheetApplier {
    
    /**
     * Looked up per lowercased tag to filter the inherited and matched properties.
     */
    private final ComponentMapperRegistry registry;
    
    UiStylesheetApplier() {
        
        this(ComponentMapperRegistry.defaultRegistry());
        
    }
    
    UiStylesheetApplier(ComponentMapperRegistry registry) {
        
        // A null registry falls back to the default registry.
        this.registry = registry == null ? ComponentMapperRegistry.defaultRegistry() : registry;
        
    }
    
    /**
     * The root starts with no inherited properties.
     */
    AppliedStylesheet apply(UiXmlNode root, String stylesheetSourceName) {
        
        UiStylesheet stylesheet = extractStylesheet(root, stylesheetSourceName);
        return new AppliedStylesheet(
                applyNode(root, stylesheet, Map.of(), true),
                stylesheet);
        
    }
    
    /**
     * Only direct children of the root are read as stylesheets; applyNode removes nested <style>
     * elements without reading their rules.
     */
    private UiStylesheet extractStylesheet(UiXmlNode root, String stylesheetSourceName) {
        
        List<UiStylesheet> stylesheets = new ArrayList<>();
        for(UiXmlNode child : root.children()) {
            if("style".equalsIgnoreCase(child.name())) {
                // The src form allows no other attribute, and the inline form allows no attributes
                // at all.
                if(child.hasAttribute("src")) {
                    validateStyleAttributes(child);
                    String src = child.attribute("src").trim();
                    // An external sheet is named by its absolute file path or resource id, so its
                    // declarations report that name.
                    stylesheets.add(UiStylesheet.parse(
                            loadExternalStylesheetSource(src, stylesheetSourceName),
                            resolveExternalStylesheetSourceName(src, stylesheetSourceName)));
                    continue;
                }
                
                if(!child.attributes().isEmpty()) {
                    throw new UiXmlParseException("<style> only supports the optional 'src' attribute.");
                }
                stylesheets.add(UiStylesheet.parse(child.text(), stylesheetSourceName));
            }
        }
        return UiStylesheet.merge(stylesheets);
        
    }
    
    private UiXmlNode applyNode(
            UiXmlNode node,
            UiStylesheet stylesheet,
            Map<String, String> inherited,
            boolean isRoot) {
        
        // Nested <style> nodes return null and are left out by the caller; a root <style> is an
        // error.
        if("style".equalsIgnoreCase(node.name())) {
            if(isRoot) {
                throw new UiXmlParseException("Root <style> is not a valid UI node.");
            }
            return null;
        }
        
        Map<String, String> matchedStyles = stylesheet.declarationsFor(node);
        // Used only to compute inheritance and not filtered by support, so a color set on a
        // container still reaches its children even if the container itself does not support
        // color.
        Map<String, String> resolvedProperties = new LinkedHashMap<>(inherited);
        resolvedProperties.putAll(matchedStyles);
        resolvedProperties.putAll(node.attributes());
        Set<String> supportedAttributes = registry.supportedAttributes(node.name().toLowerCase(Locale.ROOT));
        
        Map<String, String> styledAttributes = new LinkedHashMap<>();
        
        for(Map.Entry<String, String> entry : inherited.entrySet()) {
            if(supportedAttributes.contains(entry.getKey())) {
                styledAttributes.put(entry.getKey(), entry.getValue());
            }
        }
        
        for(Map.Entry<String, String> entry : matchedStyles.entrySet()) {
            if(supportedAttributes.contains(entry.getKey())) {
                styledAttributes.put(entry.getKey(), entry.getValue());
            }
        }
        
        // The node's own attributes are always kept, supported or not, and override styled values.
        styledAttributes.putAll(node.attributes());
        
        List<UiXmlNode> styledChildren = new ArrayList<>();
        // Computed once and shared by every child of this node.
        Map<String, String> inheritableForChildren = filterInheritableProperties(resolvedProperties);
        
        for(UiXmlNode child : node.children()) {
            UiXmlNode styledChild = applyNode(child, stylesheet, inheritableForChildren, false);
            if(styledChild != null) {
                styledChildren.add(styledChild);
            }
        }
        
        return new UiXmlNode(node.name(), styledAttributes, styledChildren, node.text(), node.sourceLine());
        
    }
    
    /**
     * The two font-size spellings are separate keys, and neither is mapped to the other.
     */
    private static final Set<String> INHERITABLE_PROPERTIES = Set.of("color", "fontSize", "font-size");
    
    private static Map<String, String> filterInheritableProperties(Map<String, String> resolvedProperties) {
        
        Map<String, String> inherited = new LinkedHashMap<>();
        for(String propertyName : inheritanceOrder(resolvedProperties)) {
            if(INHERITABLE_PROPERTIES.contains(propertyName)) {
                inherited.put(propertyName, resolvedProperties.get(propertyName));
            }
        }
        return inherited;
        
    }
    
    /**
     * Returns the present inheritable keys in the fixed order color, fontSize, font-size, whatever
     * the map's order.
     */
    private static Set<String> inheritanceOrder(Map<String, String> resolvedProperties) {
        
        LinkedHashSet<String> ordered = new LinkedHashSet<>();
        if(resolvedProperties.containsKey("color")) {
            ordered.add("color");
        }
        if(resolvedProperties.containsKey("fontSize")) {
            ordered.add("fontSize");
        }
        if(resolvedProperties.containsKey("font-size")) {
            ordered.add("font-size");
        }
        return ordered;
        
    }
    
    private static void validateStyleAttributes(UiXmlNode styleNode) {
        
        // Passes only when src is the one and only attribute.
        if(styleNode.attributes().size() == 1 && styleNode.hasAttribute("src")) {
            return;
        }
        throw new UiXmlParseException("<style src=\"...\"> does not support additional attributes.");
        
    }
    
    private static String loadExternalStylesheetSource(String src, String stylesheetSourceName) {
        
        String normalized = src == null ? "" : src.trim();
        if(normalized.isEmpty()) {
            throw new UiXmlParseException("External stylesheet reference is empty.");
        }
        
        // A sibling file of an absolute-path source wins; otherwise the reference is loaded as a
        // game resource.
        Path relativePath = resolveRelativeFilePath(normalized, stylesheetSourceName);
        if(relativePath != null) {
            try {
                // Files.readString decodes the file as UTF-8.
                return Files.readString(relativePath);
            }
            catch(IOException ex) {
                throw new UiXmlParseException("Failed to read external stylesheet '" + relativePath + "'", ex);
            }
        }
        
        ResourceLocation location = resolveStylesheetLocation(normalized, stylesheetSourceName);
        // The reader is closed by try-with-resources; this path needs a running Minecraft client
        // for its resource manager.
        try(Reader reader = UiXmlResourceLoader.openReader(Minecraft.getInstance().getResourceManager(), location)) {
            return readAll(reader);
        }
        catch(IOException ex) {
            throw new UiXmlParseException("Failed to read external stylesheet resource '" + location + "'", ex);
        }
        
    }
    
    private static String resolveExternalStylesheetSourceName(String src, String stylesheetSourceName) {
        
        Path relativePath = resolveRelativeFilePath(src, stylesheetSourceName);
        if(relativePath != null) {
            return relativePath.toAbsolutePath().normalize().toString();
        }
        return resolveStylesheetLocation(src, stylesheetSourceName).toString();
        
    }
    
    /**
     * A src containing ':' is parsed as a full resource id. Otherwise it is resolved against the
     * directory of the source id, so "mymod:ui/menu.xml" with "menu.mcss" gives
     * "mymod:ui/menu.mcss". Any failure is rethrown as a parse error.
     */
    private static ResourceLocation resolveStylesheetLocation(String src, String stylesheetSourceName) {
        
        try {
            if(src.contains(":")) {
                return ResourceLocation.parse(src);
            }
            
            ResourceLocation sourceLocation = ResourceLocation.parse(stylesheetSourceName);
            String sourcePath = sourceLocation.getPath();
            int slash = sourcePath.lastIndexOf('/');
            String directory = slash >= 0 ? sourcePath.substring(0, slash + 1) : "";
            return ResourceLocation.fromNamespaceAndPath(sourceLocation.getNamespace(), directory + src);
        }
        catch(Exception ex) {
            throw new UiXmlParseException(
                    "Cannot resolve stylesheet reference '" + src + "' from source '" + stylesheetSourceName
                            + "'. Use 'namespace:path/file.mcss' or a relative path next to the XML file.",
                    ex);
        }
        
    }
    
    /**
     * Applies only when the source name is an absolute filesystem path, and then the candidate
     * must be an existing regular file. Every other case, including an invalid path, returns null
     * so the caller falls back to resource lookup.
     */
    private static Path resolveRelativeFilePath(String src, String stylesheetSourceName) {
        
        try {
            Path basePath = Path.of(stylesheetSourceName);
            if(!basePath.isAbsolute()) {
                return null;
            }
            Path candidate = basePath.getParent() == null
                    ? Path.of(src)
                    : basePath.getParent().resolve(src).normalize();
            return Files.isRegularFile(candidate) ? candidate : null;
        }
        catch(Exception ex) {
            return null;
        }
        
    }
    
    private static String readAll(Reader reader) throws IOException {
        
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[2048];
        int read;
        // Reader.read returns -1 at end of stream, which ends the loop.
        while((read = reader.read(buffer)) >= 0) {
            builder.append(buffer, 0, read);
        }
        return builder.toString();
        
    }
    
    record AppliedStylesheet(UiXmlNode styledRoot, UiStylesheet stylesheet) {
    }
    
}
