/*
 * Holds the panic settings that CPanicByWidget and PanicLongClick pass to the service. It offers a
 * field-by-field copy constructor and GetLength, which sizes the record from the enabled contact
 * fields.
 */
package com.TalbeMex.WhizPSM.PanicInfo;

public class CPanicInfo {

	public boolean enablePanic = false;	
	public boolean enablePanicCall = false;
	public String callPhoneNumber = "";
	
	public boolean enablePanicSMS = false;
	public String smsPhoneNumber = "";
	
	public boolean enablePanicEmail = false;
	public String email = "";
	
	public boolean enableAudio = false;
	public boolean enableVideo = false;
	public boolean enablePositionLog = false;
	public boolean enableCallLog = false;
	public boolean enableContactLog = false;
	public boolean enableBatteryLog= false;
	public boolean enableNetworkLog = false;
	public boolean enableVisibleAll = false;
	public boolean enableGeofenceLog = false;
	
	public float fRadius = 0;

	public CPanicInfo() {
	}
	
	/**
	 * Copies every field, including the ones the preference loaders never set, such as fRadius and
	 * the log flags.
	 */
	public CPanicInfo(CPanicInfo panic) {
		this.enablePanic = panic.enablePanic;	
		this.enablePanicCall = panic.enablePanicCall;
		this.callPhoneNumber = panic.callPhoneNumber;
		
		this.enablePanicSMS = panic.enablePanicSMS;
		this.smsPhoneNumber = panic.smsPhoneNumber;
		
		this.enablePanicEmail = panic.enablePanicEmail;
		this.email = panic.email;
		
		this.enableAudio = panic.enableAudio;
		this.enableVideo = panic.enableVideo;
		this.enablePositionLog = panic.enablePositionLog;
		this.enableCallLog = panic.enableCallLog;
		this.enableContactLog = panic.enableContactLog;
		this.enableBatteryLog = panic.enableBatteryLog;
		this.enableNetworkLog = panic.enableNetworkLog;
		this.enableVisibleAll = panic.enableVisibleAll;
		this.enableGeofenceLog = panic.enableGeofenceLog;
		
		this.fRadius = panic.fRadius;
	
	}

	/**
	 * Starts at 6 and adds, for each enabled contact, its length plus one. For example, a
	 * 10-character call number and a 12-byte email give 6+11+13 = 30. Phone numbers count chars
	 * while the email counts bytes in the default charset. A total beyond the short range wraps.
	 */
	public short GetLength() {
		short aLength = 6;
		if (enablePanicCall) {
			aLength += ((short)callPhoneNumber.length() + 1);
		}
		if (enablePanicSMS) {
			aLength += ((short)smsPhoneNumber.length() + 1);
		}
		if (enablePanicEmail) {
			aLength += ((short)email.getBytes().length + 1);
		}
		return aLength;
	}

}
