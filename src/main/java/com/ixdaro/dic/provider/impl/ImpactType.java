package com.ixdaro.dic.provider.impl;

/** The kind of impact an update action has on the dictionaries of the application */
public enum ImpactType {
}
