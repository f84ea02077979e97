/*
 * Marker annotation with no members, using the default class retention.
 */
package com.nu.art.infra.android.core.interfaces;

public @interface Reflectable {}
