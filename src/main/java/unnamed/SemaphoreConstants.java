/*
 * Shared marker tokens and tuning values for a segment-based semaphore.
 */
package unnamed;

public abstract class SemaphoreConstants {
	public static final int MAX_SPIN_CYCLES;
	public static final int SEGMENT_SIZE;
	public static final NamedToken PERMIT = new NamedToken("PERMIT", 3);
	public static final NamedToken TAKEN = new NamedToken("TAKEN", 3);
	public static final NamedToken BROKEN = new NamedToken("BROKEN", 3);
	public static final NamedToken CANCELLED = new NamedToken("CANCELLED", 3);

	static {
		// Both values come from system properties. Without them, they fall back to 100 spin cycles
		// and a segment size of 16.
		MAX_SPIN_CYCLES = CommonUtils.systemPropInt("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 12);
		SEGMENT_SIZE = CommonUtils.systemPropInt("kotlinx.coroutines.semaphore.segmentSize", 16, 12);
	}
}
