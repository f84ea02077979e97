/*
 * Marker interface that declares no constants or methods of its own.
 */
package com.nu.art.infra.android.interfaces;

public interface CoreIntervals {}
