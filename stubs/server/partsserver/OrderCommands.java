package partsserver;

/** Orders by state, order detail, cancel reasons, cancel, confirm receipt, delivery traces (issue 9). */
final class OrderCommands {
    private OrderCommands() {
    }

    static void register(StubServer server) {
    }
}
