/*
 * Reports one event through the API service's quiet logging call. When started with execute, it
 * runs on a pooled thread.
 */
package io.midemex.idea.plugin.common.schedule;

import io.midemex.idea.plugin.model.api.Event;
import io.midemex.idea.plugin.service.ApiService;

public class LogEventTask extends PooledTask {

    private Event event;

    public LogEventTask(Event event) {
        this.event = event;
    }

    @Override
    public void run() {
        ApiService.get().logEventQuietly(event);
    }
}
