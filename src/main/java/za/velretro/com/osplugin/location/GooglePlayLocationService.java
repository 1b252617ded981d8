/*
 * Gets location fixes from a Play services LocationClient, whose connection is asynchronous. When
 * the client isn't connected, getLastLocation and requestUpdates start a connection and return
 * without result, and onConnected later issues the request. Each fix is rounded, stored under the
 * "locationInfo" accumulator and broadcast as an OMLocationEvent. Unless the update type is
 * ALWAYS, updates are then removed, which makes a single-shot request. A failed connection is
 * broadcast as its own event for the receiver to handle.
 */
package za.velretro.com.osplugin.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMLocationConnFailedEvent;
import za.velretro.com.events.OMLocationEvent;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.AccumulatorRegistry;
import za.velretro.com.accumulator.LeafAccumulator;

final class GooglePlayLocationService extends BaseLocationService
			implements GooglePlayServicesClient.ConnectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener,
			LocationListener
{
	/**
	 * Static, so each new instance replaces the client that every instance shares, and callbacks
	 * go to the latest object built.
	 */
	private static LocationClient locationClient;
	
	private String logTag = "OM.GooglePlayLocationService";
	
	public GooglePlayLocationService(Context ctx)
	{
		super(ctx);
		
		// The client is created unconnected; LocationHelper posts AUTOCONNECT to connect it on the
		// handler thread.
		locationClient = new LocationClient(ctx, this, this);
	}
	
	@Override
	public final Location getLastLocation()
	{
		Location location = null;
		
		try
		{
			// When not connected this returns null after starting a connection, so a fix is only
			// available on a later call.
			if (isConnected())
			{
				location = locationClient.getLastLocation();
			}
			else
			{
				AppLogger.e(logTag,
						"LocationClient is NOT connected, getLastLocation failed. Try to re-connect it!");
				connect();
			}
		}
		catch (SecurityException e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
		catch (IllegalStateException e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
		catch (Exception e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
		
		return location;
	}
	
	@Override
	public final void registerUpdates(boolean once)
	{
		// Once the type is ALWAYS it can't be lowered. For example, registerUpdates(false)
		// followed by registerUpdates(true) keeps continuous updates running.
		if(updateType != UpdateType.ALWAYS)
		{
			setUpdateType(once);
		}
		
		requestUpdates();
	}
	
	
	@Override
	public final void unregisterUpdates()
	{
		try
		{
			if (isConnected())
			{
				AppLogger.i(logTag, "removeUpdates.");
				
				locationClient.removeLocationUpdates(this);
			}
			else
			{
				AppLogger.e(logTag,
						"LocationClient is NOT connected, no updates to remove.");
			}
		}
		catch (SecurityException e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
		catch (IllegalStateException e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
		catch (IllegalArgumentException e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
		catch (NullPointerException e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
		catch (Exception e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
	}
	
	@Override
	public final void onConnected(Bundle connectionHint)
	{
		AppLogger.d(logTag, "onConnected()");
		
		// Every connection leads to a request. With no prior register the type is NONE, becomes
		// MONO, and one fix is fetched.
		switch(updateType)
		{
			case MONO:
			case ALWAYS:
				requestUpdates();
				break;
			case NONE:
			default:
				updateType = UpdateType.MONO;
				requestUpdates();
		}
	}
	
	@Override
	public final void onDisconnected()
	{
		AppLogger.e(logTag, "onDisconnected()");
	}
	
	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult)
	{
		EventCenter.getInstance().broadcast(new OMLocationConnFailedEvent(connectionResult));
	}
	
	@Override
	public final void connect()
	{
		try
		{
			locationClient.connect();
			AppLogger.i(logTag, "connect");
		}
		catch (Exception e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
	}
	
	@Override
	public final boolean isConnected()
	{
		// An exception from the client counts as not connected.
		boolean result = false;
		
		try
		{
			result = locationClient.isConnected();
		}
		catch (Exception e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
		
		return result;
	}
	
	private void requestUpdates()
	{
		try
		{
			if (isConnected())
			{
				AppLogger.i(logTag, "registerUpdates.");
				
				LocationRequest mLocationRequest = LocationRequest.create();
				
				// At 0 the request keeps the library's default displacement.
				if (smallestDisplacement > 0)
				{
					mLocationRequest.setSmallestDisplacement(smallestDisplacement);
				}
				
				mLocationRequest.setInterval(interval);
				mLocationRequest.setFastestInterval(fastestInterval);
				mLocationRequest.setPriority(priority);
				
				// Fixes arrive in onLocationChanged through this listener.
				locationClient.requestLocationUpdates(mLocationRequest, this);
			}
			else
			{
				AppLogger.e(logTag,
						"LocationClient is NOT connected, registration failed. Try to re-connect it!");
				
				connect();
			}
		}
		catch (SecurityException e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
		catch (IllegalStateException e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
		catch (IllegalArgumentException e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
		catch (NullPointerException e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
		catch (Exception e)
		{
			AppLogger.e(logTag, e.getMessage());
		}
	}

	@Override
	public final void onLocationChanged(Location location)
	{
		// Uses the wall-clock time of arrival, not the Location's own time; LocationHelper
		// compares this against now.
		locationRetrievalTime = System.currentTimeMillis();

		getLat(location);
		getLong(location);
		getProvider(location);

		Accumulator accumulator = new Accumulator("locationInfo");
		accumulator.addLeafAccumulator(new LeafAccumulator("latitude", latitude));
		accumulator.addLeafAccumulator(new LeafAccumulator("longitude", longitude));
		accumulator.addLeafAccumulator(new LeafAccumulator("locationSource", provider));

		AccumulatorRegistry.getInstance().replaceAccumulator(
				"locationInfo", accumulator);

		OMLocationEvent evt = new OMLocationEvent(latitude, longitude, provider, locationRetrievalTime);
		EventCenter.getInstance().broadcast(evt);

		AppLogger.i(logTag, "onLocationChanged, Latitude:", latitude, ", Longitude: ",
				longitude, ", mProvider: ", provider);

		// For MONO, and for NONE, updates are removed after the first fix, but the type stays as
		// it is.
		if(updateType != UpdateType.ALWAYS)
		{
			unregisterUpdates();
		}
	}
}
