/*
 * Requests GDPR consent through ConsentManager, using the host's style.
 */
package app.consent

import app.privacy.ConsentManager
import app.privacy.ConsentType

internal class ConsentUpdateLambda(val host: ConsentHost) {
    suspend operator fun invoke() {
        ConsentManager.requestConsent(ConsentType.GDPR, host.style)
    }
}
