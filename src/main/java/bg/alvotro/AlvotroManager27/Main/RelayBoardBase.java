/*
 * Base of every relay board shown in the main window: the per-board fields the window and the
 * board class share, the board's timer task and the operations each board type implements.
 * status starts at 3, which refreshControls shows as "Click Refresh...".
 */
package bg.alvotro.AlvotroManager27.Main;

import java.util.Timer;
import java.util.TimerTask;

public abstract class RelayBoardBase {
    int relayCount;
    int[] relayStates;
    String[] relayLabels;
    int[] relayFlags;
    int[][] relayPulses;
    int timeoutA;
    int timeoutB;
    String boardName;
    int optionC;
    int optionD;
    boolean[] enabled;
    RelayStateHolder stateHolder;
    RelayIndexModel indexModel;
    TimerTaskHelper timerHelper;
    LabelStore labelStore;
    RelayCountModel countModel;
    Timer timer;
    // Scheduled by the board's constructor; it has no periodic work of its own.
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
        }
    };
    String serial;
    int status = 3;

    public RelayBoardBase() {
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public abstract void close();

    public abstract int getDeviceType();

    public abstract void reset();

    public abstract void updateSelectedSerial();

    public abstract void refreshDeviceList();

    public abstract String getStatusMessage();

    public abstract int applyWithDialogs();

    public abstract int applyQuietly();

    public abstract int disable();

    public abstract void saveLabel();

    public abstract void refreshControls();

    public abstract int[] readRelayStates();

    public abstract void writeRelayStates(int[] values);
}
