/*
 * Holds whether a payment succeeded, readable by field or getter.
 */
package app.pay;

public class PayResult {
    public boolean paySuccess;

    public PayResult(boolean paySuccess) {
        this.paySuccess = paySuccess;
    }

    public boolean getPaySuccess(){
        return paySuccess;
    }
}
