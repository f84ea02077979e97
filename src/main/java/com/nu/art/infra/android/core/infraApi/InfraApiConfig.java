/*
 * Gathers what InfraApi needs before it is created: the application, a Gson instance, the
 * certificate enum and default, and the ordered list of manager types. The order of that list
 * becomes the order in which managers are created and initialised.
 */
package com.nu.art.infra.android.core.infraApi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public final class InfraApiConfig {

	BaseApplication application;

	InfraApi.Certificate defaultCertificate;

	Class<? extends InfraApi.Certificate> certificateType;

	ArrayList<Class<? extends BaseManager>> managerTypes = new ArrayList<>();

	final Gson gson;

	public InfraApiConfig(BaseApplication application, Gson gson) {
		this.application = application;
		this.gson = gson;
	}

	public InfraApiConfig(BaseApplication application) {
		// Without a Gson argument, a GsonBuilder instance with default settings is used.
		this(application, getDefaultGson());
	}

	private static Gson getDefaultGson() {
		return new GsonBuilder().create();
	}

	public final void addManager(Class<? extends BaseManager> manager) {
		managerTypes.add(manager);
	}

	public final void insertManager(Class<? extends BaseManager> manager, int index) {
		managerTypes.add(index, manager);
	}

	/**
	 * Returns the position the type had before removal, or -1 when it was not listed; only the
	 * first occurrence is removed.
	 */
	public final int removeManager(Class<? extends BaseManager> managerType) {
		int index = managerTypes.indexOf(managerType);
		managerTypes.remove(managerType);
		return index;
	}

	public void setDefaultCertificate(InfraApi.Certificate defaultCertificate) {this.defaultCertificate = defaultCertificate;}

	public void setCertificateType(Class<? extends InfraApi.Certificate> certificateType) {this.certificateType = certificateType;}
}
