package api

/**
 * The weather web API. Its calls come with the web API issue.
 */
interface WebService
