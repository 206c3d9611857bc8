package app.stub2;

/** Posted on EventBus after the service config from the server has been applied. */
public class ServiceConfigChangedEvent {
}
