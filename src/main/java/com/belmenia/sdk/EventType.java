/*
 * Tells custom events from session events, as Event.getType answers.
 */
package com.belmenia.sdk;

enum EventType {
    TYPE_CUSTOM,
    TYPE_SESSION
}
