package config;

/** The account's app configuration may have changed; screens that show it fetch it again. */
public class UpdateConfigEvent {
}
