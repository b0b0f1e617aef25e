package com.evdarex.datacenter.event;

/**
 * A message that arrived on an MQTT topic (the topic without a trailing "/").
 */
public class MQTTEvent {
    private final String topic;
    private final String message;

    public MQTTEvent(String topic, String message) {
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public String getMessage() {
        return message;
    }
}
