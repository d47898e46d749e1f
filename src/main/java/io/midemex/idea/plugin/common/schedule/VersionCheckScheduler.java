/*
 * Polls the server for the latest plugin version on a fixed schedule in minutes, stores the result
 * on the Midemex instance and posts PluginVersionCheckedEvent. Ticks are skipped while no project
 * is open.
 */
package io.midemex.idea.plugin.common.schedule;

import com.google.common.util.concurrent.AbstractScheduledService;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.ProjectManager;

import io.midemex.idea.plugin.PluginUtil;
import io.midemex.idea.plugin.Midemex;
import io.midemex.idea.plugin.event.application.PluginVersionCheckedEvent;
import io.midemex.idea.plugin.model.api.Version;
import io.midemex.idea.plugin.service.ApiService;

import java.util.concurrent.TimeUnit;

/**
 * Service that checks version of plugin on server
 */
public class VersionCheckScheduler extends AbstractScheduledService {
	private static final Logger LOG = Logger.getInstance(VersionCheckScheduler.class);

	/**
	 * The interval in minutes, read from the "newplugin.polling.interval" property with 30 passed
	 * as the second argument.
	 */
	private int period = PluginUtil.getIntProperty("newplugin.polling.interval", 30);

	@Override
	protected Scheduler scheduler() {
		return Scheduler.newFixedRateSchedule(0, period, TimeUnit.MINUTES);
	}

	@Override
	protected void runOneIteration() throws Exception {
		if (!canRun()) {
			return;
		}
		checkPluginVersion();
	}

	private void checkPluginVersion() {
		// Errors are logged and swallowed, because an exception escaping runOneIteration would
		// stop a Guava scheduled service from running again.
		try {
			Version newVersion = ApiService.get().getVersion();
			Midemex.getInstance().setPluginNewVersion(newVersion);
			Midemex.postEvent(new PluginVersionCheckedEvent());
		} catch (Exception e) {
			LOG.warn("Cannot get version:", e);
		}
	}


	private boolean canRun() {
		if (ProjectManager.getInstance().getOpenProjects().length == 0)
			return false;
		return true;
	}

}
