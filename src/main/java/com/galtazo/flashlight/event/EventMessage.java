/*
 * Carries one int through EventBus; GaltazoMainActivity shows the torch on only when it is 1.
 */
package com.galtazo.flashlight.event;

/**
 * Posted on the default EventBus when the torch is switched from the notification: 1 on, 0 off.
 */
public class EventMessage {
    private int message;

    public EventMessage(int message) {
        this.message = message;
    }

    public int getMessage() {
        return message;
    }
}
