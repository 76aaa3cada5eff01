// Stands in for the host app's deep-link switches (one bit per target the host lets plug-ins
// open). The stand-in host has every target open.
package com.weltetia.common.deeplinkhelper;

public class DeepLinkSwitch {
    private static final DeepLinkSwitch instance = new DeepLinkSwitch();
    private final long openSwitches = ~0L;

    public static DeepLinkSwitch getInstance() {
        return instance;
    }

    public boolean isSwitchOpen(long mask) {
        return (openSwitches & mask) == mask;
    }
}
