/*
 * Helper of a board's timer task; RelayController builds one
 * and nothing reads it, so the constructor ignores its argument.
 */
package bg.alvotro.AlvotroManager27.Main;

final class TimerTaskHelper {
    TimerTaskHelper(RelayController relayController) {
    }
}
