package com.ixdaro.database.internal.view;

/** A view whose changes are streamed to listeners. */
public interface IStreamedView {}
