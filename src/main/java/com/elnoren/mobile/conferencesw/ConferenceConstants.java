/*
 * Empty final class with no members or constructor of its own.
 */
package com.elnoren.mobile.conferencesw;

public final class ConferenceConstants {
}
