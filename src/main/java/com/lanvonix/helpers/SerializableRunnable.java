/*
 * Lets one type be both a runnable task and a serializable value.
 */
package com.lanvonix.helpers;

import java.io.Serializable;

public interface SerializableRunnable extends Runnable, Serializable { }
