package com.faceunity.nama;

/**
 * Stand-in for the face renderer module's settings: the device level that the app judges at start.
 */
public class FUConfig {
    public static int DEVICE_LEVEL;
}
