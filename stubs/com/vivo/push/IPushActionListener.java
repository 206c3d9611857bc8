// Stand-in for the vivo push SDK (com.vivo.push): plain no-op, nothing is reported outward.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
