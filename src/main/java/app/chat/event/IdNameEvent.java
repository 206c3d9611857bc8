/*
 * Holds an id and a name; the no-argument constructor leaves both null, to be filled through the
 * public fields.
 */
package app.chat.event;

public class IdNameEvent {
    public  String id;
    public  String name;
    public IdNameEvent() {
    }

    public IdNameEvent(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
