package com.ixdaro.tech.numalib.internal.platform;

/** The machine the program runs on. */
@FunctionalInterface
public interface IPlatform {

  /** The platform of this JVM. */
  IPlatform CURRENT_PLATFORM = () -> Runtime.getRuntime().availableProcessors();

  /** @return the number of processors available to the JVM */
  int getProcessorCount();
}
