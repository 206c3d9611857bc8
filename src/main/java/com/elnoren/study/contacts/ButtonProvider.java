/*
 * Declares a single method through which an implementer supplies a Button.
 */
package com.elnoren.study.contacts;

import android.widget.Button;

public interface ButtonProvider {

    Button getButton();
}
