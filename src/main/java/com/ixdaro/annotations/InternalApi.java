package com.ixdaro.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks an element that is internal to IxdaRo: it may change without notice. */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface InternalApi {

	/** The version that made the element internal. */
	String since() default "";
}
