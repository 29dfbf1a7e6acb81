package partsserver;

/** Goods detail, add to cart, device types, models and the applicable-model tags (issue 6). */
final class DetailCommands {
    private DetailCommands() {
    }

    static void register(StubServer server) {
    }
}
