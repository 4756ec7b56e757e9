/**
 * Marks the bitmap package as internal API through this package annotation.
 */
@InternalApi(since = "6.0.8")
package com.selsaren.bitmap;

import com.ixdaro.annotations.InternalApi;
