package androidx.core.app;

/**
 * The app's own {@link JobIntentService} (androidx holds no such class): it lives in this package
 * to override the package-private {@code dequeueWork()}, where the job engine can throw a
 * SecurityException when the job has already finished; such work is dropped instead of crashing
 * the process.
 */
public abstract class SafeJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException ignored) {
            return null;
        }
    }
}
