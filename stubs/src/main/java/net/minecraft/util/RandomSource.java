// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): random source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return create(System.nanoTime());
    }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt() { return r.nextInt(); }
            @Override
            public int nextInt(int bound) { return r.nextInt(bound); }
            @Override
            public long nextLong() { return r.nextLong(); }
            @Override
            public boolean nextBoolean() { return r.nextBoolean(); }
            @Override
            public float nextFloat() { return r.nextFloat(); }
            @Override
            public double nextDouble() { return r.nextDouble(); }
            @Override
            public double nextGaussian() { return r.nextGaussian(); }
            @Override
            public void setSeed(long seed) { r.setSeed(seed); }
        };
    }

    int nextInt();
    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();
    void setSeed(long seed);
}
