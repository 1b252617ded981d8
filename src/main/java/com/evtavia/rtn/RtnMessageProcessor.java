package com.evtavia.rtn;

import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMRtnRequestProgressEvent;
import za.velretro.com.events.OMRtnResponseEvent;

/**
 * Sends one RTN message to the RTN service and puts its answer on the event bus: the request's
 * send time as OMRtnRequestProgressEvent, a steering answer as OMRtnResponseEvent.
 */
final class RtnMessageProcessor {

    final void rtnMessageProcessor(RtnRequest request, RtnResponse response) {
        EventCenter eventCenter = EventCenter.getInstance();
        // Sent before the request, so listeners get the send time even when no answer comes. A
        // nanoTime value only means something against another nanoTime reading.
        eventCenter.broadcast(new OMRtnRequestProgressEvent(request.msgId, System.nanoTime()));
        // The builder's text is wrapped in braces to form one JSON object.
        String body = "{" + new ConnectionDetailsJsonBuilder(request).getConnectionDetailsJSON() + "}";
        RtnService.send(request.msgId, body, request.userName, request.password, response);
        // A null action means there is nothing to steer, so no response event is sent.
        if (response.rtnAction != null) {
            eventCenter.broadcast(new OMRtnResponseEvent(response));
        }
    }
}
