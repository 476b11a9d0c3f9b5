/*
 * Stand-in for the PureJavaHidApi library and its boards: lists the boards named in the system
 * property hid.devices ("vid:pid:serial" entries in hex, comma-separated) and opens them.
 */
package purejavahidapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PureJavaHidApi {
    // Each board's state bytes by path, kept for the life of the JVM across reopens.
    private static final Map<String, byte[]> boards = new HashMap<>();

    public static List<HidDeviceInfo> enumerateDevices() {
        List<HidDeviceInfo> devices = new ArrayList<>();
        String property = System.getProperty("hid.devices", "");
        for (String entry : property.split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length == 3) {
                devices.add(new HidDeviceInfo(Integer.parseInt(parts[0], 16), Integer.parseInt(parts[1], 16), parts[2], entry.trim()));
            }
        }
        return devices;
    }

    public static synchronized HidDevice openDevice(String path) throws IOException {
        for (HidDeviceInfo info : enumerateDevices()) {
            if (info.getPath().equals(path)) {
                return new HidDevice(boards.computeIfAbsent(path, key -> new byte[6]));
            }
        }
        throw new IOException("No device at " + path);
    }

    public static HidDevice openDeviceNonBlocking(String path, int timeout) throws IOException {
        return openDevice(path);
    }
}
