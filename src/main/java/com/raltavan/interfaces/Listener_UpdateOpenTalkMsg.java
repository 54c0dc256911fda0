package com.raltavan.interfaces;

/**
 * Asks the open chat to send a signal of the given type carrying the message JSON.
 */
public interface Listener_UpdateOpenTalkMsg {
    void getTriger(String type, String jsonObject, Boolean isBoolean);
}
