/*
 * Parses a small CSS-like language of tag, .class and #id rules plus top-level "--" variables, and
 * answers which declarations apply to a node or a selector. parse first blanks out comments while
 * keeping their line breaks, collects the top-level variables, strips them from the text, and then
 * walks each "selectors { body }" block. It resolves var() references in each value and creates
 * one rule per comma-separated selector, each with a rising order number. declarationsFor cascades
 * matching rules by specificity and then order, while the declarationsFor* lookups return raw
 * per-rule entries with their source lines. findBlockEnd and the depth-tracking scanners treat
 * "{{" and "}}" as literal text, not as block delimiters.
 */
package com.weldazo.voxelui.client.ui.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UiStylesheet {
    
    private static final Pattern COMMENT_PATTERN = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
    /**
     * Only the plain form var(--name) matches, with no spaces and no fallback argument; group 1 is
     * the name including its leading "--".
     */
    private static final Pattern VARIABLE_USAGE_PATTERN = Pattern.compile("var\\((--[a-zA-Z0-9_-]+)\\)");
    
    /**
     * Rules are kept in creation order; the order field carries the tie-break used by the cascade.
     */
    private final List<UiStyleRule> rules;
    
    private UiStylesheet(List<UiStyleRule> rules) {
        
        // List.copyOf makes the list unmodifiable and throws on null elements.
        this.rules = List.copyOf(rules);
        
    }
    
    public static UiStylesheet empty() {
        
        return new UiStylesheet(List.of());
        
    }
    
    public static UiStylesheet parse(String source) {
        
        return parse(source, "(inline style)");
        
    }
    
    public static UiStylesheet parse(String source, String sourceName) {
        
        // Null or whitespace-only input yields an empty sheet rather than an error.
        if(source == null || source.isBlank()) {
            return empty();
        }
        
        // Each comment is replaced by its own line breaks, so lineNumberAt still counts source
        // lines.
        String normalized = COMMENT_PATTERN.matcher(source).replaceAll(comment -> lineBreaks(comment.group()));
        // Variables are read from the text before it is stripped; rule bodies can then use any of
        // them.
        Map<String, String> variables = parseVariables(normalized);
        String withoutVariableDeclarations = stripTopLevelVariableDeclarations(normalized);
        List<UiStyleRule> parsedRules = new ArrayList<>();
        int order = 0;
        int cursor = 0;
        
        while(cursor < withoutVariableDeclarations.length()) {
        
            // The next '{' ends the selector list; when none is left, the remaining text must be
            // blank, so "a { x: y } b" throws for "b".
            int bodyStart = withoutVariableDeclarations.indexOf('{', cursor);
            if(bodyStart < 0) {
                String trailing = withoutVariableDeclarations.substring(cursor).trim();
                if(!trailing.isBlank()) {
                    throw new UiXmlParseException("Invalid stylesheet syntax near '" + trailing + "'.");
                }
                break;
            }
            
            String selectorList = withoutVariableDeclarations.substring(cursor, bodyStart).trim();
            if(selectorList.isEmpty()) {
                throw new UiXmlParseException("Empty stylesheet selector");
            }
            
            // The body runs up to the first lone '}' after the opening brace.
            int bodyEnd = findBlockEnd(withoutVariableDeclarations, bodyStart + 1);
            String declarationBody = withoutVariableDeclarations.substring(bodyStart + 1, bodyEnd).trim();
            // The declarations are parsed once and shared by every selector in the list.
            Map<String, String> declarations = parseDeclarations(declarationBody, variables);
            
            // "h1, .title { ... }" yields two rules, with orders n and n+1, sharing the same
            // declarations and line.
            for(String selector : selectorList.split(",")) {
                
                String trimmedSelector = selector.trim();
                // A doubled or trailing comma, as in "a,,b" or "a,", throws here.
                if(trimmedSelector.isEmpty()) {
                    throw new UiXmlParseException("Empty stylesheet selector");
                }
                
                // Removed comments and variable declarations leave their line breaks, so the line
                // number counted here is the source's.
                parsedRules.add(UiStyleRule.parse(
                        trimmedSelector,
                        declarations,
                        order++,
                        lineNumberAt(withoutVariableDeclarations, bodyStart),
                        sourceName));
                
            }
            
            // Scanning resumes just past the closing brace.
            cursor = bodyEnd + 1;
            
        }
        
        return new UiStylesheet(parsedRules);
        
    }
    
    /**
     * Null sheets are skipped and rules are concatenated in list order. Order numbers are
     * renumbered across the merged list, so on equal specificity a rule of a later sheet wins.
     */
    public static UiStylesheet merge(List<UiStylesheet> stylesheets) {
        
        if(stylesheets == null || stylesheets.isEmpty()) {
            return empty();
        }
        
        List<UiStyleRule> mergedRules = new ArrayList<>();
        for(UiStylesheet stylesheet : stylesheets) {
            if(stylesheet == null) {
                continue;
            }
            for(UiStyleRule rule : stylesheet.rules) {
                // The order is reassigned from mergedRules.size(), so sheet A with two rules
                // followed by sheet B with one gives orders 0, 1 and 2.
                mergedRules.add(new UiStyleRule(rule.type(), rule.value(), rule.declarations(), rule.specificity(),
                        mergedRules.size(), rule.sourceLine(), rule.sourceName()));
            }
        }
        return new UiStylesheet(mergedRules);
        
    }
    
    /**
     * Matching rules are sorted in ascending order and applied with putAll, so later entries
     * overwrite earlier ones. For example, on <button id="x">, "#x{color:red}" (100) beats
     * "button{color:blue}" (1) and the result is red. The HashMap::putAll combiner matters only
     * for parallel streams.
     */
    Map<String, String> declarationsFor(UiXmlNode node) {
        
        return rules.stream()
                        .filter(rule -> rule.matches(node))
                        .sorted(Comparator.comparingInt(UiStyleRule::specificity).thenComparingInt(UiStyleRule::order))
                        .collect(LinkedHashMap::new,
                                (map, rule) -> map.putAll(rule.declarations()),
                                HashMap::putAll);
        
    }
    
    public List<StyleDeclaration> declarationsForTag(String tagName) {
        
        return declarationsForSelector(SelectorType.TAG, tagName);
        
    }
    
    public List<StyleDeclaration> declarationsForClass(String className) {
        
        return declarationsForSelector(SelectorType.CLASS, className);
        
    }
    
    public List<StyleDeclaration> declarationsForId(String id) {
        
        return declarationsForSelector(SelectorType.ID, id);
        
    }
    
    /**
     * Returns every declaration of every rule whose type matches and whose value matches ignoring
     * case, in rule order, with duplicates kept and no specificity sorting. A null or blank value
     * yields an empty list.
     */
    private List<StyleDeclaration> declarationsForSelector(SelectorType type, String value) {
        
        if(value == null || value.isBlank()) {
            return List.of();
        }
        
        List<StyleDeclaration> declarations = new ArrayList<>();
        for(UiStyleRule rule : rules) {
            // equalsIgnoreCase is used for all three types here, whereas matches compares class
            // and id values exactly.
            if(rule.type() != type || !rule.value().equalsIgnoreCase(value)) {
                continue;
            }
            
            for(Map.Entry<String, String> entry : rule.declarations().entrySet()) {
                declarations.add(new StyleDeclaration(
                        entry.getKey(),
                        entry.getValue(),
                        rule.sourceLine(),
                        rule.sourceName()));
            }
        }
        return List.copyOf(declarations);
        
    }
    
    /**
     * One property of one rule. rawValue is the trimmed value after var() substitution, and
     * sourceLine is the line of the rule's opening brace.
     */
    public record StyleDeclaration(
            String propertyName,
            String rawValue,
            int sourceLine,
            String sourceName) {
    }
    
    /**
     * The type also fixes the specificity set in UiStyleRule.parse: tag 1, class 10, id 100.
     */
    private enum SelectorType {
        TAG,
        CLASS,
        ID
    }
    
    /**
     * Splits on ';', so a value cannot contain a semicolon.
     */
    private static Map<String, String> parseDeclarations(String body, Map<String, String> variables) {
        
        LinkedHashMap<String, String> declarations = new LinkedHashMap<>();
        for(String declaration : body.split(";")) {
            
            String trimmed = declaration.trim();
            if(trimmed.isEmpty()) {
                continue;
            }
            
            int separator = trimmed.indexOf(':');
            // A colon at index 0 (":red") or as the last character ("color:") is rejected; the
            // first colon splits, so "a: b:c" gives the value "b:c".
            if(separator <= 0 || separator == trimmed.length() - 1) {
                throw new UiXmlParseException(
                        "Invalid stylesheet declaration '" + trimmed + "'. Expected 'property: value'.");
            }
            
            String propertyName = trimmed.substring(0, separator).trim();
            String rawValue = trimmed.substring(separator + 1).trim();
            if(propertyName.isEmpty() || rawValue.isEmpty()) {
                throw new UiXmlParseException(
                        "Invalid stylesheet declaration '" + trimmed + "'. Expected 'property: value'.");
            }
            
            // A property repeated in one body keeps its last value.
            declarations.put(propertyName, resolveVariables(rawValue, variables));
            
        }
        
        // Map.copyOf has an unspecified iteration order, so the declaration order of the body is
        // not preserved.
        return Map.copyOf(declarations);
        
    }
    
    /**
     * Every top-level declaration must be a "--" variable. Each value is resolved against the
     * variables defined before it, so a variable can use only earlier ones, and a redefinition
     * replaces the old value.
     */
    private static Map<String, String> parseVariables(String source) {
        
        LinkedHashMap<String, String> variables = new LinkedHashMap<>();
        List<String> declarations = extractTopLevelDeclarations(source);
        for(String declaration : declarations) {
            
            String trimmed = declaration.trim();
            if(trimmed.isEmpty()) {
                continue;
            }
            
            int separator = trimmed.indexOf(':');
            if(separator <= 0 || separator == trimmed.length() - 1) {
                throw new UiXmlParseException(
                        "Invalid stylesheet declaration '" + trimmed + "'. Expected 'property: value'.");
            }
            
            String propertyName = trimmed.substring(0, separator).trim();
            String rawValue = trimmed.substring(separator + 1).trim();
            // Selectors never reach this check, because extractTopLevelDeclarations discards the
            // text before each '{'.
            if(!propertyName.startsWith("--")) {
                throw new UiXmlParseException(
                        "Unsupported top-level stylesheet declaration '" + propertyName
                                + "'. Only CSS-like variables are allowed outside selectors.");
            }
            
            variables.put(propertyName, resolveVariables(rawValue, variables));
            
        }
        
        return Map.copyOf(variables);
        
    }
    
    /**
     * Copies the source without its top-level "--" declarations, keeping only their line breaks so
     * line numbers still match the source. Text at depth 0 is buffered until ';' or '{', so
     * selector text reaches the output intact when its block opens. Text left after the last ';'
     * is kept unless it is a variable.
     */
    private static String stripTopLevelVariableDeclarations(String source) {
        
        StringBuilder withoutVariables = new StringBuilder();
        // Holds depth-0 text until a ';' or '{' decides whether it is kept.
        StringBuilder current = new StringBuilder();
        int blockDepth = 0;
        
        for(int i = 0; i < source.length(); i++) {
            
            char ch = source.charAt(i);
            // Doubled braces are copied through without changing the block depth.
            if(ch == '{' && i + 1 < source.length() && source.charAt(i + 1) == '{') {
                if(blockDepth == 0) {
                    withoutVariables.append("{{");
                }
                else {
                    withoutVariables.append("{{");
                }
                i++;
                continue;
            }
            if(ch == '}' && i + 1 < source.length() && source.charAt(i + 1) == '}') {
                if(blockDepth == 0) {
                    withoutVariables.append("}}");
                }
                else {
                    withoutVariables.append("}}");
                }
                i++;
                continue;
            }
            
            if(ch == '{') {
                // Text buffered at depth 0 before a '{' is selector text, so it is flushed ahead
                // of the brace.
                if(blockDepth == 0 && !current.isEmpty()) {
                    withoutVariables.append(current);
                    current.setLength(0);
                }
                blockDepth++;
                withoutVariables.append(ch);
                continue;
            }
            if(ch == '}') {
                // Inside a block every character is copied directly, so declarations within rules
                // are never stripped.
                blockDepth--;
                withoutVariables.append(ch);
                continue;
            }
            
            if(blockDepth == 0) {
                current.append(ch);
                // For "--gap: 4;\n.a{...}", "--gap: 4;" becomes "" because it has no newlines;
                // "\n.a" is then buffered and flushed when '{' arrives.
                if(ch == ';') {
                    String declaration = current.toString();
                    String trimmed = declaration.substring(0, declaration.length() - 1).trim();
                    withoutVariables.append(trimmed.startsWith("--") ? lineBreaks(declaration) : declaration);
                    current.setLength(0);
                }
                continue;
            }
            
            withoutVariables.append(ch);
            
        }
        
        if(!current.isEmpty()) {
            // A final declaration without ';' is dropped too when it is a variable.
            withoutVariables.append(current.toString().trim().startsWith("--") ? lineBreaks(current.toString()) : current);
        }
        
        return withoutVariables.toString();
        
    }
    
    /**
     * Collects depth-0 text split at ';', without the semicolon. A non-blank remainder after the
     * last ';' is also returned. Doubled braces at depth 0 stay part of the text.
     */
    private static List<String> extractTopLevelDeclarations(String source) {
        
        List<String> declarations = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int blockDepth = 0;
        for(int i = 0; i < source.length(); i++) {
            char ch = source.charAt(i);
            if(ch == '{' && i + 1 < source.length() && source.charAt(i + 1) == '{') {
                if(blockDepth == 0) {
                    current.append("{{");
                }
                i++;
                continue;
            }
            if(ch == '}' && i + 1 < source.length() && source.charAt(i + 1) == '}') {
                if(blockDepth == 0) {
                    current.append("}}");
                }
                i++;
                continue;
            }
            if(ch == '{') {
                blockDepth++;
                // Text gathered before a '{' is a selector, not a declaration, so it is discarded.
                current.setLength(0);
                continue;
            }
            if(ch == '}') {
                blockDepth--;
                continue;
            }
            if(blockDepth == 0) {
                current.append(ch);
                if(ch == ';') {
                    declarations.add(current.substring(0, current.length() - 1));
                    current.setLength(0);
                }
            }
        }
        if(!current.toString().isBlank()) {
            declarations.add(current.toString());
        }
        return declarations;
        
    }
    
    /**
     * Replaces each var(--x) with the value of x and throws on an unknown name. Substituted text
     * is not rescanned, but stored variable values are already resolved, so chains still expand:
     * with --a = "4", "var(--a) var(--a)" becomes "4 4".
     */
    private static String resolveVariables(String rawValue, Map<String, String> variables) {
        
        Matcher matcher = VARIABLE_USAGE_PATTERN.matcher(rawValue);
        StringBuilder resolved = new StringBuilder();
        int lastEnd = 0;
        while(matcher.find()) {
            resolved.append(rawValue, lastEnd, matcher.start());
            String variableName = matcher.group(1);
            String variableValue = variables.get(variableName);
            if(variableValue == null) {
                throw new UiXmlParseException("Unknown stylesheet variable '" + variableName + "'.");
            }
            resolved.append(variableValue);
            lastEnd = matcher.end();
        }
        // A match always ends after index 0, so lastEnd is still 0 only when nothing matched, and
        // the original string is returned.
        if(lastEnd == 0) {
            return rawValue;
        }
        resolved.append(rawValue.substring(lastEnd));
        return resolved.toString();
        
    }
    
    /**
     * cursor points just past the opening '{'. Returns the index of the first single '}', skipping
     * doubled pairs, and throws when none is found.
     */
    private static int findBlockEnd(String source, int cursor) {
        
        for(int i = cursor; i < source.length(); i++) {
            char ch = source.charAt(i);
            if(ch == '{' && i + 1 < source.length() && source.charAt(i + 1) == '{') {
                i++;
                continue;
            }
            if(ch == '}' && i + 1 < source.length() && source.charAt(i + 1) == '}') {
                i++;
                continue;
            }
            if(ch == '}') {
                return i;
            }
        }
        throw new UiXmlParseException("Unclosed stylesheet rule block");
        
    }
    
    /**
     * Line numbers are 1-based and count the '\n' characters before index; an index past the end
     * is clamped to the length.
     */
    private static int lineNumberAt(String source, int index) {
        
        int line = 1;
        for(int i = 0; i < Math.min(index, source.length()); i++) {
            if(source.charAt(i) == '\n') {
                line++;
            }
        }
        return line;
        
    }
    
    /**
     * Keeps only the line breaks of removed text.
     */
    private static String lineBreaks(String removed) {
        
        return removed.replaceAll("[^\n]", "");
        
    }
    
    private record UiStyleRule(
            SelectorType type,
            String value,
            Map<String, String> declarations,
            int specificity,
            int order,
            int sourceLine,
            String sourceName) {
        
        /**
         * Class and id selectors keep the text after their prefix as written, so ".Btn" stores
         * "Btn". Tag selectors are lowercased and must be a single name, so "div.x" and "a b" are
         * rejected.
         */
        static UiStyleRule parse(
                String selector,
                Map<String, String> declarations,
                int order,
                int sourceLine,
                String sourceName) {
            
            if(selector.startsWith(".")) {
                return new UiStyleRule(SelectorType.CLASS, selector.substring(1), declarations, 10, order, sourceLine, sourceName);
            }
            if(selector.startsWith("#")) {
                return new UiStyleRule(SelectorType.ID, selector.substring(1), declarations, 100, order, sourceLine, sourceName);
            }
            String normalizedTag = selector.trim().toLowerCase(Locale.ROOT);
            if(!normalizedTag.matches("[a-zA-Z][a-zA-Z0-9-]*")) {
                throw new UiXmlParseException(
                        "Unsupported stylesheet selector '" + selector + "'. Supported selectors: tag, .class, #id.");
            }
            return new UiStyleRule(SelectorType.TAG, normalizedTag, declarations, 1, order, sourceLine, sourceName);
            
        }
        
        /**
         * Tags match ignoring case. Classes match when any whitespace-separated token of the class
         * attribute equals the value exactly. Ids must match exactly. A missing attribute counts
         * as "".
         */
        boolean matches(UiXmlNode node) {
            
            return switch(type) {
                case TAG -> node.name().equalsIgnoreCase(value);
                case CLASS -> Arrays.stream(node.attribute("class", "").trim().split("\\s+"))
                        .filter(className -> !className.isBlank())
                        .anyMatch(className -> className.equals(value));
                case ID -> node.attribute("id", "").equals(value);
            };
            
        }
        
    }
    
}
