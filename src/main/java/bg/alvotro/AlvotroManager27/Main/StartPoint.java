/*
 * Starts the program on the Swing event thread: creates the message box and the main window,
 * stores both where the boards read them, adds the first board and shows the window.
 */
package bg.alvotro.AlvotroManager27.Main;

import javax.swing.SwingUtilities;

public final class StartPoint {
    static MainFrame mainFrame;
    static MessageBox messageBox;

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            StartPoint.messageBox = new MessageBox();
            // Set before the first board draws its controls, which read it.
            StartPoint.mainFrame = new MainFrame();
            StartPoint.mainFrame.addBoard(new RelayController(new DeviceSettings()));
            StartPoint.mainFrame.setVisible(true);
        });
    }
}
