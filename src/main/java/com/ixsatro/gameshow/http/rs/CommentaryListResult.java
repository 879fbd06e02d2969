/*
 * Result whose payload is a ResultList of Commentray items; it adds no behaviour of its own.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Commentray;

public class CommentaryListResult extends Result<ResultList<Commentray>> {

}
