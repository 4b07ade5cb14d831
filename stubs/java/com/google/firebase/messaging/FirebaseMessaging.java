package com.google.firebase.messaging;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Firebase's FirebaseMessaging: subscribing to a topic records it with the instance
 * id (so deleteInstanceId drops it too); tests read them with getSubscribedTopics().
 */
public class FirebaseMessaging {
    private static final String TOPICS = "topics";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        Set<String> topics = getSubscribedTopics();
        topics.add(topic);
        FirebaseInstanceId.prefs().edit().putStringSet(TOPICS, topics).commit();
    }

    /**
     * Stand-in only: the topics subscribed to since the instance id was made.
     */
    public synchronized Set<String> getSubscribedTopics() {
        return new HashSet<>(FirebaseInstanceId.prefs().getStringSet(TOPICS, new HashSet<String>()));
    }
}
