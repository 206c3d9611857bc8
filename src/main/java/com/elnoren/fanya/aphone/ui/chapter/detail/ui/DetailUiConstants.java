/*
 * Empty final class that declares no members.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

public final class DetailUiConstants {

}
