/* Stand-in for the ad service's ad type: no ads are shown, so it has nothing in it. */
package com.google.ads;

public interface Ad {
}
