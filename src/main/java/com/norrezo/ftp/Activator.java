/*
 * Keeps the running bundle instance in a static field while the OSGi host has it started, so other
 * code can reach it and its Bundle through getDefault(); stop clears both again.
 */
package com.norrezo.ftp;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * 插件激活器，由OSGi宿主按MANIFEST.MF中的Bundle-Activator启动；未启动时getDefault()为null
 */
public class Activator implements BundleActivator {

	private static Activator plugin;

	private Bundle bundle;

	public void start(BundleContext context) throws Exception {
		bundle = context.getBundle();
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		bundle = null;
	}

	public static Activator getDefault() {
		return plugin;
	}

	public Bundle getBundle() {
		return bundle;
	}
}
