package com.elnoren.library.app;

/**
 * ActivityStateListener whose callbacks do nothing until overridden.
 */
public class SimpleActivityStateListener extends ActivityResumeListener {
}
