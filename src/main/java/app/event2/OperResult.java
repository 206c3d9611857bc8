/*
 * Outcome of an operation keyed by operId, made of a success flag and an optional error message.
 */
package app.event2;

/**
 * 操作结果
 *
 */
public class OperResult {

    public String operId;
    public boolean success;
    public String errorMsg;

    /**
     * Leaves errorMsg null; use the three-argument form to carry a message.
     */
    public OperResult(String operId, boolean success) {
        this.operId = operId;
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getOperId() {
        return operId;
    }

    public boolean isSuccess() {
        return success;
    }

    public OperResult(String operId, boolean success, String errorMsg) {
        this.operId = operId;
        this.success = success;
        this.errorMsg = errorMsg;
    }
}
