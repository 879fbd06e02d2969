/*
 * Result bound to a ResultList of HotCategorys, so the element type stays readable through
 * reflection on the superclass.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.HotCategorys;

public class HotCategoryResult extends Result<ResultList<HotCategorys>> {
    
}
