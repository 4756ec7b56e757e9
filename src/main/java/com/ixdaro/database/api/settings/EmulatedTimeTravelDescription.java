package com.ixdaro.database.api.settings;

import lombok.Value;

/** Description of the time travel emulated over an external database; no option sets one yet. */
@Value
public class EmulatedTimeTravelDescription {}
