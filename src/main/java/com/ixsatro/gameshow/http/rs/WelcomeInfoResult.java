package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.WelcomeInfo;

/**
 * Typed response whose payload is one WelcomeInfo; all behavior comes from Result.
 */
public class WelcomeInfoResult extends Result<WelcomeInfo> {

}
