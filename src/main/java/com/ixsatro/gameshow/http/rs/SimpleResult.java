package com.ixsatro.gameshow.http.rs;

/**
 * Response that is only checked for its code; any result_data, including null, is accepted.
 */
public class SimpleResult extends Result<Object> {

}
