/*
 * Gson target for the server's JSON envelope. Field names match the JSON keys exactly, so renaming
 * a field stops that key from being parsed.
 */
package com.ZaldaTo.common.utils;

/**
 * The SDK server's JSON envelope: {"result_code":1,"result_data":...,"result_mag":""}.
 */
public class Result<T> {

    private int result_code;
    private T result_data;
    private String result_mag;

    /**
     * Only code 1 is success.
     */
    public boolean isSuccess() {
        // A missing result_code parses to 0 and so counts as failure, as does every code other
        // than 1.
        return result_code == 1;
    }

    public int getResult_code() {
        return result_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public T getResult_data() {
        return result_data;
    }

    public void setResult_data(T result_data) {
        this.result_data = result_data;
    }

    public String getResult_mag() {
        return result_mag;
    }

    public void setResult_mag(String result_mag) {
        this.result_mag = result_mag;
    }

    @Override
    public String toString() {
        return "Result [result_code=" + result_code + ", result_data=" + result_data + ", result_mag=" + result_mag + "]";
    }
}
