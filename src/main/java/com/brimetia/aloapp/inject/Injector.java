/*
 * Holds one process-wide ObjectGraph. init creates the graph from the given modules, or extends it
 * with plus on later calls, and then runs static injection. inject and resolve need init to have
 * run first.
 */
package com.brimetia.aloapp.inject;

import android.util.Log;

import dagger.ObjectGraph;

public final class Injector {
	private static final String TAG = "Injector";

	protected Injector() {
	}

	public static ObjectGraph objectGraph;

	public static void init(Object modules) {
		Log.d(TAG, "初始化依赖注入");
		if (objectGraph == null) {
			objectGraph = ObjectGraph.create(modules);
		} else {
			objectGraph = objectGraph.plus(modules);
		}

		objectGraph.injectStatics();
	}

	public static final void inject(Object target) {
		objectGraph.inject(target);
	}

	public static <T> T resolve(Class<T> clazz) {
		return objectGraph.get(clazz);
	}
}
