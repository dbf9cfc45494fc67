/*
 * Copies values between a JSON object and the public fields of a subclass that carry JsonProp,
 * using reflection. readJson walks getFields, skips unmarked fields and keys that are absent or
 * JSON null, and converts each value through read. read recurses for nested JsonSerializable
 * fields and for List elements whose class JsonList names. toJSONObject walks the same fields the
 * other way, turning nested objects and list items back into JSON objects. Every nested type needs
 * a public constructor taking a JSONObject, because read creates it through that constructor.
 */
package com.fenvitix.tools.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the public fields marked with JsonProp to and from a JSON object. Keys that are absent leave
 * the field as it is. A List field takes its element class from JsonList: a String, a boxed number
 * or another JsonSerializable.
 */
public class JsonSerializable {

    /**
     * Leaves every field at its default, so a subclass can fill it later through readJson.
     */
    public JsonSerializable() {
    }

    public JsonSerializable(String json) throws JSONException {
        // The text is parsed first, so malformed JSON throws JSONException before any field is
        // set.
        this(new JSONObject(json));
    }

    public JsonSerializable(JSONObject json) throws JSONException {
        // This runs inside the superclass constructor, before the subclass's own field
        // initialisers, so an initialiser on a marked field overwrites what was read here.
        readJson(json);
    }

    /** Sets each marked field whose key the object holds. */
    protected final void readJson(JSONObject json) throws JSONException {
        // getFields returns only public fields, inherited ones included, so an annotated
        // non-public field is never read.
        for (Field field : getClass().getFields()) {
            JsonProp prop = field.getAnnotation(JsonProp.class);
            // A JSON null is treated like an absent key, so the field keeps its current value
            // instead of becoming null.
            if (prop == null || !json.has(prop.value()) || json.isNull(prop.value())) {
                continue;
            }
            try {
                field.set(this, read(field.getType(), field.getAnnotation(JsonList.class), json.get(prop.value())));
            } catch (ReflectiveOperationException e) {
                // Reflection failures, such as a nested type without a JSONObject constructor or a
                // JsonList class that cannot be found, come out as JSONException, so callers catch
                // a single exception type.
                throw new JSONException("cannot set " + field.getName() + ": " + e);
            }
        }
    }

    /** The marked fields that are set, under their keys. */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            for (Field field : getClass().getFields()) {
                JsonProp prop = field.getAnnotation(JsonProp.class);
                // A field without JsonProp gives null here and falls through every branch below,
                // so it is left out.
                Object value = prop == null ? null : field.get(this);
                if (value instanceof JsonSerializable) {
                    json.put(prop.value(), ((JsonSerializable) value).toJSONObject());
                } else if (value instanceof List) {
                    JSONArray array = new JSONArray();
                    for (Object item : (List<?>) value) {
                        // An item that is not a JsonSerializable goes into the array as it is, so
                        // strings and boxed numbers stay plain JSON values.
                        array.put(item instanceof JsonSerializable ? ((JsonSerializable) item).toJSONObject() : item);
                    }
                    json.put(prop.value(), array);
                } else if (value != null) {
                    // A null field adds no key at all, rather than adding a JSON null.
                    json.put(prop.value(), value);
                }
            }
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static Object read(Class<?> type, JsonList list, Object value) throws JSONException, ReflectiveOperationException {
        if (type == int.class || type == Integer.class) {
            // Takes either a JSON number or its text: 7.9 becomes 7 by truncation, and "42" is
            // parsed to 42. Text that is not a number throws NumberFormatException.
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        } else if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        } else if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
        } else if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
        } else if (type == boolean.class || type == Boolean.class) {
            // Any text other than "true", in any letter case, gives false.
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        } else if (type == String.class) {
            return value.toString();
        } else if (JsonSerializable.class.isAssignableFrom(type)) {
            JSONObject object = value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
            // Builds the nested object through its public JSONObject constructor, which runs
            // readJson on it in turn.
            return type.getConstructor(JSONObject.class).newInstance(object);
        } else if (List.class.isAssignableFrom(type) && list != null) {
            JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
            // Class.forName needs the fully qualified name, for example "java.lang.Integer".
            Class<?> element = Class.forName(list.value());
            List<Object> items = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                // Each element is read with the element class. With JsonList("java.lang.Integer"),
                // the array [1, "2"] becomes a list holding 1 and 2.
                items.add(read(element, null, array.get(i)));
            }
            return items;
        }
        // Any other field type, including a List without JsonList, gets the JSON value unchanged.
        // That value must already fit the field, or Field.set throws IllegalArgumentException.
        return value;
    }
}
