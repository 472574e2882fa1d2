// Part of a small stand-in for Firebase Realtime Database (com.google.firebase.database), which no
// package registry here serves: only the members the app uses, written from the app's callers.
package com.google.firebase.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Turns the JSON values of the tree into the app's classes. */
final class Values {

    private Values() {
    }

    /** Children by key: whole-number keys first, in number order, then the others in text order. */
    static List<Map.Entry<String, JsonElement>> children(JsonObject object) {
        List<Map.Entry<String, JsonElement>> children = new ArrayList<>(object.entrySet());
        children.sort((a, b) -> {
            boolean aNumber = a.getKey().matches("-?\\d{1,9}"), bNumber = b.getKey().matches("-?\\d{1,9}");
            if (aNumber && bNumber) return Integer.compare(Integer.parseInt(a.getKey()), Integer.parseInt(b.getKey()));
            if (aNumber != bNumber) return aNumber ? -1 : 1;
            return a.getKey().compareTo(b.getKey());
        });
        return children;
    }

    static Object convert(JsonElement value, Type type) {
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (value == null || value.isJsonNull()) return defaultOf(raw);
        if (value.isJsonPrimitive()) return primitive(value.getAsJsonPrimitive(), raw);
        if (Map.class.isAssignableFrom(raw)) {
            Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
            Map<String, Object> map = new LinkedHashMap<>();
            if (value.isJsonArray()) {
                JsonArray array = value.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) map.put(String.valueOf(i), convert(array.get(i), valueType));
            } else {
                for (Map.Entry<String, JsonElement> child : children(value.getAsJsonObject())) {
                    map.put(child.getKey(), convert(child.getValue(), valueType));
                }
            }
            return map;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Type itemType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            if (value.isJsonArray()) {
                for (JsonElement item : value.getAsJsonArray()) list.add(convert(item, itemType));
            } else {
                for (Map.Entry<String, JsonElement> child : children(value.getAsJsonObject())) list.add(convert(child.getValue(), itemType));
            }
            return list;
        }
        if (!value.isJsonObject()) throw new IllegalArgumentException("Can't convert " + value + " to " + raw.getName());
        return bean(value.getAsJsonObject(), raw);
    }

    private static Object bean(JsonObject object, Class<?> type) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " needs a constructor without arguments", e);
        }
        for (Map.Entry<String, JsonElement> child : object.entrySet()) {
            String key = child.getKey();
            try {
                Method setter = setter(type, key);
                if (setter != null) {
                    setter.invoke(bean, convert(child.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                // Keys that match neither a setter nor a field are skipped silently whatever
                // annotations the class carries, so IgnoreExtraProperties changes nothing in this
                // stub. Firebase logs a warning for such keys on classes without that annotation.
                Field field = field(type, key);
                if (field != null) field.set(bean, convert(child.getValue(), field.getGenericType()));
                // other keys are skipped
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Can't set " + key + " of " + type.getName(), e);
            }
        }
        return bean;
    }

    private static Method setter(Class<?> type, String key) {
        String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1 && !Modifier.isStatic(method.getModifiers())) {
                PropertyName property = method.getAnnotation(PropertyName.class);
                if (property == null || property.value().equals(key)) return method;
            }
        }
        return null;
    }

    private static Field field(Class<?> type, String key) {
        Field byName = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) continue;
                PropertyName property = field.getAnnotation(PropertyName.class);
                if (property != null ? property.value().equals(key) : field.getName().equals(key) && byName == null) {
                    field.setAccessible(true);
                    if (property != null) return field;
                    byName = field;
                }
            }
        }
        return byName;
    }

    private static Object primitive(JsonPrimitive value, Class<?> type) {
        // getAsString turns a number or boolean into its text here. Firebase fails with a
        // conversion error when a String is asked for a value that is not a string.
        if (type == String.class) return value.getAsString();
        if (type == int.class || type == Integer.class) return value.getAsInt();
        if (type == long.class || type == Long.class) return value.getAsLong();
        if (type == double.class || type == Double.class) return value.getAsDouble();
        if (type == float.class || type == Float.class) return value.getAsFloat();
        if (type == boolean.class || type == Boolean.class) return value.getAsBoolean();
        if (type.isEnum()) {
            for (Field constant : type.getFields()) {
                if (!constant.isEnumConstant()) continue;
                PropertyName property = constant.getAnnotation(PropertyName.class);
                if (value.getAsString().equals(property != null ? property.value() : constant.getName())) {
                    try {
                        return constant.get(null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            throw new IllegalArgumentException("No " + type.getName() + " named " + value.getAsString());
        }
        throw new IllegalArgumentException("Can't convert " + value + " to " + type.getName());
    }

    private static Object defaultOf(Class<?> type) {
        if (!type.isPrimitive()) return null;
        if (type == boolean.class) return false;
        if (type == long.class) return 0L;
        if (type == double.class) return 0d;
        if (type == float.class) return 0f;
        return 0;
    }
}
