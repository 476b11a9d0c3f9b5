/*
 * Model of a board's relay count; RelayController builds one
 * and nothing reads it, so the constructor ignores its arguments.
 */
package bg.alvotro.AlvotroManager27.Main;

final class RelayCountModel {
    RelayCountModel(RelayController relayController, int relayCount) {
    }
}
