package com.raltavan.AppUtils;

import android.support.v4.app.Fragment;

import com.opentok.android.Session;
import com.raltavan.interfaces.Listener_UpdateOpenTalkMsg;
import com.raltavan.interfaces.Notification_cut_call;

/**
 * State shared between screens, services and the call screens, kept in static fields.
 */
public class AppController {

    /** The screen MainActivity shows now; its onBackPressed decides by its class. */
    public static Fragment fragment;

    /** The OpenTok session of the running video call; a cut push disconnects it. */
    public static Session mSession;

    /** The OpenTok session of the open chat. */
    public static Session mSession_chat;

    /** The incoming-call screen that a cut push closes. */
    public static Notification_cut_call notification_cut_call;

    /** The open chat's signal sender. */
    public static Listener_UpdateOpenTalkMsg listener_updateOpenTalkMsg;

    /** While true, an outgoing call that is not answered in time is hung up. */
    public static boolean endCalling = true;

    /** When true, VideoCalling opens VideoChat straight away. */
    public static boolean startVideoCall = false;

    // Labels of the connections spinner, also the adapter's mode keys (compared ignoring case).
    public static final String Accepted_Requests = "Accepted Requests";
    public static final String Rejected_Requests = "Rejected Requests";
    public static final String Pending_Requests = "Pending Requests";
    public static final String Sent_Requests = "Sent Requests";
}
