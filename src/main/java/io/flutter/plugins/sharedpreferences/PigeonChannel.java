/*
 * Binds each named API method to a BasicMessageChannel under the shared_preferences prefix, using
 * the plugin's codec, and bridges the channel's reply to a suspend function through a continuation
 * built here. A call that finishes at once is answered straight away, while a suspended one is
 * answered whenever its continuation is resumed.
 */
package io.flutter.plugins.sharedpreferences;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import unnamed.BasicMessageChannel;
import unnamed.FlutterEngine;

// Pigeon's platform side: runs a suspend call with the message's argument list and replies
// [result] ([null] for Unit), or [code, message, details] when it fails.
final class PigeonChannel {
    static final String PREFIX = "dev.flutter.pigeon.shared_preferences_android.";

    private PigeonChannel() {}

    @SuppressWarnings("unchecked")
    static void register(FlutterEngine engine, String name, Function2<List<Object>, Continuation<Object>, Object> call) {
        // The message is the Pigeon argument list; it is cast without any check of its shape.
        new BasicMessageChannel(engine, PREFIX + name, SharedPreferencesCodec.INSTANCE).setMessageHandler((message, reply) -> {
            Continuation<Object> done = new Continuation<Object>() {
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(Object result) {
                    reply.reply(result instanceof Result.Failure
                            ? wrapError(((Result.Failure) result).exception)
                            : Collections.singletonList(result == Unit.INSTANCE ? null : result));
                }
            };
            Object result;
            try {
                result = call.invoke((List<Object>) message, done);
            } catch (Throwable t) {
                // A synchronous throw becomes a failure value, so it reaches Dart as an error
                // reply instead of escaping the handler.
                result = ResultKt.createFailure(t);
            }
            // COROUTINE_SUSPENDED means the call will resume done itself later; answering here as
            // well would reply twice.
            if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                done.resumeWith(result);
            }
        });
    }

    /**
     * For example IllegalStateException("bad") gives ["IllegalStateException",
     * "java.lang.IllegalStateException: bad", "Cause: null, Stacktrace: …"].
     */
    static List<Object> wrapError(Throwable t) {
        return Arrays.asList(t.getClass().getSimpleName(), t.toString(),
                "Cause: " + t.getCause() + ", Stacktrace: " + Log.getStackTraceString(t));
    }
}
