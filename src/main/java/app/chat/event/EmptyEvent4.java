/*
 * Has no fields, so every instance is interchangeable with any other.
 */
package app.chat.event;

/**
 * 无参发送的消息
 */
public class EmptyEvent4 {
    public EmptyEvent4() {
    }
}
