// Stand-in for Architectury's EventResult (whether a listener lets an event go on); only what this project uses.
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult();

    private EventResult() {
    }

    public static EventResult pass() {
        return PASS;
    }
}
