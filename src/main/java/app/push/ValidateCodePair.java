/*
 * Immutable pair of two strings, stored as given without null checks and returned by the two
 * getters.
 */
package app.push;

public final class ValidateCodePair {
    public final String validateIp;
    public final String connectCode;

    public ValidateCodePair(String validateIp, String connectCode) {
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
