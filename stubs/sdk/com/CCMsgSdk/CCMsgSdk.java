package com.CCMsgSdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Small working replacement for the live service's message SDK, which no registry serves. The live
 * server behind it is not rebuilt: receive takes a message for an event as the server would send
 * it, and only the messages of events opened with control wait for fetchMessage.
 */
public class CCMsgSdk {
    private static final CCMsgSdk s_instance = new CCMsgSdk();

    private final Set<String> m_openEvents = new HashSet<>();
    private final List<String> m_messages = new ArrayList<>();

    public static CCMsgSdk shareInstance() {
        return s_instance;
    }

    /**
     * Opens (non-zero) or closes delivery of the event's messages; -1 for an empty name, else 0.
     */
    public synchronized int control(String xmlEventName, int bSetOpen) {
        if (TextUtils.isEmpty(xmlEventName)) {
            return -1;
        }
        if (bSetOpen != 0) {
            m_openEvents.add(xmlEventName);
        } else {
            m_openEvents.remove(xmlEventName);
        }
        return 0;
    }

    /**
     * The messages received since the last fetch, oldest first; they are handed over once.
     */
    public synchronized List<String> fetchMessage() {
        List<String> messages = new ArrayList<>(m_messages);
        m_messages.clear();
        return messages;
    }

    /**
     * A message from the live server for the event; kept only while the event is open.
     */
    public synchronized void receive(String xmlEventName, String message) {
        if (m_openEvents.contains(xmlEventName)) {
            m_messages.add(message);
        }
    }
}
