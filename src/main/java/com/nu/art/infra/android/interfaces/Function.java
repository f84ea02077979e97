/*
 * Converts one input value into one output value per call.
 */
package com.nu.art.infra.android.interfaces;

public interface Function<Input, Output> {

	Output map(Input input);
}
