/*
 * Carries one Message passed to the constructor and returns that same reference from getMessage,
 * with no copy made.
 */
package io.midemex.idea.plugin.event.application;

import io.midemex.idea.plugin.model.api.Message;

public class MessageUpdated {
    private Message message;

    public MessageUpdated(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
