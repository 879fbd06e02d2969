/*
 * Result typed to a ResultList of Info, adding getList to reach the inner list directly.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Info;

import java.util.ArrayList;

public class InfoResultList extends Result<ResultList<Info>> {

    /**
     * Null unless isSuccess holds and a payload is present.
     */
    public ArrayList<Info> getList() {
        if (isSuccess()) {
            ResultList<Info> data = getResult_data();
            ArrayList<Info> list = null;
            if (data != null) {
                list = data.getResult();
            }
            return list;
        }
        return null;
    }
}
