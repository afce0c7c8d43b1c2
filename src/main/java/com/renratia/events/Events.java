package com.renratia.events;

/**
 * Events posted on the default EventBus.
 */
public class Events {

    /**
     * Posted by the container activity when it starts to pause.
     */
    public static class OnPauseEvent {
    }
}
