/*
 * Tests of the main window's jobs on the stand-in boards, through the window StartPoint builds,
 * with a recording message box and the stand-in licence server, which refuses every serial.
 */
package bg.alvotro.AlvotroManager27.Main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;
import licenceserver.LicenceServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import purejavahidapi.PureJavaHidApi;

/**
 * Each test gets its own server and window, but system properties and the state bytes
 * PureJavaHidApi keeps per path in a static map last for the JVM; every test that lists devices
 * sets hid.devices first and uses a serial no other test uses.
 */
final class MainFrameTest {
    /**
     * Keeps only the message text, dropping title and type, and shows no dialog, so no test waits
     * on a modal window.
     */
    private static final class RecordingMessageBox extends MessageBox {
        private final List<String> messages = new ArrayList<>();

        @Override
        void showMessage(String message, String title, int type) {
            this.messages.add(message);
        }
    }

    private HttpServer server;
    private final RecordingMessageBox messages = new RecordingMessageBox();
    private MainFrame frame;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for validator.url so
        // SerialValidator reaches this server.
        this.server = LicenceServer.start(0);
        System.setProperty("validator.url", "http://127.0.0.1:" + this.server.getAddress().getPort() + "/validate");
        // main only queues the startup with invokeLater; the next invokeAndWait runs after it on
        // the event thread, so the window exists when mainFrame is read.
        StartPoint.main(new String[0]);
        onEdt(() -> StartPoint.messageBox = this.messages);
        this.frame = StartPoint.mainFrame;
    }

    @AfterEach
    void stop() throws Exception {
        this.server.stop(0);
        onEdt(() -> this.frame.dispose());
    }

    /**
     * invokeAndWait returns after the action has run, so checks that follow see its effects; an
     * exception in the action fails the test as an InvocationTargetException.
     */
    private static void onEdt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    private List<String> comboItems() {
        List<String> items = new ArrayList<>();
        int index = 0;
        while (index < this.frame.deviceCombo.getItemCount()) {
            items.add(this.frame.deviceCombo.getItemAt(index));
            ++index;
        }
        return items;
    }

    // Adds and selects a board on the given settings, as the Add button does on default ones.
    private RelayController addBoard(DeviceSettings settings) throws Exception {
        // Built on the test thread; only the change to the window runs on the event thread.
        RelayController board = new RelayController(settings);
        onEdt(() -> this.frame.addBoard(board));
        return board;
    }

    // Refreshes and opens the first listed board; the licence refusal leaves the board at status 2.
    private void openFirstListed() throws Exception {
        // Two separate calls, so the Refresh handler has finished before Open is clicked.
        onEdt(() -> this.frame.refreshButton.doClick());
        onEdt(() -> this.frame.connectButton.doClick());
    }

    private boolean[] boxStates() {
        boolean[] states = new boolean[this.frame.relayBoxes.size()];
        int index = 0;
        while (index < states.length) {
            states[index] = this.frame.relayBoxes.get(index).isSelected();
            ++index;
        }
        return states;
    }

    @Test
    void startShowsOneBoardReadyToRefresh() {
        assertTrue(this.frame.isVisible());
        assertEquals(1, this.frame.boards.size());
        assertEquals(0, this.frame.deviceSelector.getSelectedIndex());
        assertEquals(List.of("Click Refresh..."), this.comboItems());
        assertEquals("Open", this.frame.connectButton.getText());
        assertEquals(8, this.frame.relayBoxes.size());
    }

    @Test
    void refreshListsMatchingBoardsSortedIgnoringCase() throws Exception {
        // Of five entries, 1234:5678 has another vendor and product and D4004 is already open, so
        // three remain. Sorting ignores case: b2002 falls between A1001 and C0003, where a
        // case-sensitive sort would put it last because 'b' follows 'C'.
        System.setProperty("hid.devices", "04d8:00df:b2002,1234:5678:A0000,04d8:00df:C0003,04d8:00df:D4004,04d8:00df:A1001");
        this.frame.openSerials.add("D4004");
        onEdt(() -> this.frame.refreshButton.doClick());
        assertEquals(List.of("Device A1001", "Device b2002", "Device C0003"), this.comboItems());
    }

    @Test
    void openIsRefusedByTheLicenceServer() throws Exception {
        // LicenceServer answers "2", so the open is refused with one message naming the serial,
        // and the board stays at status 2 and off openSerials. Once the server is stopped the
        // request fails, SerialValidator returns "4", and the no-connection message follows.
        System.setProperty("hid.devices", "04d8:00df:A1001");
        this.openFirstListed();
        assertEquals(1, this.messages.messages.size());
        assertTrue(this.messages.messages.get(0).contains("serial ID: A1001 "));
        assertEquals(2, this.frame.boards.get(0).status);
        assertFalse(this.frame.openSerials.contains("A1001"));
        assertEquals("Open", this.frame.connectButton.getText());
        this.server.stop(0);
        onEdt(() -> this.frame.connectButton.doClick());
        assertTrue(this.messages.messages.get(1).startsWith("There is not connection with the database."));
        assertEquals(2, this.frame.boards.get(0).status);
    }

    @Test
    void relayBoxesWriteToTheBoard() throws Exception {
        // A board never opened has no device to write to.
        onEdt(() -> this.frame.relayBoxes.get(0).doClick());
        assertEquals(1, this.frame.boards.get(0).status);
        System.setProperty("hid.devices", "04d8:00df:W5005");
        DeviceSettings settings = new DeviceSettings();
        // Position 1 is set, so relay 1 is written inverted: the click on box 3 sets relay 3, and
        // relay 1 reaches the device as on although its box is clear.
        settings.writeInversion = "01000000";
        RelayController board = this.addBoard(settings);
        this.openFirstListed();
        onEdt(() -> this.frame.relayBoxes.get(3).doClick());
        assertEquals(4, board.status);
        assertEquals("Close", this.frame.connectButton.getText());
        // A fresh board opening the same device reads relay 3 and the inverted relay 1 back.
        onEdt(() -> this.frame.addButton.doClick());
        this.openFirstListed();
        onEdt(() -> this.frame.readButton.doClick());
        assertArrayEquals(new boolean[] {false, true, false, true, false, false, false, false}, this.boxStates());
    }

    @Test
    void readTakesTheBitFromTheRelayName() throws Exception {
        System.setProperty("hid.devices", "04d8:00df:R6006");
        // Command 16 in output[0] makes HidDevice copy bytes 4 to 9 into its state, so output[6]=8
        // sets bit 3 of state byte 2 before the board opens the device through its own handle.
        byte[] output = new byte[16];
        output[0] = 16;
        output[6] = 8;
        PureJavaHidApi.openDevice("04d8:00df:R6006").setOutputReport((byte) 0, output, 16);
        DeviceSettings settings = new DeviceSettings();
        // Swapping the names makes relay 0 read bit 3 (set, so 1) and relay 3 read bit 0 (clear,
        // so 0); the last character of readInversion then flips relay 7 from 0 to 1.
        settings.relayNames.set(0, "GP.3");
        settings.relayNames.set(3, "GP.0");
        settings.readInversion = "00000001";
        RelayController board = this.addBoard(settings);
        this.openFirstListed();
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 1}, board.readRelayStates());
        assertEquals(4, board.status);
    }

    @Test
    void saveNameStoresItForTheSelectedBoard() throws Exception {
        onEdt(() -> this.frame.addButton.doClick());
        onEdt(() -> {
            // Saving the empty name second leaves Lab in place, and only the selected board, the
            // one just added at index 1, is renamed in both the list and the board.
            this.frame.nameField.setText("Lab");
            this.frame.saveButton.doClick();
            this.frame.nameField.setText("");
            this.frame.saveButton.doClick();
        });
        assertEquals("Lab", this.frame.deviceNames.get(1));
        assertEquals("Lab", this.frame.boards.get(1).boardName);
        assertEquals("Relay board", this.frame.deviceNames.get(0));
    }

    @Test
    void closeDropsTheSerialAndOffersOpen() throws Exception {
        System.setProperty("hid.devices", "04d8:00df:K7007");
        this.openFirstListed();
        // The relay click is what turns the caption to Close here, since the refused open leaves
        // it at Open.
        onEdt(() -> this.frame.relayBoxes.get(0).doClick());
        assertEquals("Close", this.frame.connectButton.getText());
        // The licence stand-in refuses every serial, so the test records it as an accepted open would.
        this.frame.openSerials.add("K7007");
        // Close runs disable, which takes the serial out of openSerials and sets status 2.
        onEdt(() -> this.frame.connectButton.doClick());
        assertFalse(this.frame.openSerials.contains("K7007"));
        assertEquals(2, this.frame.boards.get(0).status);
        assertEquals("Open", this.frame.connectButton.getText());
    }

    @Test
    void onlyTheSelectedBoardDrawsTheSharedControls() throws Exception {
        // Writing on the never-opened first board leaves it at status 1 with relay 0 on.
        onEdt(() -> this.frame.relayBoxes.get(0).doClick());
        onEdt(() -> this.frame.addButton.doClick());
        // refreshControls of a board that is not selected leaves the controls showing board 1's
        // state; reselecting board 0 redraws its Close caption and its checked relay 0.
        onEdt(() -> this.frame.boards.get(0).refreshControls());
        assertEquals(List.of("Click Refresh..."), this.comboItems());
        assertEquals("Open", this.frame.connectButton.getText());
        onEdt(() -> this.frame.deviceSelector.setSelectedIndex(0));
        assertEquals("Close", this.frame.connectButton.getText());
        assertTrue(this.frame.relayBoxes.get(0).isSelected());
    }
}
