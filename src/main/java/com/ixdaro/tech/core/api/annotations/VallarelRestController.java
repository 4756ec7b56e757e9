package com.ixdaro.tech.core.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import lombok.NonNull;

/**
 * The VallarelRestController annotation that provides the REST endpoint association with their corresponding namespace and version.
 *
 */
@Retention(RetentionPolicy.RUNTIME) // Make this annotation accessible at runtime via reflection.
public @interface VallarelRestController {

    /**
     * @return The namespace associated to the api
     */
    @NonNull
    String namespace();

    /**
     * @return The version of the api
     */
    @NonNull
    String version();

}
