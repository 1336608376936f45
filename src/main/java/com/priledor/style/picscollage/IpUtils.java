package com.priledor.style.picscollage;

import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The device's own address on its network. */
public final class IpUtils {
    private IpUtils() {
    }

    /** The first IPv4 address of an interface that is up and not loopback, or "" when none. */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
