package io.vallarel.runtime.internal;

/**
 * The owner of the runtime's data, handed to the databases that the plugins create.
 */
public class DataManager {
}
