/*
 * Holds a key fixed at construction and a value that setValue replaces and returns; equals and
 * hashCode are inherited from Object, so entries compare by identity.
 */
package com.lanvonix.utils;

import java.util.Map;

/**
 * A plain key/value pair.
 */
public class ImplementedMapEntry<K, V> implements Map.Entry<K, V> {

    private final K key;
    private V value;

    public ImplementedMapEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public K getKey() {
        return key;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public V setValue(V value) {
        V oldValue = this.value;
        this.value = value;
        return oldValue;
    }
}
