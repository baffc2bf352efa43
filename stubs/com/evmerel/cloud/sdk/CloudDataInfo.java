package com.evmerel.cloud.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud-backup SDK's data holder (com.evmerel.cloud.sdk.CloudDataInfo): the
 * package it belongs to and named values.
 */
public class CloudDataInfo {
    private String packageName;
    private final Map<String, Object> values = new HashMap<>();

    /** The package the data belongs to. */
    public void a(String packageName) {
        this.packageName = packageName;
    }

    public String a() {
        return packageName;
    }

    public void a(String key, Object value) {
        values.put(key, value);
    }

    /** The value stored under key; null when none. */
    public Object b(String key) {
        return values.get(key);
    }
}
