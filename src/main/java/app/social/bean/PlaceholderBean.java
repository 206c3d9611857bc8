package app.social.bean;

/** Posted on EventBus when a friend's info changed; listeners reload. */
public class PlaceholderBean {
}
