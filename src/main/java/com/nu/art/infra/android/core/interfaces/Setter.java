/*
 * Single-method consumer that accepts a value of the given type through `set`.
 */
package com.nu.art.infra.android.core.interfaces;

public interface Setter<Type> {

	void set(Type value);
}
