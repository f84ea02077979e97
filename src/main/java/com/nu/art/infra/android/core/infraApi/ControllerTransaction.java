/*
 * Pairs a controller with the transition to apply to it; both fields are fixed at construction.
 */
package com.nu.art.infra.android.core.infraApi;

public class ControllerTransaction
{
	final Controller controller;

	final BaseTransition transition;

	public ControllerTransaction(Controller controller, BaseTransition transition)
	{
		this.controller = controller;
		this.transition = transition;
	}
}
