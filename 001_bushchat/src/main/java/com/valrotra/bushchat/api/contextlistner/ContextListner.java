/*
 * Hooks servlet context startup and shutdown: ThreadProcessor.readVariable runs once when the web
 * application starts, and ThreadProcessor.clearVar runs when it stops.
 */
package com.valrotra.bushchat.api.contextlistner;

import com.valrotra.bushchat.api.utils.ThreadProcessor;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ContextListner implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		ThreadProcessor.readVariable();
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		ThreadProcessor.clearVar();
	}

}
