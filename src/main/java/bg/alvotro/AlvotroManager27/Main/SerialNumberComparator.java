/*
 * Orders HidDeviceInfo entries by serial number string, ignoring case; the RelayController passed
 * to its constructor is not kept.
 */
package bg.alvotro.AlvotroManager27.Main;

import java.util.Comparator;

import purejavahidapi.HidDeviceInfo;

final class SerialNumberComparator
implements Comparator {
    SerialNumberComparator(RelayController relayController) {
    }

    @Override
    public final int compare(Object first, Object second) {
        HidDeviceInfo hidDeviceInfo = (HidDeviceInfo)first;
        HidDeviceInfo hidDeviceInfo2 = (HidDeviceInfo)second;
        return hidDeviceInfo.getSerialNumberString().compareToIgnoreCase(hidDeviceInfo2.getSerialNumberString());
    }
}
