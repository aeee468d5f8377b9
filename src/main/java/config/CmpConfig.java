package config;

/**
 * Configuration of the consent management platform, held by {@link app.cmp.CmpStore}.
 */
public final class CmpConfig {
}
