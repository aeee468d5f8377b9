// Stand-in for the connectivity measurement SDK's task mapper (the SDK is not served here): its
// callers only hold it, so it has no members.
package app.connectivity;

public class TaskMapper {
}
