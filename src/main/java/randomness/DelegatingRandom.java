package randomness;

import java.util.Random;

/** A Random whose numbers all come from the Random that getRandom() gives at each call. */
public abstract class DelegatingRandom extends Random {
    public abstract Random getRandom();

    @Override
    protected int next(int bits) {
        return getRandom().nextInt() >>> (32 - bits);
    }

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }

    @Override
    public int nextInt(int bound) {
        return getRandom().nextInt(bound);
    }

    @Override
    public long nextLong() {
        return getRandom().nextLong();
    }

    @Override
    public double nextDouble() {
        return getRandom().nextDouble();
    }
}
