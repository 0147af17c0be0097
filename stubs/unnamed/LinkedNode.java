// Stand-in for kotlinx's LockFreeLinkedListNode: a node of the lists jobs and channels keep.
package unnamed;

public class LinkedNode {
}
