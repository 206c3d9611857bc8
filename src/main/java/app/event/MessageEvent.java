/*
 * Event tagged by an int type; 1001 to 1003 are its named values, though the constructor accepts
 * any int.
 */
package app.event;

public class MessageEvent {
    public static final int TYPE_FIRST = 1001;
    public static final int TYPE_SECOND = 1002;
    public static final int TYPE_THIRD = 1003;
    public int type;
    public MessageEvent(int type){
        this.type = type;
    }
}
