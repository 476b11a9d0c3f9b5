/*
 * Shows the program's messages as dialogs over the main window; type is a JOptionPane message
 * type, 0 being the error type.
 */
package bg.alvotro.AlvotroManager27.Main;

import javax.swing.JOptionPane;

class MessageBox {
    void showMessage(String message, String title, int type) {
        JOptionPane.showMessageDialog(StartPoint.mainFrame, message, title, type);
    }
}
