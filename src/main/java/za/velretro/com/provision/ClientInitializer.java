/*
 * Singleton that builds the connection-management helpers once provisioning succeeds. Its
 * constructor registers it with a ProvisionReceiver. Each onProvisionCallback checks the event's
 * operation state and result. The first successful call creates the SQM helpers, the WLAN
 * false-positive handler, the messaging client, the network-list store and the policy manager;
 * later successful calls only re-check activation. init is separate and only runs data migration.
 */
package za.velretro.com.provision;

import android.content.Context;

import com.evtavia.rtn.MessagingClient;

import za.velretro.com.ProvisionCallbackAdapter;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.DataMigrator;
import za.velretro.com.bus2.ProvisionReceiver;
import za.velretro.com.conn.wlan.FalsePositiveHandler;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.IpassNwListStore;
import za.velretro.com.events.OMProvisionEvent;
import za.velretro.com.policy.CMPolicyManager;
import za.velretro.com.service.ServiceLocator;
import za.velretro.com.sqm.SQMConnectionHelper;
import za.velretro.com.sqm.SqmClientHelper;
import za.velretro.com.sqm.SqmHelper;

public final class ClientInitializer extends ProvisionCallbackAdapter {
	private String tag;
	private CMPolicyManager connectionMonitor;
	private SQMConnectionHelper sqmConnectionHelper;
	private FalsePositiveHandler wlanConnectionManager;
	private ProvisionReceiver eventBus;
	private static ClientInitializer instance;
	private MessagingClient messagingClient = null;

	/**
	 * Set after the first successful provisioning, so helper setup runs once for the singleton;
	 * nothing here resets it.
	 */
	boolean initialized = false;
	
	private ClientInitializer() {
		tag = "OM.ClientInitializer";

		eventBus = new ProvisionReceiver();
		eventBus.register(this);

	}

	public static ClientInitializer getInstance() {
		if (instance == null) {
			instance = new ClientInitializer();
		}
		return instance;
	}

	public final	void init(){
 		DataMigrator.getInstance(App.getContext()).init();

	}

	@Override
	public final void onProvisionCallback(OMProvisionEvent event) {

		if (isProvisionSuccessful(event.getOperationState(), event.getResult())) {

			Context context = App.getContext();

			// activated state is stored as 2
			boolean isActivationComplete = ApplicationPrefs.getInstance(context)
					.getAppActivatedState() == 2;

			if (!initialized) {
				AppLogger.info(tag, "activate");

				new SqmClientHelper(context);
				sqmConnectionHelper = ServiceLocator.getSQMConnectionHelper();

				SqmHelper.getInstance(context);

				wlanConnectionManager = FalsePositiveHandler
						.getInstance();
				wlanConnectionManager.initialize(context);
				messagingClient = MessagingClient.getInstance(context);

				IpassNwListStore.getInstance(context).initialize();
				connectionMonitor = CMPolicyManager.getInstance();
				connectionMonitor.initialize(context);
				initialized = true;
			}

			// Checked on every successful callback, including those after setup, so the receiver
			// is started whenever the stored activated state is 2.
			if (isActivationComplete) {
				SqmHelper.getInstance(context).initReceiver();
			}
		}

		// Runs for every event, successful or not, so the adapter's own handling always follows.
		super.onProvisionCallback(event);
	}
}
