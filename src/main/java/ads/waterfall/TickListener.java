/*
 * Called by DisplayTimer on each tick.
 */
package ads.waterfall;

public interface TickListener {
    void onTick();
}
