/*
 * Receives one call per parsed Action from CustomEventParser, with its event, type and bundle.
 */
package za.velretro.com.config;

import android.os.Bundle;

import za.velretro.com.eventactions.ActionType;
import za.velretro.com.eventactions.EventType;

/**
 * The custom action sink.
 *
 */
public interface EventSink {

   public void add(EventType event, ActionType action, Bundle persist);
}
