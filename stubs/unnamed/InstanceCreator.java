// Stand-in for protobuf's NewInstanceSchema: makes new message instances.
package unnamed;

public final class InstanceCreator {
}
