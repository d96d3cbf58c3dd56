/*
 * Holds a string key with an untyped value. Each getter casts the value, so reading it as the
 * wrong type throws ClassCastException.
 */
package sedi.android.net;

/**
 * Объект пары ключ:значение для параметров
 */
public class KeyValuePair {
    private Object value;
    private String key;

    public KeyValuePair(String key, Object value) {
        this.value = value;
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public byte[] getBytesValue() {
        return (byte[]) this.value;
    }

    public String getStringValue() {
        return (String) this.value;
    }
}
