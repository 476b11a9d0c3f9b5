/*
 * Drives a USB HID relay board through PureJavaHidApi and keeps the main window's device controls
 * in step with it. The constructor sizes the per-relay arrays from DeviceSettings and starts a 100
 * ms timer. applyWithDialogs or applyQuietly then opens the board whose serial was picked in
 * deviceCombo, validates that serial and records it in the window's shared openSerials list. All
 * board I/O goes through one cached RelayState: readState and writeState exchange 16-byte reports
 * via transfer, while InputReportHandler fills inputReport and reportReceived from the HID
 * listener. Each relay value maps to one bit of relayMask, chosen by the number after the dot in
 * the relay's name and optionally inverted per relay.
 */
package bg.alvotro.AlvotroManager27.Main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import purejavahidapi.HidDevice;
import purejavahidapi.HidDeviceInfo;
import purejavahidapi.PureJavaHidApi;

public final class RelayController extends RelayBoardBase {

    private HidDevice hidDevice;
    /**
     * Holds the last input report; InputReportHandler replaces the whole array and transfer reads
     * bytes 4 to 9 of it.
     */
    volatile byte[] inputReport = new byte[16];
    /**
     * Cleared by transfer before each write and set by InputReportHandler when a report arrives;
     * transfer waits on it, for up to a second, when its timeout is 0.
     */
    volatile boolean reportReceived;
    /**
     * Result of the last enumeration made by openDevice.
     */
    private List<HidDeviceInfo> devices;
    /**
     * Set together with deviceSelected only when a listed serial matches the one asked for.
     */
    private HidDeviceInfo selectedDevice;
    private boolean deviceSelected;
    private DeviceSettings settings = new DeviceSettings();
    private List<HidDeviceInfo> deviceList = null;
    /**
     * Cached board state that reads and writes start from. openDevice replaces it with readState's
     * result, which is null when that read fails, so the users below check it for null.
     */
    private RelayState state = new RelayState(this, (byte) 0);

    public RelayController(DeviceSettings deviceSettings) {
        super();
        this.settings = deviceSettings;
        // parseInt throws NumberFormatException on non-numeric text; the count sizes every
        // per-relay array, and 0 gives empty arrays.
        this.relayCount = Integer.parseInt(this.settings.relayCountText);
        this.relayStates = new int[this.relayCount];
        this.relayLabels = new String[this.relayCount];
        this.relayFlags = new int[this.relayCount];
        // Five slots are kept per relay.
        this.relayPulses = new int[this.relayCount][5];
        this.timeoutA = this.settings.timeoutA;
        this.timeoutB = this.settings.timeoutB;
        this.optionD = this.settings.optionD;
        this.optionC = this.settings.optionC;
        this.boardName = this.settings.boardName;
        // Default labels are 1-based, so relay index 0 is named "Relay 1".
        int index = 0;
        while (index < this.relayCount) {
            this.relayLabels[index] = "Relay " + (index + 1);
            ++index;
        }
        this.enabled = new boolean[this.relayCount];
        index = 0;
        while (index < this.relayCount) {
            this.enabled[index] = true;
            ++index;
        }
        this.stateHolder = new RelayStateHolder(this, this.relayCount);
        this.indexModel = new RelayIndexModel(this, this.relayCount);
        this.timerHelper = new TimerTaskHelper(this);
        this.labelStore = new LabelStore(this, this.relayCount);
        this.countModel = new RelayCountModel(this, this.relayCount);
        // The timer is started last, after every array and helper exists; timerTask runs at once
        // and then every 100 ms on the timer's own thread.
        this.timer = new Timer();
        this.timer.scheduleAtFixedRate(this.timerTask, 0L, 100L);
    }

    // Lists the attached HID devices with the given vendor and product ids, sorted by serial number.
    private List<HidDeviceInfo> findDevices(int vendorId, int productId) {
        List<HidDeviceInfo> matching = new ArrayList<>();
        for (HidDeviceInfo info : PureJavaHidApi.enumerateDevices()) {
            if (info.getVendorId() == vendorId && info.getProductId() == productId) {
                matching.add(info);
            }
        }
        // The comparator ignores case, and Collections.sort is stable, so serials equal except for
        // case keep their enumeration order.
        Collections.sort(matching, new SerialNumberComparator(this));
        return matching;
    }

