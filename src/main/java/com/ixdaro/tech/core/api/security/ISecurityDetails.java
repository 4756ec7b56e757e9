package com.ixdaro.tech.core.api.security;

/** A snapshot of the current user's details. */
public interface ISecurityDetails {

  /** @return the name of the user */
  String getUserName();
}
