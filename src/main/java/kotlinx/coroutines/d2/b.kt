package kotlinx.coroutines.d2

public interface b<Q>
