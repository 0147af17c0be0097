// Stand-in for kotlinx's ChildHandle: a job's link to its parent job.
package unnamed;

public final class ParentHandle {
    private final JobBase parent;

    public ParentHandle(JobBase parent) {
        this.parent = parent;
    }

    public JobBase getParent() {
        return parent;
    }
}
