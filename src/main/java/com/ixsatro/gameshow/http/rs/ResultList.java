package com.ixsatro.gameshow.http.rs;

import java.util.ArrayList;

/**
 * A page of items plus the full count on the server: {"result":[...], "total_count": N}.
 */
public class ResultList<T> {
    private ArrayList<T> result;
    private int total_count;

    public ArrayList<T> getResult() {
        return result;
    }

    public int getTotal_count() {
        return total_count;
    }
}
