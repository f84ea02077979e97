/*
 * Contract for the core access point: the `Application`, lookup of a manager by its class, and a
 * `Gson` instance.
 */
package com.nu.art.infra.android.core.interfaces;

import android.app.Application;

import com.google.gson.Gson;
import com.nu.art.infra.android.core.infraApi.BaseManager;

public interface Infra {

	Application getApplication();

	<Type extends BaseManager> Type getManager(Class<Type> managerClass);

	Gson getGson();
}
