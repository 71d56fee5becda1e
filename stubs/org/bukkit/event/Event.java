/* Stand-in for the server API, which the registries here do not serve. */
package org.bukkit.event;

/** Something the server tells its listeners about; a listener may cancel it. */
public abstract class Event {
    /**
     * Every event is cancellable here; in Bukkit only events implementing Cancellable are.
     */
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
