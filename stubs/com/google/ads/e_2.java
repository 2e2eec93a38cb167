/* Stand-in for the ad service's error code: no ads are requested, so it has nothing in it. */
package com.google.ads;

public class e_2 {
}
