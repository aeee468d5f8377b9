// Stand-in for Firebase Cloud Messaging's topic subscriptions (firebase-messaging needs Google's
// servers): a subscription is kept in memory and completes at once.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {
  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

  private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  public Task<Void> subscribeToTopic(String topic) {
    topics.add(topic);
    return Tasks.forResult(null);
  }

  public Task<Void> unsubscribeFromTopic(String topic) {
    topics.remove(topic);
    return Tasks.forResult(null);
  }

  /** The topics subscribed to now. */
  public Set<String> getTopics() {
    return new LinkedHashSet<>(topics);
  }
}
