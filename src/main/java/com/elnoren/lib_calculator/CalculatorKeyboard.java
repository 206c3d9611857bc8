/*
 * Keeps one shared KeyListener slot on a single lazily created instance; the nested holder class
 * delays construction until getInstance is first called, and every call returns that same object.
 */
package com.elnoren.lib_calculator;

@Deprecated
public class CalculatorKeyboard {

    private static final class InstanceHolder {
        private static final CalculatorKeyboard instance = new CalculatorKeyboard();
    }

    public static CalculatorKeyboard getInstance() {
        return InstanceHolder.instance;
    }

    private KeyListener listener;

    public KeyListener getListener() {
        return listener;
    }

    public void setListener(KeyListener listener) {
        this.listener = listener;
    }

    public interface KeyListener {
        void onTextChanged(String text);

        void onResultReady(String result);
    }
}
