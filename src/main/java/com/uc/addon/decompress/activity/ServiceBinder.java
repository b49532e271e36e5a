/*
 * Holds a DecompressService so that a client in the same process can cast the binder and call
 * getService.
 */
package com.uc.addon.decompress.activity;

import android.os.Binder;

/**
 * 解压service中使用的{@link Binder}实现
 */
public final class ServiceBinder extends Binder {
	final DecompressService service;
	
	public ServiceBinder(DecompressService service) {
		this.service = service;
	}

	public final DecompressService getService() {
		return service;
	}
}
