package com.lanvonix.eventbus;

/*
Marker interface for helpers that may be registered on the bus without being tracked by UUID.
 */
public interface ApiHelper {
}
