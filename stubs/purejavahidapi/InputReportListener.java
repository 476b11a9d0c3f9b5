/*
 * Stand-in for the PureJavaHidApi library and its boards: receives a board's input reports.
 */
package purejavahidapi;

public interface InputReportListener {
    void onInputReport(HidDevice source, byte reportId, byte[] data, int length);
}
