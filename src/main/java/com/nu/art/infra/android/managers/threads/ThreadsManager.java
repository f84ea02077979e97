package com.nu.art.infra.android.managers.threads;

import android.os.Handler;
import android.os.HandlerThread;

import com.nu.art.infra.android.core.infraApi.BaseManager;

import java.util.HashMap;

/**
 * One HandlerThread per name, started on first use. getDefaultHandler returns the same Handler for
 * a name, getNewHandler a new Handler on that name's thread.
 */
public class ThreadsManager
	extends BaseManager {

	private final HashMap<String, HandlerThread> threads = new HashMap<>();

	private final HashMap<String, Handler> handlers = new HashMap<>();

	@Override
	protected void init() {}

	public synchronized Handler getDefaultHandler(String threadName) {
		Handler handler = handlers.get(threadName);
		if (handler == null)
			handlers.put(threadName, handler = getNewHandler(threadName));

		return handler;
	}

	public synchronized Handler getNewHandler(String threadName) {
		HandlerThread thread = threads.get(threadName);
		if (thread == null) {
			threads.put(threadName, thread = new HandlerThread(threadName));
			thread.start();
		}

		return new Handler(thread.getLooper());
	}
}
