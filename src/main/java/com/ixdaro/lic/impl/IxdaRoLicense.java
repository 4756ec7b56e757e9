package com.ixdaro.lic.impl;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * A licence, as far as it could be read and verified.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class IxdaRoLicense {

	/**
	 * What is known of the licence: its terms once verified, otherwise why it is not valid.
	 */
	String licenseStatus;
}
