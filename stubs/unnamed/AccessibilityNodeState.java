// Stand-in for AccessibilityBridge.SemanticsNode: a node of Flutter's semantics tree, by id.
package unnamed;

public final class AccessibilityNodeState {
    public final int id;

    public AccessibilityNodeState(int id) {
        this.id = id;
    }
}
