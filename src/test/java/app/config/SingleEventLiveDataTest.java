/*
 * Checks that SingleIntEventLiveData hands each value set on it to the observer present at the
 * time and keeps none back for an observer that arrives later. The owners come from a helper that
 * moves their LifecycleRegistry to RESUMED at once, so every observer is active on registration
 * and setValue delivers synchronously.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A one-off event (a message id, a dialog to show) reaches one observer once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingleEventLiveDataTest {

    private static LifecycleOwner resumedOwner() {
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.RESUMED);
        return owner;
    }

    @Test
    public void anEventIsDeliveredOnceAndNotReplayedToALaterObserver() {
        SingleIntEventLiveData messages = new SingleIntEventLiveData();
        List<Integer> seen = new ArrayList<>();
        messages.observeInt(resumedOwner(), seen::add);
        messages.setValue(5);
        messages.setValue(7);

        List<Object> late = new ArrayList<>();
        // A plain LiveData would hand this new active observer its last value, 7; the event holder
        // gives it none.
        messages.observe(resumedOwner(), late::add);

        assertEquals(Arrays.asList(5, 7), seen);
        assertEquals(0, late.size());
    }
}
