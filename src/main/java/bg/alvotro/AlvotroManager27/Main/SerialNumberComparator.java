/*
 * Orders HidDeviceInfo entries by serial number string, ignoring case; the RelayController passed
 * to its constructor is not kept.
 */
package bg.alvotro.AlvotroManager27.Main;

import java.util.Comparator;

import purejavahidapi.HidDeviceInfo;

final class SerialNumberComparator
implements Comparator<HidDeviceInfo> {
    SerialNumberComparator(RelayController relayController) {
    }

    @Override
    public final int compare(HidDeviceInfo first, HidDeviceInfo second) {
        return first.getSerialNumberString().compareToIgnoreCase(second.getSerialNumberString());
    }
}
