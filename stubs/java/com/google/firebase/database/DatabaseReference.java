// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): DatabaseReference, a path into the in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

@SuppressWarnings("unchecked")
public class DatabaseReference {
    private static final AtomicLong PUSH_COUNTER = new AtomicLong();

    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Segments go in unchecked here, whereas Firebase throws a DatabaseException for a path that
     * holds '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        List<String> segments = new ArrayList<>(Arrays.asList(path));
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return new DatabaseReference(database, segments.toArray(new String[0]));
    }

    /** A new child with a unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        // The key is '-' followed by the time in hex and a counter in hex, which is not the shape
        // of Firebase's 20-character push IDs.
        String key = String.format("-%011x%08x", System.currentTimeMillis(), PUSH_COUNTER.incrementAndGet());
        return child(key);
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        Object converted = convert(value);
        synchronized (database.root) {
            Map<String, Object> node = database.root;
            for (int i = 0; i < path.length - 1; i++) {
                Object next = node.get(path[i]);
                if (!(next instanceof Map)) {
                    next = new HashMap<String, Object>();
                    node.put(path[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (path.length == 0) {
                database.root.clear();
                if (converted instanceof Map) {
                    database.root.putAll((Map<String, Object>) converted);
                }
            } else if (converted == null) {
                node.remove(path[path.length - 1]);
            } else {
                node.put(path[path.length - 1], converted);
            }
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(null, this));
        }
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value;
        synchronized (database.root) {
            Object node = database.root;
            for (String segment : path) {
                node = node instanceof Map ? ((Map<String, Object>) node).get(segment) : null;
            }
            value = copy(node);
        }
        DataSnapshot snapshot = new DataSnapshot(path.length == 0 ? null : path[path.length - 1], value);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    /** Values as the tree keeps them: maps and lists converted deeply, other objects turned into a map of their fields. */
    private static Object convert(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        // Map keys of any type are turned into strings with String.valueOf, where Firebase accepts
        // only maps with String keys.
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object converted = convert(entry.getValue());
                if (converted != null) {
                    map.put(String.valueOf(entry.getKey()), converted);
                }
            }
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(convert(item));
            }
            return list;
        }
        // Every non-static, non-transient field is read, private ones too, while Firebase maps
        // only public getters and public fields; numbers also stay in their own class rather than
        // being read back as Long or Double.
        HashMap<String, Object> fields = new HashMap<>();
        for (Class<?> type = value.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || fields.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object converted = convert(field.get(value));
                    if (converted != null) {
                        fields.put(field.getName(), converted);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot read field " + field, e);
                }
            }
        }
        return fields;
    }

    /** A deep copy, so a snapshot does not change with later writes. */
    private static Object copy(Object node) {
        if (node instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                map.put(entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (node instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) node) {
                list.add(copy(item));
            }
            return list;
        }
        return node;
    }

    @Override
    public String toString() {
        // Only the path is given, while Firebase's toString gives the full database URL.
        return "/" + String.join("/", path);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }
}
