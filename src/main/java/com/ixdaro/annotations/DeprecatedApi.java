package com.ixdaro.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a deprecated element of the API, with the version that removes it and why. */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface DeprecatedApi {

	/** The version in which the element is removed. */
	String forRemoval();

	/** Why the element is deprecated and what to use instead. */
	String rationale() default "";
}
