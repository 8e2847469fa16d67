// Stand-in for Google Play services' Task (not reachable from here): an already finished task
// holding a result or the exception it failed with.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception == null) {
            return result;
        }
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        // A failure of another type comes out as a plain RuntimeException; Play services throws
        // RuntimeExecutionException, a subclass, here.
        throw new RuntimeException(exception);
    }
}
