/*
 * Base for handlers that get a random UUID string when built, take string data through process,
 * are not cancelable by default and ignore tags.
 */
package app.htmleditor;

import java.util.UUID;

public abstract class IdentifiedBase {

    public String uuid;

    public IdentifiedBase() {
        uuid = UUID.randomUUID().toString();
    }

    public String getUuid() {
        return uuid;
    }

    public abstract void process(String data);

    public boolean isCancelable() {
        return false;
    }

    public void setTags(String... tags) {
    }
}
