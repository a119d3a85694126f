/*
 * Holds a device's host name, local IP and MAC address as public strings.
 */
package com.jalrovan.speed.models;

public class WifiDevice {

    public String hostName;
    public String localIp;
    public String macAddress;
    public WifiDevice(String name, String ip, String mac) {

        hostName = name;
        localIp = ip;
        macAddress = mac;
    }
}
