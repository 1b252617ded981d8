/*
 * A Runnable that hands one RtnRequest and a new RtnResponse to the client's message processor, on
 * whichever thread runs it. Before that, it logs the RTNUSID that MessagingClient.buildRtnUsid
 * derives from the request's rtnUsid and subscriberId.
 */
package com.evtavia.rtn;

import za.velretro.com.Util.AppLogger;

final class RtnSendTask implements Runnable {
    final MessagingClient manager;
    final RtnRequest request;
    
    RtnSendTask(MessagingClient _manager, RtnRequest _request)
    {
        manager = _manager;
        request = _request;
    }

    @Override
    public final void run() {
        String rtnUSID = MessagingClient.buildRtnUsid(request.rtnUsid, request.subscriberId);
        RtnResponse response = new RtnResponse();
        AppLogger.debug("OM.RTNManager", "send RTN request with RTNUSID=" + rtnUSID);
        manager.messageProcessor.rtnMessageProcessor(request, response);
    }
}
