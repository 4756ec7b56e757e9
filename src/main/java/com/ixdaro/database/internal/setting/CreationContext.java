package com.ixdaro.database.internal.setting;

/** Context in which an external database is created. */
public final class CreationContext {}
