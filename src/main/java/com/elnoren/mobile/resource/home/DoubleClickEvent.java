package com.elnoren.mobile.resource.home;

/**
 * Posted on the event bus when the home tab that is already showing is tapped twice; a list on
 * that tab answers by moving to its next item that carries a badge.
 */
public class DoubleClickEvent {
}
