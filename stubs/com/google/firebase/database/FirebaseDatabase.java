/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database, which no
 * registry here serves) and for its server, which can't be reached: one tree in memory per
 * process, doing the real work. It starts empty, or as the JSON file that the system property
 * firebase.database names. Every listener whose result a write changes is told on the main looper,
 * never inside the call, as the real service answers later too.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final List<Listening> listenings = new ArrayList<>();
    private Object root;
    private long lastPushId;

    private FirebaseDatabase(String file) {
        if (file != null) {
            try {
                root = fromJson(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new DatabaseException("Can't read " + file + ": " + e);
            }
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(System.getProperty("firebase.database"));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** A key that sorts after every key pushed before it. */
    synchronized String pushKey() {
        // Firebase push keys are 20 characters built from the time and random characters; this
        // stub gives "-" followed by a counter held at least at the current time in microseconds,
        // so keys made in the same microsecond still differ.
        lastPushId = Math.max(lastPushId + 1, System.currentTimeMillis() * 1000);
        return "-" + lastPushId;
    }

    synchronized void set(String path, Object value) {
        root = with(root, path, toData(value));
        for (Listening listening : new ArrayList<>(listenings)) {
            tell(listening, false);
        }
    }

    synchronized void transact(String path, final Transaction.Handler handler) {
        // The handler runs once, on the value in memory, and onComplete always reports committed
        // with no error; Firebase may call doTransaction several times, lets it abort, and passes
        // an error when the transaction fails.
        Transaction.Result result = handler.doTransaction(new MutableData(at(root, path)));
        set(path, result.data.getValue());
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, path), at(root, path));
        new Handler(Looper.getMainLooper()).post(() -> handler.onComplete(null, true, snapshot));
    }

    synchronized void listen(Query query, Object listener, boolean children) {
        Listening listening = new Listening(query, listener, children);
        listenings.add(listening);
        tell(listening, true);
    }

    synchronized void forget(Object listener, boolean children) {
        for (Iterator<Listening> it = listenings.iterator(); it.hasNext(); ) {
            Listening listening = it.next();
            if (listening.listener == listener && listening.children == children) {
                it.remove();
            }
        }
    }

    /** Posts what changed in the listener's result since it was last told. */
    private void tell(final Listening listening, boolean first) {
        final DatabaseReference ref = listening.query.getRef();
        Object before = listening.seen;
        final Object now = listening.query.select(root);
        listening.seen = now;
        if (!listening.children) {
            if (first || !Objects.equals(before, now)) {
                post(listening, () -> ((ValueEventListener) listening.listener).onDataChange(new DataSnapshot(ref, now)));
            }
            return;
        }
        final ChildEventListener listener = (ChildEventListener) listening.listener;
        Map<String, Object> old = childrenOf(before);
        Map<String, Object> next = childrenOf(now);
        // The keys in the order the listener holds them, kept in step with each event posted.
        List<String> held = new ArrayList<>(old.keySet());
        for (Map.Entry<String, Object> child : old.entrySet()) {
            if (!next.containsKey(child.getKey())) {
                held.remove(child.getKey());
                final DataSnapshot gone = new DataSnapshot(ref.child(child.getKey()), child.getValue());
                post(listening, () -> listener.onChildRemoved(gone));
            }
        }
        String previous = null;
        int index = 0;
        for (Map.Entry<String, Object> child : next.entrySet()) {
            final String key = child.getKey();
            final String previousKey = previous;
            final DataSnapshot snapshot = new DataSnapshot(ref.child(key), child.getValue());
            if (!held.contains(key)) {
                held.add(index, key);
                post(listening, () -> listener.onChildAdded(snapshot, previousKey));
            } else {
                if (!held.get(index).equals(key)) {
                    held.remove(key);
                    held.add(index, key);
                    post(listening, () -> listener.onChildMoved(snapshot, previousKey));
                }
                if (!Objects.equals(old.get(key), child.getValue())) {
                    post(listening, () -> listener.onChildChanged(snapshot, previousKey));
                }
            }
            previous = key;
            index++;
        }
    }

    private void post(final Listening listening, final Runnable call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (FirebaseDatabase.this) {
                if (!listenings.contains(listening)) {
                    return;
                }
            }
            call.run();
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> childrenOf(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<String, Object>();
    }

    static Object at(Object node, String path) {
        if (!path.isEmpty()) {
            for (String key : path.split("/")) {
                node = childrenOf(node).get(key);
            }
        }
        return node;
    }

    /** A copy of node with value at path; a node left empty goes too. */
    static Object with(Object node, String path, Object value) {
        return with(node, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
    }

    private static Object with(Object node, String[] keys, int depth, Object value) {
        if (depth == keys.length) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>(childrenOf(node));
        put(copy, keys[depth], with(copy.get(keys[depth]), keys, depth + 1, value));
        return copy.isEmpty() ? null : copy;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    /** Strings and booleans as they are, numbers as Long or Double, anything else as a map of its fields. */
    static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(map, String.valueOf(entry.getKey()), toData(entry.getValue()));
            }
        } else {
            for (Field field : fields(value.getClass())) {
                try {
                    put(map, field.getName(), toData(field.get(value)));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException(e.toString());
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** The instance fields of type and its superclasses, made accessible. */
    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object fromJson(Object json) {
        if (json == JSONObject.NULL) {
            return null;
        }
        if (!(json instanceof JSONObject)) {
            return toData(json);
        }
        Map<String, Object> map = new TreeMap<>();
        for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
            String key = keys.next();
            put(map, key, fromJson(((JSONObject) json).opt(key)));
        }
        return map.isEmpty() ? null : map;
    }

    private static final class Listening {
        final Query query;
        final Object listener;
        final boolean children;
        Object seen;

        Listening(Query query, Object listener, boolean children) {
            this.query = query;
            this.listener = listener;
            this.children = children;
        }
    }
}
