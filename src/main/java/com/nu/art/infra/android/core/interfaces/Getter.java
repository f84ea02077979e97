/*
 * Single-method supplier that returns a value of the given type from `get`.
 */
package com.nu.art.infra.android.core.interfaces;

public interface Getter<Type> {

	Type get();
}
