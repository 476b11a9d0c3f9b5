/*
 * Six bytes mirroring offsets 4 to 9 of the 16-byte reports; both constructors ignore their
 * arguments.
 */
package bg.alvotro.AlvotroManager27.Main;

import java.io.Serializable;

final class RelayState
implements Serializable {
    byte status;
    byte mode;
    byte relayMask;
    byte config1;
    byte config2;
    byte config3;

    private RelayState(RelayController relayController) {
    }

    RelayState(RelayController relayController, byte marker) {
        this(relayController);
    }
}
