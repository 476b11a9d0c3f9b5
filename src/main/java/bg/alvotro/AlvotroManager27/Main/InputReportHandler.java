/*
 * Receives HID input reports and passes them to its RelayController by setting reportReceived and
 * replacing inputReport, the two fields transfer waits on and reads.
 */
package bg.alvotro.AlvotroManager27.Main;

import purejavahidapi.HidDevice;
import purejavahidapi.InputReportListener;

final class InputReportHandler
implements InputReportListener {
    private RelayController controller;

    InputReportHandler(RelayController relayController) {
        this.controller = relayController;
    }

    public final void onInputReport(HidDevice hidDevice, byte reportId, byte[] data, int length) {
        this.controller.reportReceived = true;
        // Keeps the array handed in rather than a copy.
        this.controller.inputReport = data;
    }
}
