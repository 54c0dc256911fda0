package com.raltavan.interfaces;

/**
 * Told the callee's answer to an outgoing call: "accept" or "reject", with the push body.
 */
public interface NotificationResponse {
    void response(String accept_reject, String messageBody);
}