    // Sends a 16 byte output report; with timeout 0 it waits up to a second for an input report.
    private RelayState transfer(int timeout, byte[] output) throws Exception {
        // Reset before writing so that an older report cannot end the wait below.
        this.reportReceived = false;
        RelayState state = new RelayState(this, (byte) 0);
        // Report id 0, 16 bytes; the return value is the count actually written.
        int written = this.hidDevice.setOutputReport((byte) 0, output, 16);
        // Any other timeout skips the wait, so the state built below comes from whatever report
        // was stored last. A board that sends no report within a second throws a plain Exception.
        if (timeout == 0) {
            long deadline = System.currentTimeMillis() + 1000;
            while (!this.reportReceived) {
                if (System.currentTimeMillis() > deadline) {
                    throw new Exception();
                }
                Thread.sleep(1);
            }
        }
        // Only a full 16-byte write counts as success; otherwise a plain Exception is thrown,
        // which writeState maps to 1 and readState to null.
        if (written == 16) {
            // Offsets 4 to 9 match the ones writeState fills, so a state read here can be written
            // back unchanged.
            state.status = this.inputReport[4];
            state.mode = this.inputReport[5];
            state.relayMask = this.inputReport[6];
            state.config1 = this.inputReport[7];
            state.config2 = this.inputReport[8];
            state.config3 = this.inputReport[9];
            return state;
        }
        throw new Exception();
    }

    /**
     * Copies the six state bytes into a fresh report with 16 in byte 0 and sends it without
     * waiting for a reply. Returns 0 on success and 1 on any exception, including a null
     * relayState or a short write.
     */
    private int writeState(RelayState relayState) {
        try {
            byte[] output = new byte[16];
            output[0] = 16;
            output[4] = relayState.status;
            output[5] = relayState.mode;
            output[6] = relayState.relayMask;
            output[7] = relayState.config1;
            output[8] = relayState.config2;
            output[9] = relayState.config3;
            this.transfer(1, output);
            return 0;
        } catch (Exception exception) {
            return 1;
        }
    }

