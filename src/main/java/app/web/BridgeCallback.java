/*
 * Callback contract that receives a result string paired with a name.
 */
package app.web;

public interface BridgeCallback {
    void invoke(String name, String result);
}
