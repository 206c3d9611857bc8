/*
 * Immutable pair of a validate IP and a connect code, exposed both as public final fields and
 * through getters.
 */
package app.push4;

public final class PushConnectInfo {

    public final String validateIp;
    public final String connectCode;

    public PushConnectInfo(String validateIp, String connectCode) {
        this.validateIp = validateIp;
        this.connectCode = connectCode;
    }

    public String getConnectCode() {
        return connectCode;
    }

    public String getValidateIp() {
        return validateIp;
    }
}
