/*
 * Holds process-wide player settings in static mutable fields: loop and hardware decode flags,
 * render type and player type, alongside named integer option constants. Every getter and setter
 * reads or writes the same static field without synchronization, so all callers share one
 * configuration.
 */
package app.player2;

public class PlayerConfig {

    public static final int OPTION_FLAG_FOUR = 0x4;

    public static final int OPTION_NONE = 0;
    public static final int OPTION_FIRST = 1;
    public static final int OPTION_SECOND = 2;
    /**
     * The _ALT constants repeat the values 0, 1 and 2 of the three constants above.
     */
    public static final int OPTION_NONE_ALT = 0;
    public static final int OPTION_FIRST_ALT = OPTION_FIRST;
    public static final int OPTION_SECOND_ALT = OPTION_SECOND;
    public static final int OPTION_NEGATIVE_FOUR = -4;
    public static boolean loopEnabled = false;
    /**
     * Stays 0 until setRenderType is called; playerType likewise stays 0 until setPlayerType.
     */
    public static int renderType;
    public static boolean hardwareDecodeEnabled = false;
    public static int playerType;

    public static void enableLoop() {
        loopEnabled = true;
    }

    public static void disableLoop() {
        loopEnabled = false;
    }

    public static void enableHardwareDecode() {
        hardwareDecodeEnabled = true;
    }

    public static void disableHardwareDecode() {
        hardwareDecodeEnabled = false;
    }

    public static int getRenderType() {
        return renderType;
    }

    public static void setRenderType(int renderType) {
        PlayerConfig.renderType = renderType;
    }

    public static boolean isLoopEnabled() {
        return loopEnabled;
    }

    public static boolean isHardwareDecodeEnabled() {
        return hardwareDecodeEnabled;
    }

    public static int getPlayerType() {
        return playerType;
    }

    public static void setPlayerType(int type) {
        playerType = type;
    }
}
