package partsserver;

/** Registers every part's commands on the server. */
final class Commands {
    private Commands() {
    }

    static void register(StubServer server) {
        StartCommands.register(server);
    }
}
