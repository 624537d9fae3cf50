// Stand-in for the old AdMob SDK's AdRequest: there is no ad network here; a request carries
// nothing, and every load ends in ErrorCode.NO_FILL.
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}
}
