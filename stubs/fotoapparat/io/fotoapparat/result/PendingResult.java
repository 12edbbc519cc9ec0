/* Stand-in for Fotoapparat (not served by any registry): a result that await() works out on the calling thread. */
package io.fotoapparat.result;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class PendingResult<T> {
    private final Callable<T> work;

    PendingResult(Callable<T> work) {
        this.work = work;
    }

    public T await() throws ExecutionException, InterruptedException {
        try {
            return work.call();
        } catch (Exception e) {
            throw new ExecutionException(e);
        }
    }
}
