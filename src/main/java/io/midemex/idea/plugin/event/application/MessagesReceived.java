/*
 * Groups a Message.Type, an id string and a list of messages into one object, each set once by the
 * constructor.
 */
package io.midemex.idea.plugin.event.application;

import io.midemex.idea.plugin.model.api.Message;

import java.util.List;

public class MessagesReceived {
    private Message.Type type;
    private String id;
    private List<Message> messages;

    public MessagesReceived(Message.Type type, String id, List<Message> messages) {
        this.type = type;
        this.id = id;
        // The list is stored by reference and not copied, so later changes the caller makes to it
        // show through getMessages.
        this.messages = messages;
    }

    public String getId() {
        return id;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public Message.Type getType() {
        return type;
    }
}
