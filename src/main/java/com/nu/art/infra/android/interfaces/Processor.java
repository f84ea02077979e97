/*
 * Callback applied to one item at a time, returning nothing.
 */
package com.nu.art.infra.android.interfaces;

public interface Processor<Type> {

	void process(Type item);
}
