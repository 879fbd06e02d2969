/*
 * Result typed to a ResultList of IndexAd; all handling is inherited from Result.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.IndexAd;

public class IndexAdResult extends Result<ResultList<IndexAd>> {
    
}
