// Part of a small stand-in for Firebase Realtime Database (com.google.firebase.database), which no
// package registry here serves: only the members the app uses, written from the app's callers.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The value at a location at one moment (a JSON tree). */
public class DataSnapshot {

    private final String mKey;
    private final JsonElement mValue;

    DataSnapshot(String key, JsonElement value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public boolean exists() {
        return mValue != null && !mValue.isJsonNull();
    }

    /** The children, ordered by key as the database orders them. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> child : Values.children((JsonObject) mValue)) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    /** The value as an object of the class: keys go to setters, then to fields (by PropertyName or name). */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Values.convert(mValue, valueType);
    }
}
