package app.mirror.control;

/**
 * Listener for the receiver's extended commands, handed to MirrorController.registerServerExtendCmd2;
 * the controller only checks that one is given (listening is not done yet).
 */
public interface ExtendCmdListener {
}
