package hooks;

/**
 * Points the topic screens call at: beforeOpenTopic runs as a topic is about to open. Like
 * analytics.Analytics, it reports a usage event, and the service that took it is not part of this
 * build, so nothing is recorded.
 */
public class TopicHooks {
    public static void beforeOpenTopic() {
    }
}
