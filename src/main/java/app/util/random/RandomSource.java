package app.util.random;

import randomness.DelegatingRandom;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Simple random source that delegates to [java.util.concurrent.ThreadLocalRandom].
 */
public final class RandomSource extends DelegatingRandom {
    @Override
    public Random getRandom() {
        // The result belongs to the calling thread; do not share it across threads.
        return ThreadLocalRandom.current();
    }
}
