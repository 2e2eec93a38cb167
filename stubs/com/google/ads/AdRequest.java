/* Stand-in for the ad service's request, which holds its error codes: no ads are requested, so both are empty. */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
	}
}
