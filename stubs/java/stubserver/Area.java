package stubserver;

/** One area of the backend stand-in: registers its routes (and any seed files) on start-up. */
public interface Area {
    void register(Router router, StubServer server);
}
