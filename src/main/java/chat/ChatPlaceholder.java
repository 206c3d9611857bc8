/*
 * Empty class with no fields or methods, so it holds no state.
 */
package chat;

public class ChatPlaceholder {
}
