/*
 * Describes a consent source by version, duration policy and enabled flag, plus a
 * continuation-taking load.
 */
package app.consent.flow;

import app.coroutine.Continuation;
import kotlin.time.Duration;
import kotlin.Unit;

public interface ConsentSource {
    public Double getVersion();

    public Duration getPolicy();

    public Boolean isEnabled();

    public Object load(Continuation continuation);

    public static abstract class Defaults {
        /**
         * The default load ignores both arguments and returns Unit.
         */
        public static Object loadDefault(ConsentSource consentSource, Continuation continuation) {
            return Unit.INSTANCE;
        }
    }
}
