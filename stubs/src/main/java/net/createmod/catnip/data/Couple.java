// Stand-in for the host (Minecraft 1.21.1 / NeoForge / Create / Ponder): Catnip's Couple, a pair of two values of one type.
package net.createmod.catnip.data;

public class Couple<T> {
    private final T first;
    private final T second;

    protected Couple(T first, T second) {
        this.first = first;
        this.second = second;
    }

    public static <T> Couple<T> create(T first, T second) {
        return new Couple<>(first, second);
    }

    public T getFirst() {
        return first;
    }

    public T getSecond() {
        return second;
    }

    public T get(boolean first) {
        return first ? this.first : second;
    }

    public Couple<T> swap() {
        return new Couple<>(second, first);
    }
}
