/*
 * Returns a dependency's version only when the checker reports it available; only EXOPLAYER has a
 * version lookup, so every other dependency yields null.
 */
package app.connectivity

class DependencyVersionResolver(
    private val dependenciesChecker: DependenciesChecker,
    private val exoPlayerVersionChecker: ExoPlayerVersionChecker
) {
    fun getVersion(dependency: Dependencies.Dependency): String? {
        if (!dependenciesChecker.isAvailable(dependency)) {
            return null
        }

        return when (dependency) {
            Dependencies.Dependency.EXOPLAYER -> exoPlayerVersionChecker.getVersion()
            else -> null
        }
    }
}
