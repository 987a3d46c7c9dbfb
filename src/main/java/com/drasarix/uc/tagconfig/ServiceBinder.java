/*
 * TagServiceConnection casts the received binder to this type to reach the TagConfigService
 * instance directly, which works only for a client in the same process.
 */
package com.drasarix.uc.tagconfig;

import android.os.Binder;

public class ServiceBinder extends Binder {

	final TagConfigService service;

	public ServiceBinder(TagConfigService service) {
		this.service = service;
	}

	TagConfigService getService() {
		return service;
	}
}
