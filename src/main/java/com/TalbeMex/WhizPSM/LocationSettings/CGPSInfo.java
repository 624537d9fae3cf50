package com.TalbeMex.WhizPSM.LocationSettings;

/**
 * The last position of the phone, as the service's location listener reports it.
 */
public class CGPSInfo {

	public double     locLat;
	
	public double     locLong;
}
