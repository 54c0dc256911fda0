package com.raltavan.interfaces;

/**
 * Told when the other side ends or misses a call (push "call_cut_request" or "not_available").
 */
public interface Notification_cut_call {
    void is_call_Cut();
}
