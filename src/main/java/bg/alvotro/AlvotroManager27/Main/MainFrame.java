/*
 * The main window: a list of boards, the device controls that the selected board draws with
 * refreshControls, and one check box per relay of that board. Every button acts on the board
 * selected in deviceSelector.
 */
package bg.alvotro.AlvotroManager27.Main;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

final class MainFrame extends JFrame {
    /**
     * Its items come from the selected board's refreshControls; this class never fills it.
     */
    JComboBox<String> deviceCombo = new JComboBox<>();
    // Serials open in any board, so that refreshDeviceList offers none of them twice.
    List<String> openSerials = new ArrayList<>();
    JTextField nameField = new JTextField();
    DefaultListModel<String> deviceNames = new DefaultListModel<>();
    /**
     * Its selected index is also the index into boards, so deviceNames and boards must be changed
     * together and in the same order.
     */
    JList<String> deviceSelector = new JList<>(this.deviceNames);
    // In the order of deviceNames.
    List<RelayBoardBase> boards = new ArrayList<>();
    JLabel deviceLabel = new JLabel();
    JLabel secondLabel = new JLabel();
    JTextField secondField = new JTextField();
    JLabel thirdLabel = new JLabel();
    JTextField thirdField = new JTextField();
    JTextField extraField = new JTextField();
    JButton connectButton = new JButton("Open");
    JButton refreshButton = new JButton("Refresh");
    JButton saveButton = new JButton("Save");
    JButton addButton = new JButton("Add");
    JButton readButton = new JButton("Read");
    List<JCheckBox> relayBoxes = new ArrayList<>();

    /**
     * With the null layout, each component keeps only the bounds it is given; relay boxes are
     * placed later by showRelays.
     */
    MainFrame() {
        super("Relay boards");
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setLayout(null);
        this.setSize(760, 300);
        this.nameField.setBounds(95, 5, 290, 20);
        this.saveButton.setBounds(390, 5, 100, 20);
        this.refreshButton.setBounds(390, 30, 100, 20);
        this.connectButton.setBounds(495, 30, 80, 20);
        this.secondLabel.setBounds(5, 55, 90, 20);
        this.secondField.setBounds(95, 55, 290, 20);
        this.thirdLabel.setBounds(5, 80, 90, 20);
        this.thirdField.setBounds(95, 80, 290, 20);
        this.extraField.setBounds(95, 105, 290, 20);
        this.readButton.setBounds(5, 240, 80, 20);
        this.deviceSelector.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane boardScroll = new JScrollPane(this.deviceSelector);
        boardScroll.setBounds(590, 5, 150, 230);
        this.addButton.setBounds(590, 240, 150, 20);
        this.add(this.nameField);
        this.add(this.saveButton);
        this.add(this.deviceLabel);
        this.add(this.deviceCombo);
        this.add(this.refreshButton);
        this.add(this.connectButton);
        this.add(this.secondLabel);
        this.add(this.secondField);
        this.add(this.thirdLabel);
        this.add(this.thirdField);
        this.add(this.extraField);
        this.add(this.readButton);
        this.add(boardScroll);
        this.add(this.addButton);
        this.refreshButton.addActionListener(event -> this.selectedBoard().refreshDeviceList());
        // The caption, which this class never changes, picks the action: Open updates the serial
        // and opens, and any other text disables the selected board.
        this.connectButton.addActionListener(event -> {
            RelayBoardBase board = this.selectedBoard();
            if (this.connectButton.getText().equals("Open")) {
                board.updateSelectedSerial();
                board.applyWithDialogs();
            } else {
                board.disable();
            }
        });
        this.saveButton.addActionListener(event -> this.selectedBoard().saveLabel());
        // addBoard selects the new board, so the selection listener draws its controls and relay
        // boxes at once.
        this.addButton.addActionListener(event -> this.addBoard(new RelayController(new DeviceSettings())));
        // A returned 1 checks a box and any other value clears it; the array must not be longer
        // than relayBoxes, or get throws IndexOutOfBoundsException.
        this.readButton.addActionListener(event -> {
            int[] values = this.selectedBoard().readRelayStates();
            int index = 0;
            while (index < values.length) {
                this.relayBoxes.get(index).setSelected(values[index] == 1);
                ++index;
            }
        });
        this.deviceSelector.addListSelectionListener(event -> {
            // Clearing the selection also fires this listener, with index -1, which this check
            // skips because selectedBoard would throw.
            if (this.deviceSelector.getSelectedIndex() >= 0) {
                this.selectedBoard().refreshControls();
                this.showRelays();
            }
        });
    }

    /**
     * Needs a selection: with none, the index is -1 and boards.get throws
     * IndexOutOfBoundsException.
     */
    RelayBoardBase selectedBoard() {
        return this.boards.get(this.deviceSelector.getSelectedIndex());
    }

    // Adds a board under its name and selects it.
    void addBoard(RelayBoardBase board) {
        // The board must be in boards before the selection changes, because setSelectedIndex fires
        // the listener, which looks the board up by that index. The new index size()-1 is always
        // past the old selection, so the listener always runs.
        this.boards.add(board);
        this.deviceNames.addElement(board.boardName);
        this.deviceSelector.setSelectedIndex(this.boards.size() - 1);
    }

    // Replaces the relay check boxes with the selected board's; a click writes every box to it.
    private void showRelays() {
        RelayBoardBase board = this.selectedBoard();
        for (JCheckBox box : this.relayBoxes) {
            // The old boxes must leave the frame, not just the list, or they would stay drawn
            // under the new ones.
            this.remove(box);
        }
        this.relayBoxes.clear();
        int index = 0;
        // relayLabels, relayStates and enabled must each hold at least relayCount entries.
        while (index < board.relayCount) {
            JCheckBox box = new JCheckBox(board.relayLabels[index], board.relayStates[index] == 1);
            // Four boxes per row, 145 px apart, rows 25 px apart from y=140: relay 5 lands at
            // x=5+1*145=150, y=140+1*25=165.
            box.setBounds(5 + index % 4 * 145, 140 + index / 4 * 25, 140, 20);
            box.setEnabled(board.enabled[index]);
            // Each click copies every box, not just the clicked one, into the board's relayStates
            // and writes the whole 0/1 array. The board is the one captured when the box was made;
            // the boxes are rebuilt on every selection change, so it is the selected board.
            box.addActionListener(event -> {
                int relay = 0;
                while (relay < this.relayBoxes.size()) {
                    board.relayStates[relay] = this.relayBoxes.get(relay).isSelected() ? 1 : 0;
                    ++relay;
                }
                board.writeRelayStates(board.relayStates);
            });
            this.relayBoxes.add(box);
            this.add(box);
            ++index;
        }
        // With no layout manager, repaint is what clears the removed boxes from the screen.
        this.repaint();
    }
}
