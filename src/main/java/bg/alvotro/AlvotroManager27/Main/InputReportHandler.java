/*
 * Receives HID input reports and passes them to its RelayController by replacing inputReport and
 * then setting reportReceived, the two fields transfer reads and waits on.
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
        // Keeps the array handed in rather than a copy; it is stored before the flag is set, so
        // the waiting transfer reads this report and not the one before.
        this.controller.inputReport = data;
        this.controller.reportReceived = true;
    }
}
