package com.zalmebex.schoolcar.view.shell.uitools.resutils.id;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Generator of IDs.
 */
public final class IdGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(IdGenerator.class);

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private IdGenerator() {

    }

    /**
     * @return next generated ID. The range of returned values is <1; 16M>.
     */
    public static int next() {
        // Compare-and-set loop: retries when another thread advanced the counter between get and
        // set, so concurrent calls get distinct IDs.
        for (;;) {
            final int result = NEXT_ID.get();
            int newValue = result + 1;
            // After 0x00FFFFFF (16777215) the counter wraps to 1, so 0 is never returned and IDs
            // repeat after that many calls.
            if (newValue > 0x00FFFFFF) {
                // Max value was exceeded - start 'counting' again
                newValue = 1;
            }
            if (NEXT_ID.compareAndSet(result, newValue)) {
                LOGGER.trace("Next generated ID is: {}", result);
                return result;
            }
        }
    }
}
