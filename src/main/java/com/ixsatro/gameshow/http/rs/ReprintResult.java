package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.ReprintDetail;

/**
 * Typed response whose payload is one ReprintDetail; all behavior comes from Result.
 */
public class ReprintResult extends Result<ReprintDetail> {

}
