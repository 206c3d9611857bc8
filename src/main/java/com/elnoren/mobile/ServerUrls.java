package com.elnoren.mobile;

/**
 * Marks the classes that hold a service's server address (as SupportOfficeConfig does).
 */
public interface ServerUrls {
}
