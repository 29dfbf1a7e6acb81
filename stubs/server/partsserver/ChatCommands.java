package partsserver;

/** Chat: the WebSocket side and the message HTTP commands (issue 12). */
final class ChatCommands {
    private ChatCommands() {
    }

    static void register(StubServer server) {
    }
}
