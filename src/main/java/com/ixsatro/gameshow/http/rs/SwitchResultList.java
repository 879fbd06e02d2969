package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.ModuleSwitch;

import java.util.List;

/**
 * Typed response whose result_data is a bare JSON array of ModuleSwitch.
 */
public class SwitchResultList extends Result<List<ModuleSwitch>> {

}
