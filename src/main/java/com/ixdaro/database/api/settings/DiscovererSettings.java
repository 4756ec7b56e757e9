package com.ixdaro.database.api.settings;

import lombok.Value;

/** Settings of the discovery of external tables; no option changes them yet. */
@Value
public class DiscovererSettings {}
