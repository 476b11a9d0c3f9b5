/*
 * Settings of one 8-relay board, held as field defaults: relay names "GP.0" to "GP.7", whose
 * number after the dot is the relay's bit in the relay mask, and per-relay inversion flags.
 */
package bg.alvotro.AlvotroManager27.Main;

import java.util.ArrayList;
import java.util.List;

final class DeviceSettings {
    String relayCountText = "8";
    int timeoutA;
    int timeoutB;
    String boardName = "Relay board";
    int optionC;
    int optionD;
    List<String> relayNames = new ArrayList<>();
    // The read loop is sized by this list; it holds the same relays as relayNames.
    List<String> relayList = this.relayNames;
    String readInversion = "00000000";
    String writeInversion = "00000000";

    DeviceSettings() {
        int index = 0;
        while (index < 8) {
            this.relayNames.add("GP." + index);
            ++index;
        }
    }
}
