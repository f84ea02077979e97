/*
 * Produces a value on demand, without taking any input.
 */
package com.nu.art.infra.android.interfaces;

public interface Resolver<Type> {

	Type resolve();
}
