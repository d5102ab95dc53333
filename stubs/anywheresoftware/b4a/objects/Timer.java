// Replacement of the B4A Timer: raises <eventName>_tick on its module every interval ms on the main looper while enabled.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class Timer {
    private BA ba;
    private String tickSub;
    private long interval;
    private boolean enabled;
    private Runnable tick;

    public void Initialize(BA ba, String eventName, long interval) {
        setEnabled(false);
        this.ba = ba;
        this.tickSub = eventName + "_tick";
        this.interval = interval;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        if (value == enabled)
            return;
        if (value && ba == null)
            throw new IllegalStateException("Timer should first be initialized.");
        enabled = value;
        if (value)
            schedule();
        else
            cancel();
    }

    // A new interval restarts the count of a running timer.
    public void setInterval(long value) {
        interval = value;
        if (enabled) {
            cancel();
            schedule();
        }
    }

    private void schedule() {
        tick = new Runnable() {
            @Override
            public void run() {
                if (!enabled || tick != this)
                    return;
                BA.handler.postDelayed(this, interval);
                ba.raiseEvent(Timer.this, tickSub);
            }
        };
        BA.handler.postDelayed(tick, interval);
    }

    private void cancel() {
        if (tick != null)
            BA.handler.removeCallbacks(tick);
        tick = null;
    }
}
