// Stand-in for Answers' content view event: name b(), type c(), id a(id) and attributes a(key, value).
package com.crashlytics.android.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class m {
    private String name;
    private String type;
    private String id;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public m b(String name) {
        this.name = name;
        return this;
    }

    public m c(String type) {
        this.type = type;
        return this;
    }

    public m a(String id) {
        this.id = id;
        return this;
    }

    public m a(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "content view " + name + " (" + type + ", " + id + ") " + attributes;
    }
}
