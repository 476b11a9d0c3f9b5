/*
 * Model of a board's relay indexes; RelayController builds one
 * and nothing reads it, so the constructor ignores its arguments.
 */
package bg.alvotro.AlvotroManager27.Main;

final class RelayIndexModel {
    RelayIndexModel(RelayController relayController, int relayCount) {
    }
}
