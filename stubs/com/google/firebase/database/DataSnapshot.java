/*
 * Stand-in for DataSnapshot of the Firebase Realtime Database: see FirebaseDatabase. It holds the
 * value a location or query had when it was taken.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** The children in the order of the query that took this snapshot. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) child.getKey()), child.getValue()));
            }
        }
        return children;
    }

    /** A String, Long, Double, Boolean or Map of them; null where nothing is stored. */
    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    /** A leaf as the type asks; a map as a new instance whose fields are set from its children. */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        }
        if (!(value instanceof Map) || type.isInstance(value)) {
            return value;
        }
        try {
            Object bean = type.getDeclaredConstructor().newInstance();
            for (Field field : FirebaseDatabase.fields(type)) {
                Object child = ((Map<?, ?>) value).get(field.getName());
                if (child != null) {
                    field.set(bean, convert(child, field.getType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't make " + type.getName() + ": " + e);
        }
    }
}
