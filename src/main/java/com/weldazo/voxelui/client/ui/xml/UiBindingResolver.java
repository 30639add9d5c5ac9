/*
 * Turns attribute strings containing {{path}} bindings into values through a UiBindingContext:
 * plain text passes through, mixed text is interpolated into a string, and a value that is exactly
 * one binding can yield the raw object, a live int or string supplier, a writable binding, or the
 * observables to subscribe to. Observable values are read through unwrap before use, and an
 * unresolved path raises UiXmlParseException naming the attribute and node, except in
 * resolveObservableBindings, which skips it.
 */
package com.weldazo.voxelui.client.ui.xml;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves VoxelUI binding expressions such as {@code {{profile.balance}}}.
 */
public final class UiBindingResolver {
    /**
     * Captures the path inside double braces, e.g. "{{ profile.balance }}" gives
     * "profile.balance"; the path cannot contain '}'.
     */
    private static final Pattern BINDING_PATTERN = Pattern.compile("\\{\\{\\s*([^}]+?)\\s*}}");

    private final UiBindingContext context;

    public UiBindingResolver(UiBindingContext context) {
        // A null context becomes one that resolves nothing, so any binding then fails as
        // unresolved.
        this.context = context == null ? UiBindingContext.empty() : context;
    }

    public String resolveString(String rawValue, String attributeName, String nodeName) {
        if (rawValue == null) {
            return null;
        }

        Matcher matcher = BINDING_PATTERN.matcher(rawValue);

        // A string with no binding is returned as the same instance, without building a copy.
        if (!matcher.find()) {
            return rawValue;
        }

        StringBuilder resolved = new StringBuilder();
        int lastEnd = 0;

        // The probe above consumed the first match, so the matcher restarts from the beginning
        // before the replacement loop.
        matcher.reset();
        while (matcher.find()) {
            resolved.append(rawValue, lastEnd, matcher.start());
            String path = matcher.group(1).trim();
            Object value = unwrap(context.resolve(path));
            // Any unresolved binding aborts the whole string; no partially resolved text is
            // returned.
            if (value == null) {
                throw new UiXmlParseException(
                    "Unresolved binding '{{" + path + "}}' for attribute '" + attributeName + "' on <" + nodeName + ">."
                );
            }
            // Values are appended in string form, e.g. "Balance: {{profile.balance}}" with 42
            // becomes "Balance: 42".
            resolved.append(value);
            lastEnd = matcher.end();
        }

        resolved.append(rawValue.substring(lastEnd));
        return resolved.toString();
    }

    public Object resolveRawValue(String rawValue, String attributeName, String nodeName) {
        if (rawValue == null) {
            return null;
        }

        Matcher matcher = BINDING_PATTERN.matcher(rawValue);
        // Only a value that is exactly one binding keeps its type; "{{count}}px" is interpolated
        // and returned as a String.
        if (!matcher.matches()) {
            return resolveString(rawValue, attributeName, nodeName);
        }

        String path = matcher.group(1).trim();
        Object value = unwrap(context.resolve(path));
        if (value == null) {
            throw new UiXmlParseException(
                "Unresolved binding '{{" + path + "}}' for attribute '" + attributeName + "' on <" + nodeName + ">."
            );
        }
        return value;
    }

    public IntSupplier resolveIntSupplier(String rawValue, String attributeName, String nodeName) {
        if (rawValue == null) {
            // A missing attribute reads as 0.
            return () -> 0;
        }

        Matcher matcher = BINDING_PATTERN.matcher(rawValue);
        if (!matcher.matches()) {
            // A literal is parsed once here, so a bad literal fails now rather than when the
            // supplier is read.
            int value = parseInt(rawValue, attributeName, nodeName);
            return () -> value;
        }

        String path = matcher.group(1).trim();
        // A binding is looked up on every getAsInt call, so the value stays live and resolution
        // errors surface at read time.
        return () -> {
            Object resolved = unwrap(context.resolve(path));
            if (resolved == null) {
                throw new UiXmlParseException(
                    "Unresolved binding '{{" + path + "}}' for attribute '" + attributeName + "' on <" + nodeName + ">."
                );
            }
            if (resolved instanceof Number number) {
                // Non-integer numbers are truncated by intValue, e.g. 3.7 gives 3.
                return number.intValue();
            }
            return parseInt(String.valueOf(resolved), attributeName, nodeName);
        };
    }

    public Supplier<String> resolveStringSupplier(String rawValue, String attributeName, String nodeName) {
        if (rawValue == null) {
            return () -> null;
        }
        // Interpolation reruns on each get, so the text tracks changing values.
        return () -> resolveString(rawValue, attributeName, nodeName);
    }

    public UiWritableValue<Integer> resolveWritableIntBinding(
        String rawValue,
        String attributeName,
        String nodeName
    ) {
        String path = extractPureBindingPath(rawValue);
        if (path == null) {
            return null;
        }

        // Not unwrapped here, because the writable container itself is returned rather than its
        // value.
        Object resolved = context.resolve(path);
        if (resolved == null) {
            throw new UiXmlParseException(
                "Unresolved binding '{{" + path + "}}' for attribute '" + attributeName + "' on <" + nodeName + ">."
            );
        }

        // Only the value held at resolve time is checked to be a Number; a result that is not a
        // UiWritableValue yields null.
        if (resolved instanceof UiWritableValue<?> binding) {
            Object currentValue = binding.get();
            if (currentValue == null) {
                throw new UiXmlParseException(
                    "Writable binding '{{" + path + "}}' for attribute '" + attributeName + "' on <" + nodeName + "> returned null."
                );
            }
            if (!(currentValue instanceof Number)) {
                throw new UiXmlParseException(
                    "Writable binding '{{" + path + "}}' for attribute '" + attributeName + "' on <"
                        + nodeName + "> must resolve to a number."
                );
            }
            @SuppressWarnings("unchecked")
            UiWritableValue<Integer> typedBinding = (UiWritableValue<Integer>) binding;
            return typedBinding;
        }

        return null;
    }

    public List<UiObservableValue<?>> resolveObservableBindings(String rawValue) {
        if (rawValue == null) {
            return List.of();
        }

        Matcher matcher = BINDING_PATTERN.matcher(rawValue);
        // Keeps first-appearance order and drops repeats, so "{{a}} / {{a}}" lists a once.
        LinkedHashSet<UiObservableValue<?>> bindings = new LinkedHashSet<>();
        while (matcher.find()) {
            // Paths that resolve to nothing, or to a non-observable value, are skipped without
            // error.
            Object resolved = context.resolve(matcher.group(1).trim());
            if (resolved instanceof UiObservableValue<?> observable) {
                bindings.add(observable);
            }
        }
        return new ArrayList<>(bindings);
    }

    private String extractPureBindingPath(String rawValue) {
        if (rawValue == null) {
            return null;
        }

        Matcher matcher = BINDING_PATTERN.matcher(rawValue);
        if (!matcher.matches()) {
            return null;
        }
        return matcher.group(1).trim();
    }

    private static Object unwrap(Object value) {
        if (value instanceof UiObservableValue<?> binding) {
            return binding.get();
        }
        return value;
    }

    private static int parseInt(String rawValue, String attributeName, String nodeName) {
        try {
            // Surrounding spaces are allowed: " 12 " parses to 12, while "1.5" fails with the
            // cause attached.
            return Integer.parseInt(rawValue.trim());
        } catch (NumberFormatException ex) {
            throw new UiXmlParseException(
                "Invalid value '" + rawValue + "' for attribute '" + attributeName + "' on <" + nodeName + ">. Expected an integer.",
                ex
            );
        }
    }
}
