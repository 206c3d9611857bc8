/*
 * Declares an empty final class with no fields or methods.
 */
package com.zalveto.rtcengine.constants;

public final class RtcEngineConstants {
}
