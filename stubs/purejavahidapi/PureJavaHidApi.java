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
    // Boards by path, kept for the life of the JVM so that a reopened board keeps its bytes.
    private static final Map<String, HidDevice> boards = new HashMap<>();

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
                return boards.computeIfAbsent(path, key -> new HidDevice());
            }
        }
        throw new IOException("No device at " + path);
    }

    public static HidDevice openDeviceNonBlocking(String path, int timeout) throws IOException {
        return openDevice(path);
    }
}
