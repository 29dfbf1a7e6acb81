package partsserver;

/** The cart, addresses at checkout and placing orders (issue 8). */
final class CartCommands {
    private CartCommands() {
    }

    static void register(StubServer server) {
    }
}
