/*
 * Unit tests for library pieces under Robolectric: QR finder-pattern detection, polynomial
 * arithmetic over a Galois field, luminance cropping, coroutine internals (the emission-context
 * check, a one-shot state machine, a single-handler cancellable job), saved-state parcelling, the
 * message schema cache and the semaphore settings. Each test builds the objects directly and
 * checks results against values worked out by hand. Recorder is a continuation that keeps every
 * result it gets, and the three message classes differ only in the number they give
 * MessageInfoData.
 */
package unnamed;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    private static final CoroutineContext EMPTY = EmptyCoroutineContext.INSTANCE;

    @Test
    public void finderPatternRatioAndCrossChecks() throws Exception {
        // Version 1 at 4 px a module from x = 16: finder centers at 30 and 86, each ring 28 px wide.
        BitMatrix qr = new QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 116, 116);
        List<BasePoint> found = new ArrayList<>();
        FinderPatternFinder finder = new FinderPatternFinder(qr, found::add);
        // 4, 4, 12, 4, 4 is the 1:1:3:1:1 ring at 4 px a module, 28 px in all; every-equal or
        // zero-width runs fail the ratio.
        int[] ring = {4, 4, 12, 4, 4};
        assertTrue(FinderPatternFinder.matchesPatternRatio(ring));
        assertFalse(FinderPatternFinder.matchesPatternRatio(new int[]{4, 4, 4, 4, 4}));
        assertFalse(FinderPatternFinder.matchesPatternRatio(new int[]{0, 4, 12, 4, 4}));
        // Each pair is a row and the ring's end column, so the centre is the end minus 14: rows 30
        // and 86 with ends at 44 and 100 give the three corners.
        int[][] rowAndEnd = {{30, 44}, {30, 100}, {86, 44}};
        for (int[] c : rowAndEnd) assertTrue(finder.handlePossibleCenter(c[0], c[1], ring));
        // After one pass each candidate has been seen only once, which isn't enough for confirmed
        // centers.
        assertFalse(finder.haveConsistentConfirmedCenters());
        for (int[] c : rowAndEnd) assertTrue(finder.handlePossibleCenter(c[0], c[1], ring));
        assertEquals(3, found.size());
        assertTrue(finder.haveConsistentConfirmedCenters());
        // Index 1 is the top-right candidate; the second pass raised its count to 2 while keeping
        // module size 4.
        SizedPoint topRight = (SizedPoint) finder.possibleCenters.get(1);
        assertEquals(86f, topRight.x, 0.01f);
        assertEquals(30f, topRight.y, 0.01f);
        assertEquals(4f, topRight.moduleSize, 0.01f);
        assertEquals(2, topRight.count);
        // A half-size guess fails the vertical cross-check; so does the quiet zone.
        assertFalse(finder.handlePossibleCenter(30, 44, new int[]{2, 2, 6, 2, 2}));
        assertFalse(finder.handlePossibleCenter(5, 20, ring));
        assertEquals(3, finder.possibleCenters.size());
    }

    @Test
    public void polynomialArithmetic() {
        GenericGF field = GenericGF.defaultField;
        // Leading zero coefficients are dropped, leaving x + 2, which prints with 2 as a.
        GenericGFPoly p = new GenericGFPoly(field, new int[]{0, 0, 1, 2});
        assertEquals(1, p.getDegree());
        assertEquals("x + a", p.toString());
        // Addition is XOR, so at 1 the value is 1 + 2 = 3 and at 2 it is 2 + 2 = 0.
        assertEquals(3, p.evaluateAt(1));
        assertEquals(0, p.evaluateAt(2));
        // (x + 2)(x + 3): the x term is 2 XOR 3 = 1 and the constant is 2 times 3 in the field,
        // which is 6.
        GenericGFPoly product = p.multiply(new GenericGFPoly(field, new int[]{1, 3}));
        assertArrayEquals(new int[]{1, 1, 6}, product.coefficients);
        assertEquals("x^2 + x + a^26", product.toString());
        // 3 is a root of the x + 3 factor, so the product vanishes there.
        assertEquals(0, product.evaluateAt(3));
        assertTrue(p.addOrSubtract(p).isZero());
        // 0x80 times 2 overflows a byte and is reduced to 0x1D within the field.
        assertArrayEquals(new int[]{0x80, 0x1D}, p.multiplyByScalar(0x80).coefficients);
        // multiplyByMonomial(2, 1) multiplies by x squared, appending two zero coefficients.
        assertArrayEquals(new int[]{1, 2, 0, 0}, p.multiplyByMonomial(2, 1).coefficients);
        // A zero coefficient gives back the field's shared zero polynomial.
        assertSame(field.zero, p.multiplyByMonomial(3, 0));
    }

    @Test
    public void cropBounds() {
        byte[] data = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        // The 12 bytes form a 4 by 3 image; the crop keeps the top-left 2 by 2.
        CroppedLuminanceSource crop = new CroppedLuminanceSource(data, 4, 3, 2, 2);
        assertArrayEquals(new byte[]{0, 1, 4, 5}, crop.getMatrix());
        assertArrayEquals(new byte[]{4, 5}, crop.getRow(1, null));
        // Row 2 is outside the 2-row crop and throws.
        assertThrows(IllegalArgumentException.class, () -> crop.getRow(2, null));
        // A crop the size of the whole image returns the source array itself, and a full-width
        // crop returns its leading rows.
        assertSame(data, new CroppedLuminanceSource(data, 4, 3, 4, 3).getMatrix());
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7}, new CroppedLuminanceSource(data, 4, 3, 4, 2).getMatrix());
        // A crop wider or taller than the source is refused.
        assertThrows(IllegalArgumentException.class, () -> new CroppedLuminanceSource(data, 4, 3, 5, 1));
        assertThrows(IllegalArgumentException.class, () -> new CroppedLuminanceSource(data, 4, 3, 1, 4));
    }

    @Test
    public void emissionFromAnotherCoroutine() {
        JobBase collector = new JobBase(EMPTY);
        // The collect context holds two elements, the job and the undispatched tag, and folding a
        // context with the counter counts elements that match the collector.
        CoroutineContext collectContext = collector.context.plus(UndispatchedTag.INSTANCE);
        CoroutineEmissionCounter counter = new CoroutineEmissionCounter(new CheckedCollector(collectContext));
        assertEquals(2, (int) collectContext.fold(0, counter));
        ScopedCoroutine scope = new ScopedCoroutine(collectContext, new Recorder());
        // The scoped coroutine's context has the same elements, so it also counts 2.
        assertEquals(2, (int) scope.context.fold(0, counter));
        // An element the collector's context lacks spoils the count.
        assertEquals(Integer.MIN_VALUE, (int) collectContext.fold(0, new CoroutineEmissionCounter(new CheckedCollector(collector.context))));
        // A context whose job differs from the collector's, whether a fresh job or a handler job,
        // fails the fold with the emission error.
        for (JobBase other : new JobBase[]{new JobBase(EMPTY), new CancellableHandler(collectContext, new MessageChannel())}) {
            IllegalStateException e = assertThrows(IllegalStateException.class,
                    () -> other.context.plus(UndispatchedTag.INSTANCE).fold(0, counter));
            assertTrue(e.getMessage().contains("Emission from another coroutine is detected"));
        }
    }

    @Test
    public void coroutineResumedTwice() {
        Recorder done = new Recorder();
        List<Object> calls = new ArrayList<>();
        // The body records what it is called with and suspends every time.
        CoroutineStateMachine machine = new CoroutineStateMachine(c -> {
            calls.add(c);
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }, done);
        // The first resume runs the body with the machine itself as the continuation, so nothing
        // completes yet.
        machine.resumeWith(Unit.INSTANCE);
        assertEquals(List.of(machine), calls);
        assertTrue(done.results.isEmpty());
        // The second resume passes "value" straight to the completion without running the body
        // again.
        machine.resumeWith("value");
        assertEquals(List.of("value"), done.results);
        // Once completed, invokeSuspend refuses to run, and the body was still called only once.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> machine.invokeSuspend("again"));
        assertEquals("This coroutine had already completed", e.getMessage());
        assertEquals(1, calls.size());
    }

    @Test
    public void secondCloseHandler() {
        List<Object> calls = new ArrayList<>();
        CancellableHandler job = new CancellableHandler(EMPTY, new MessageChannel());
        CompletionHandler first = cause -> calls.add("first " + cause);
        // Only one handler fits; a second is refused, and the message names the first.
        job.registerHandler(first);
        IllegalStateException busy = assertThrows(IllegalStateException.class, () -> job.registerHandler(calls::add));
        assertEquals("Another handler is already registered: " + first, busy.getMessage());
        // Completing the job runs the handler with a null cause, after which the slot counts as
        // used.
        job.resumeWith("done");
        assertEquals(List.of("first null"), calls);
        IllegalStateException used = assertThrows(IllegalStateException.class, () -> job.registerHandler(calls::add));
        assertEquals("Another handler was already registered and successfully invoked", used.getMessage());

        // Closed before a handler came: it runs at once with the close cause, a default one here.
        CancellableHandler cancelled = new CancellableHandler(EMPTY, new MessageChannel());
        // Cancelled with no cause, the job runs a later handler at once with a default
        // JobCancellationException.
        cancelled.cancelFromParent(null);
        cancelled.registerHandler(calls::add);
        assertTrue(calls.get(1) instanceof JobCancellationException);
        assertEquals("Job was cancelled", ((Throwable) calls.get(1)).getMessage());

        // A failure the closed channel can't take goes to the thread's uncaught-exception handler.
        MessageChannel closed = new MessageChannel();
        // This channel is closed before use, so failures sent to it can't be delivered.
        closed.cancelImpl(null, false);
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler old = thread.getUncaughtExceptionHandler();
        List<Throwable> undelivered = new ArrayList<>();
        // The thread's handler is swapped to collect undelivered failures and is restored in
        // finally so other tests keep the old one.
        thread.setUncaughtExceptionHandler((t, ex) -> undelivered.add(ex));
        try {
            IOException failure = new IOException("lost");
            // An open channel takes its failure, and a CancellationException on a closed one is
            // dropped, so only the IOException on the closed channel reaches the handler.
            new CancellableHandler(EMPTY, new MessageChannel()).resumeWith(new Result.Failure(new IOException("kept")));
            new CancellableHandler(EMPTY, closed).resumeWith(new Result.Failure(new CancellationException("handled")));
            new CancellableHandler(EMPTY, closed).resumeWith(new Result.Failure(failure));
            assertEquals(List.of(failure), undelivered);
        } finally {
            thread.setUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void parcelRoundTrip() {
        Bundle values = new Bundle();
        values.putString("query", "abc");
        // The values bundle survives the round trip, and the EMPTY_STATE super state reads back as
        // the same instance.
        ParceledState back = (ParceledState) roundTrip(new ParceledState(SavedStateBase.EMPTY_STATE, values));
        assertEquals("abc", back.values.getString("query"));
        assertSame(SavedStateBase.EMPTY_STATE, back.superState);
        assertSame(SavedStateBase.EMPTY_STATE, roundTrip(SavedStateBase.EMPTY_STATE));
        // A base state built around values, not around the empty state, makes the round trip
        // throw.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> roundTrip(new SavedStateBase(values)));
        assertEquals("superState must be null", e.getMessage());
    }

    @Test
    public void schemaCache() {
        SchemaRegistry registry = new SchemaRegistry();
        MsgSchema schema = registry.schemaFor(Proto2.class);
        // A second lookup returns the cached schema object.
        assertSame(schema, registry.schemaFor(Proto2.class));
        assertSame(ExtensionHandlers.lite, ((SchemaBuilder) schema).extensions);
        assertNull(((SchemaBuilder) registry.schemaFor(Proto3.class)).extensions);
        assertTrue(((MessageSetHandler) registry.schemaFor(MessageSet.class)).defaultInstance instanceof MessageSet);
        // One cache entry per message class; a null class throws NullPointerException.
        assertEquals(3, registry.schemaCache.size());
        assertThrows(NullPointerException.class, () -> registry.schemaFor(null));
    }

    @Test
    public void semaphorePropertiesAreRead() {
        // The property has to be set before SemaphoreConstants is first read; the other value
        // keeps its default of 100.
        System.setProperty("kotlinx.coroutines.semaphore.segmentSize", "32");
        try {
            assertEquals(32, SemaphoreConstants.SEGMENT_SIZE);
            assertEquals(100, SemaphoreConstants.MAX_SPIN_CYCLES);
        } finally {
            // Cleared in finally so later tests see the default.
            System.clearProperty("kotlinx.coroutines.semaphore.segmentSize");
        }
    }

    private Parcelable roundTrip(Parcelable state) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(state, 0);
            // The read position is rewound to the start before reading back what was just written.
            parcel.setDataPosition(0);
            return parcel.readParcelable(getClass().getClassLoader());
        } finally {
            // Recycled in finally so the pooled parcel is returned even when the read throws.
            parcel.recycle();
        }
    }

    /**
     * A continuation with an empty context that records each result in order.
     */
    static final class Recorder implements Continuation<Object> {
        final List<Object> results = new ArrayList<>();

        @Override
        public CoroutineContext getContext() {
            return EMPTY;
        }

        @Override
        public void resumeWith(Object result) {
            results.add(result);
        }
    }

    static final class Proto2 extends LiteMessage {
        @Override
        public MessageInfoData buildMessageInfo() {
            // The three message classes differ only in the number given to MessageInfoData, which
            // schemaCache shows picks the schema kind.
            return new MessageInfoData(this, 1);
        }
    }

    static final class Proto3 extends LiteMessage {
        @Override
        public MessageInfoData buildMessageInfo() {
            return new MessageInfoData(this, 0);
        }
    }

    static final class MessageSet extends LiteMessage {
        @Override
        public MessageInfoData buildMessageInfo() {
            return new MessageInfoData(this, 3);
        }
    }
}
