/*
 * Declares an empty final class with no members or behavior.
 */
package com.elnoren.mobile.conferencesw;

public final class ConferenceStub {
}
