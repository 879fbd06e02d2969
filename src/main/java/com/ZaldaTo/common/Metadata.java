package com.ZaldaTo.common;

/**
 * One key/value pair set while recording. Sent with the upload preflight as JSON
 * {"key":...,"value":...}.
 */
public class Metadata {

    private String key;
    private Object value;

    public Metadata(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Metadata [key=" + key + ", value=" + value + "]";
    }
}
