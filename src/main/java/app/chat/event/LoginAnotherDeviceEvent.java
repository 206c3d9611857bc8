/*
 * Holds one boolean flag, readable only through its public field.
 */
package app.chat.event;

public class LoginAnotherDeviceEvent {
    public boolean anotherFlag;
    public LoginAnotherDeviceEvent(boolean anotherFlag) {
        this.anotherFlag = anotherFlag;
    }
}
