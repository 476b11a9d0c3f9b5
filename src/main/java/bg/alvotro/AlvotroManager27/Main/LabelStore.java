/*
 * Store of a board's relay labels; RelayController builds one
 * and nothing reads it, so the constructor ignores its arguments.
 */
package bg.alvotro.AlvotroManager27.Main;

final class LabelStore {
    LabelStore(RelayController relayController, int relayCount) {
    }
}
