package fr.selranor.api.utils;

import fr.renvovex.core.logs.Log;
import fr.selranor.api.model.HandshakeMessage;
import fr.selranor.api.model.QtStructure;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the JSON values returned by the server into the Java objects of the generated API.
 */
public final class ObjectLoader {

    private ObjectLoader() {
    }

    /**
     * @param source   a JSON array or object
     * @param function the function the JSON answers, for the log
     * @return the first element of an array (an empty string for an empty array), the source
     * itself otherwise
     */
    public static String extractFirstElement(String source, String function) {
        String trimmed = source.trim();
        if (!trimmed.startsWith("[")) {
            return trimmed;
        }
        List<String> elements = split(trimmed);
        if (elements.isEmpty()) {
            Log.warn(" NO ELEMENT RETURNED FOR [" + function + "] ");
            return "";
        }
        return elements.get(0);
    }

    /**
     * @param raw      the JSON text of the value (a string without its quotes)
     * @param type     the Java type wanted
     * @param generic  the generic type, which gives the element type of a list
     * @param template a value of that type: an enum constant tells the enum, an element the list's
     * @return the value, or null for a JSON null
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object load(String raw, Class<?> type, Type generic, Object template) {
        String value = raw.trim();
        if (value.equals("null")) {
            return null;
        }
        if (type == String.class) {
            return raw;
        } else if (type == Integer.class || type == int.class) {
            return Integer.parseInt(value);
        } else if (type == Long.class || type == long.class) {
            return Long.parseLong(value);
        } else if (type == Double.class || type == double.class) {
            return Double.parseDouble(value);
        } else if (type == Float.class || type == float.class) {
            return Float.parseFloat(value);
        } else if (type == Boolean.class || type == boolean.class) {
            return Boolean.parseBoolean(value);
        } else if (type == BigDecimal.class) {
            return new BigDecimal(value);
        } else if (type.isEnum()) {
            return loadEnum(value, (Class<? extends Enum>) type);
        } else if (QtStructure.class.isAssignableFrom(type)) {
            try {
                return ((QtStructure) type.getDeclaredConstructor().newInstance()).fill(value);
            } catch (ReflectiveOperationException e) {
                Log.error(" STRUCTURE WITHOUT PUBLIC NO-ARGUMENT CONSTRUCTOR : " + type.getName(), e);
                return null;
            }
        } else if (List.class.isAssignableFrom(type)) {
            Class<?> elementType = String.class;
            if (generic instanceof ParameterizedType && ((ParameterizedType) generic).getActualTypeArguments()[0] instanceof Class) {
                elementType = (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0];
            }
            return loadList(value, elementType);
        }
        return raw;
    }

    /**
     * @param raw      a JSON array
     * @param template an element of the list (or its class), which gives the elements' type
     */
    public static ArrayList<Object> loadList(String raw, Object template) {
        Class<?> elementType = template == null ? String.class : template instanceof Class ? (Class<?>) template : template.getClass();
        ArrayList<Object> list = new ArrayList<>();
        for (String element : split(raw.trim())) {
            if (elementType == String.class && element.startsWith("\"")) {
                element = element.substring(1, element.length() - 1);
            }
            list.add(load(element, elementType, elementType, template));
        }
        return list;
    }

    /**
     * An enum constant is found by its server code (getValue), else by its name.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object loadEnum(String value, Class<? extends Enum> type) {
        String name = value.replace("\"", "");
        for (Enum constant : type.getEnumConstants()) {
            try {
                Method getValue = type.getMethod("getValue");
                if (String.valueOf(getValue.invoke(constant)).equals(name)) {
                    return constant;
                }
            } catch (ReflectiveOperationException ignored) {
                // an enum without code is found by name
            }
        }
        return Enum.valueOf(type, name);
    }

    /**
     * Splits a JSON array into the text of its elements, ignoring the commas inside objects,
     * arrays and strings.
     */
    private static List<String> split(String array) {
        List<String> elements = new ArrayList<>();
        if (!array.startsWith("[")) {
            return elements;
        }
        String inner = HandshakeMessage.cleanExtracted(array);
        inner = inner.substring(1, inner.length() - 1);
        int depth = 0;
        boolean inString = false;
        int start = 0;
        boolean escaped = false;
        for (int i = 0; i < inner.length(); i++) {
            char c = inner.charAt(i);
            if (escaped) {
                escaped = false;
            } else if (inString && c == '\\') {
                escaped = true;
            } else if (c == '"') {
                inString = !inString;
            } else if (!inString && (c == '{' || c == '[')) {
                depth++;
            } else if (!inString && (c == '}' || c == ']')) {
                depth--;
            } else if (!inString && depth == 0 && c == ',') {
                elements.add(inner.substring(start, i).trim());
                start = i + 1;
            }
        }
        if (!inner.substring(start).trim().isEmpty()) {
            elements.add(inner.substring(start).trim());
        }
        return elements;
    }
}
