/*
 * Empty marker interface that declares no methods.
 */
package com.elnoren.mobile.group.topic;

public interface TopicMarker {
}
