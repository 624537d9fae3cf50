// Stand-in for the old AdMob SDK's Ad: there is no ad network here; it only names the ads that
// an AdListener is told about.
package com.google.ads;

public interface Ad {
}