    /**
     * Sends a request with -128 in byte 0, waits for the reply and returns it parsed. Returns null
     * on any failure, for example a reply shorter than 10 bytes.
     */
    private RelayState readState() {
        try {
            byte[] request = new byte[16];
            request[0] = -128;
            return this.transfer(0, request);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Sets the status byte of the cached state in place to value, which its callers give as 0, and
     * writes the whole state back. Returns 1 when nothing is cached, otherwise writeState's code.
     */
    private int clearStatus(byte value) {
        if (this.state != null) {
            this.state.status = value;
            return this.writeState(this.state);
        }
        return 1;
    }

    /**
     * Re-enumerates the boards and opens the first one whose serial equals the argument, ignoring
     * case. Returns 1 when none matches or any step throws; a board reporting a null serial throws
     * here and also gives 1.
     */
    private int openDevice(String serial) {
        try {
            this.devices = this.findDevices(1240, 223);
            this.selectedDevice = null;
            this.deviceSelected = false;
            for (HidDeviceInfo hidDeviceInfo : this.devices) {
                if (!hidDeviceInfo.getSerialNumberString().equalsIgnoreCase(serial)) continue;
                this.selectedDevice = hidDeviceInfo;
                this.deviceSelected = true;
                break;
            }
            if (this.selectedDevice != null && this.deviceSelected) {
                // A handle left by an earlier open is closed before the board is opened again.
                this.close();
                String osName = System.getProperty("os.name");
                // A check for "WIN" in the upper-cased os.name selects the non-blocking open with
                // argument 10; every other system uses the blocking open.
                if (osName.toUpperCase().contains("WIN")) {
                    this.hidDevice = PureJavaHidApi.openDeviceNonBlocking(this.selectedDevice.getPath(), 10);
                } else {
                    this.hidDevice = PureJavaHidApi.openDevice(this.selectedDevice.getPath());
                }
                // The listener is installed before readState runs, so the reply to its request
                // reaches inputReport.
                this.hidDevice.setInputReportListener(new InputReportHandler(this));
            } else {
                return 1;
            }
        } catch (Exception exception) {
            return 1;
        }
        // Returns 0 once the device is open, even when this first read fails and leaves state
        // null.
        this.state = this.readState();
        return 0;
    }

    // Closes the open device handle, if any, which also ends its listener.
    @Override
    public final void close() {
        if (this.hidDevice != null) {
            this.hidDevice.close();
            this.hidDevice = null;
        }
    }

    @Override
    public final int getDeviceType() {
        return 0;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void updateSelectedSerial() {
        // Expects combo text of the form "Device <serial>" as added by refreshDeviceList and
        // refreshControls. It takes the second space-separated token, so an empty selection or
        // text without a space throws.
        this.serial = StartPoint.mainFrame.deviceCombo.getSelectedItem().toString().split(" ")[1];
    }

    @Override
    public final void refreshDeviceList() {
        // The combo is emptied first, so an enumeration error leaves it empty or partly filled.
        StartPoint.mainFrame.deviceCombo.removeAllItems();
        try {
            this.deviceList = this.findDevices(1240, 223);
            for (int index = 0; index < this.deviceList.size(); ++index) {
                HidDeviceInfo hidDeviceInfo = this.deviceList.get(index);
                String serialNumber = String.format("%s", hidDeviceInfo.getSerialNumberString());
                // Serials already in openSerials are skipped, so a board held by another
                // controller is not offered again.
                if (StartPoint.mainFrame.openSerials.contains(serialNumber)) continue;
                StartPoint.mainFrame.deviceCombo.addItem("Device " + serialNumber);
            }
        } catch (Exception exception) {
            return;
        }
    }

    @Override
    public final String getStatusMessage() {
        return "ok";
    }

    @Override
    public final int applyWithDialogs() {
        int warning = -1;
        // Starts from the current status so the NullPointerException path can keep it.
        int status = this.status;
        StartPoint.mainFrame.deviceCombo.getSelectedIndex();
        try {
            // The device is opened before the serial is validated; the open result only counts
            // when validation returns "0" or "1".
            int opened = this.openDevice(this.serial);
            String validationResult;
            SerialValidator serialValidator;
            if ((validationResult = (serialValidator = new SerialValidator()).validate(this.serial)).equalsIgnoreCase("0") || validationResult.equalsIgnoreCase("1")) {
                if (opened == 0) {
                    // Checked first so that reapplying does not add the same serial to openSerials
                    // twice.
                    boolean alreadyOpen = StartPoint.mainFrame.openSerials.contains(this.serial);
                    status = 0;
                    if (!alreadyOpen) {
                        StartPoint.mainFrame.openSerials.add(this.serial);
                    }
                    // After a successful open the board's status byte is zeroed and written back.
                    this.clearStatus((byte) 0);
                } else {
                    status = 1;
                    StartPoint.mainFrame.openSerials.remove(this.serial);
                }
            } else {
                // Codes "2" and "3" give warning 21 and "4" gives 22; any other code shows no
                // dialog. Every non-accepted code ends in status 2 and drops the serial from
                // openSerials.
                warning = validationResult.equalsIgnoreCase("2") || validationResult.equalsIgnoreCase("3") ? 21 : -1;
                if (validationResult.equalsIgnoreCase("4")) {
                    warning = 22;
                }
                status = 2;
                StartPoint.mainFrame.openSerials.remove(this.serial);
            }
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            status = 1;
        } catch (NullPointerException nullPointerException) {
            status = this.status;
            warning = 16;
        }
        if (warning == 21) {
            String message = "The device with serial ID: " + this.serial + " is not compatible with this DRM software because it is not found in vendor database.\nTo solve this issue, you have to either contact with us at support@vendor.example either with the seller of this device!";
            StartPoint.messageBox.showMessage(message, "Warning!", 0);
        }
        if (warning == 22) {
            String message = "There is not connection with the database. Please check out your internet, firewall, proxy settings or antivirus!";
            StartPoint.messageBox.showMessage(message, "Warning!", 0);
        }
        // Status is stored first so that refreshControls draws from the new value.
        this.setStatus(status);
        this.refreshControls();
        return status;
    }

    @Override
    public final int applyQuietly() {
        int warning = -1;
        int status = this.status;
        try {
            int opened = this.openDevice(this.serial);
            String validationResult;
            SerialValidator serialValidator;
            if ((validationResult = (serialValidator = new SerialValidator()).validate(this.serial)).equalsIgnoreCase("0") || validationResult.equalsIgnoreCase("1")) {
                if (opened == 0) {
                    boolean alreadyOpen = StartPoint.mainFrame.openSerials.contains(this.serial);
                    status = 0;
                    if (!alreadyOpen) {
                        StartPoint.mainFrame.openSerials.add(this.serial);
                    }
                    this.clearStatus((byte) 0);
                } else {
                    status = 1;
                    StartPoint.mainFrame.openSerials.remove(this.serial);
                }
            } else {
                warning = validationResult.equalsIgnoreCase("2") || validationResult.equalsIgnoreCase("3") ? 21 : -1;
                if (validationResult.equalsIgnoreCase("4")) {
                    warning = 22;
                }
                status = 2;
                StartPoint.mainFrame.openSerials.remove(this.serial);
            }
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            status = 1;
        } catch (NullPointerException nullPointerException) {
            status = this.status;
            warning = 16;
        }
        if (warning == 21) {
            String message = "The device with serial ID: " + this.serial + " is not compatible with this DRM software because it is not found in vendor database.\nTo solve this issue, you have to either contact with us at support@vendor.example either with the seller of this device!";
            StartPoint.messageBox.showMessage(message, "Warning!", 0);
        }
        if (warning == 22) {
            String message = "There is not connection with the database. Please check out your internet, firewall, proxy settings or antivirus!";
            StartPoint.messageBox.showMessage(message, "Warning!", 0);
        }
        this.setStatus(status);
        this.refreshControls();
        return status;
    }

    @Override
    public final int disable() {
        // Drops the serial, closes the device handle and moves to status 2, which refreshControls
        // shows as an enabled combo with "Open".
        StartPoint.mainFrame.openSerials.remove(this.serial);
        this.close();
        this.setStatus(2);
        this.refreshControls();
        return 2;
    }

    @Override
    public final void saveLabel() {
        // An empty name is ignored; otherwise it is stored both at the selected index of
        // deviceNames and in boardName.
        if (!StartPoint.mainFrame.nameField.getText().isEmpty()) {
            StartPoint.mainFrame.deviceNames.set(StartPoint.mainFrame.deviceSelector.getSelectedIndex(), StartPoint.mainFrame.nameField.getText());
            this.boardName = StartPoint.mainFrame.nameField.getText();
        }
    }

    @Override
    public final void refreshControls() {
        // Acts only when this controller is the board currently selected in deviceSelector; any
        // other board leaves the shared controls alone.
        if (StartPoint.mainFrame.deviceSelector.getSelectedIndex() >= 0 && this.equals(StartPoint.mainFrame.boards.get(StartPoint.mainFrame.deviceSelector.getSelectedIndex()))) {
            StartPoint.mainFrame.deviceLabel.setBounds(5, 30, 90, 20);
            StartPoint.mainFrame.deviceLabel.setText("Device chip ID");
            StartPoint.mainFrame.deviceLabel.setVisible(true);
            StartPoint.mainFrame.deviceCombo.setBounds(95, 30, 290, 20);
            StartPoint.mainFrame.deviceCombo.setVisible(true);
            StartPoint.mainFrame.secondLabel.setVisible(false);
            StartPoint.mainFrame.secondField.setVisible(false);
            StartPoint.mainFrame.thirdLabel.setVisible(false);
            StartPoint.mainFrame.thirdField.setVisible(false);
            StartPoint.mainFrame.extraField.setVisible(false);
            // Statuses 0, 1 and 4 lock the combo to this board's serial and offer "Close". Status
            // 2 keeps the current list and offers "Open", and status 3 replaces the list with a
            // refresh hint. Other values change only the layout above.
            switch (this.status) {
                case 0: {
                    StartPoint.mainFrame.deviceCombo.removeAllItems();
                    StartPoint.mainFrame.deviceCombo.addItem("Device " + this.serial);
                    StartPoint.mainFrame.deviceCombo.setEnabled(false);
                    StartPoint.mainFrame.connectButton.setText("Close");
                    return;
                }
                case 1: {
                    StartPoint.mainFrame.deviceCombo.removeAllItems();
                    StartPoint.mainFrame.deviceCombo.addItem("Device " + this.serial);
                    StartPoint.mainFrame.deviceCombo.setEnabled(false);
                    StartPoint.mainFrame.connectButton.setText("Close");
                    break;
                }
                case 2: {
                    StartPoint.mainFrame.deviceCombo.setEnabled(true);
                    StartPoint.mainFrame.connectButton.setText("Open");
                    break;
                }
                case 3: {
                    StartPoint.mainFrame.deviceCombo.removeAllItems();
                    StartPoint.mainFrame.deviceCombo.addItem("Click Refresh...");
                    StartPoint.mainFrame.deviceCombo.setEnabled(true);
                    StartPoint.mainFrame.connectButton.setText("Open");
                    break;
                }
                case 4:
                    StartPoint.mainFrame.deviceCombo.removeAllItems();
                    StartPoint.mainFrame.deviceCombo.addItem("Device " + this.serial);
                    StartPoint.mainFrame.deviceCombo.setEnabled(false);
                    StartPoint.mainFrame.connectButton.setText("Close");
                    return;
            }
        }
    }

    @Override
    public final int[] readRelayStates() {
        int[] values = new int[this.relayCount];
        byte mask = 0;
        try {
            // With no cached state the mask is 1, so a relay mapped to bit 0 reads as on.
            mask = this.state != null ? this.state.relayMask : 1;
        } catch (Exception exception) {
            this.status = 1;
        }
        for (int i = 0; i < this.settings.relayList.size(); ++i) {
            String relayName = this.settings.relayNames.get(i);
            // The bit number is the text after the first dot, so a name "R.3" gives bit 3. A name
            // without a dot is parsed whole. With a mask of 0b1000 that relay reads 1.
            int bit = Integer.parseInt(relayName.substring(relayName.indexOf(".") + 1));
            values[i] = (mask & 1L << bit) != 0L ? 1 : 0;
            // A '1' at the relay's position in readInversion flips the result, 1 to 0 and 0 to 1.
            if (this.settings.readInversion.charAt(i) == '1') {
                values[i] = values[i] == 1 ? 0 : 1;
            }
        }
        // Status becomes 4 after every read, even when no state was cached.
        this.setStatus(4);
        this.refreshControls();
        return values;
    }

    @Override
    public final void writeRelayStates(int[] values) {
        try {
            int mask = 0;
            // The mask is built from the relayStates field, using the same name-to-bit rule and a
            // per-relay writeInversion flag.
            for (int i = 0; i < this.settings.relayNames.size(); ++i) {
                String relayName = this.settings.relayNames.get(i);
                int bit = Integer.parseInt(relayName.substring(relayName.indexOf(".") + 1));
                int value = this.relayStates[i];
                if (this.settings.writeInversion.charAt(i) == '1') {
                    if (value == 0) {
                        value = 1;
                    } else {
                        value = 0;
                    }
                }
                // Example: a relay on bit 2 with value 1 sets mask |= 4, while value 0 clears that
                // bit.
                mask = value == 1 ? (mask | 1 << bit) : (mask & ~(1 << bit));
            }
            // The cast keeps only the low 8 bits, so bits 8 and above are dropped. The cached state
            // is changed in place, so later reads see the new mask. A null state throws here and
            // is caught as status 1.
            this.state.relayMask = (byte) mask;
            // 4 means the write succeeded and 1 means it failed; refreshControls treats both as an
            // open board.
            this.status = this.writeState(this.state) == 0 ? 4 : 1;
        } catch (Exception exception) {
            this.status = 1;
        }
        this.setStatus(this.status);
        this.refreshControls();
    }
}
