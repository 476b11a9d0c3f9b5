/*
 * Holder of a board's per-relay states; RelayController builds one
 * and nothing reads it, so the constructor ignores its arguments.
 */
package bg.alvotro.AlvotroManager27.Main;

final class RelayStateHolder {
    RelayStateHolder(RelayController relayController, int relayCount) {
    }
}
