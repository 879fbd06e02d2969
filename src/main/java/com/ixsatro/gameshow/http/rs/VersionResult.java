package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.VersionInfo;

/**
 * Typed response whose payload is one VersionInfo; all behavior comes from Result.
 */
public class VersionResult extends Result<VersionInfo> {

}
