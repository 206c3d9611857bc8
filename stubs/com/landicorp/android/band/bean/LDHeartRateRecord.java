// Stand-in for the Landi smart band SDK (com.landicorp, Bluetooth hardware); no band is ever found here: a band record (never read here).
package com.landicorp.android.band.bean;

public class LDHeartRateRecord {
}
