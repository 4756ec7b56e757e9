package com.ixdaro.tech.core.api.security;

/** Gives the security details of the current user. */
public interface ISecurityFacade {

  /** @return a snapshot of the current user's details */
  ISecurityDetails snapshotSecurityDetails();
}
