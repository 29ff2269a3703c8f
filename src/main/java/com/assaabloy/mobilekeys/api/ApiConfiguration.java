package com.assaabloy.mobilekeys.api;

/**
 * The app's settings for the library; the library passes it on unread.
 */
public class ApiConfiguration {
}
