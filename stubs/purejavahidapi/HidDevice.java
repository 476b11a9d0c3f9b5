/*
 * Stand-in for the PureJavaHidApi library and its boards: a relay board that keeps the six state
 * bytes at offsets 4 to 9 of its 16-byte reports and answers every output report at once. Each
 * open gives a new handle on the board's bytes.
 */
package purejavahidapi;

public final class HidDevice {
    private final byte[] stateBytes;
    private InputReportListener listener;

    HidDevice(byte[] stateBytes) {
        this.stateBytes = stateBytes;
    }

    public void setInputReportListener(InputReportListener listener) {
        this.listener = listener;
    }

    public int setOutputReport(byte reportId, byte[] data, int length) {
        // Command 16 stores the state bytes; every command is answered with them.
        if (data[0] == 16) {
            System.arraycopy(data, 4, this.stateBytes, 0, 6);
        }
        byte[] report = new byte[16];
        report[0] = data[0];
        System.arraycopy(this.stateBytes, 0, report, 4, 6);
        if (this.listener != null) {
            this.listener.onInputReport(this, reportId, report, 16);
        }
        return length;
    }

    // A closed handle no longer passes reports to its listener.
    public void close() {
        this.listener = null;
    }
}
