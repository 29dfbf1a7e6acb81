/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

/** Registers every part's commands on the server. */
final class Commands {
    private Commands() {
    }

    static void register(StubServer server) {
        StartCommands.register(server);
        HomeCommands.register(server);
        AccountCommands.register(server);
        GoodsCommands.register(server);
        DetailCommands.register(server);
        UploadCommands.register(server);
        CartCommands.register(server);
        OrderCommands.register(server);
        UserCommands.register(server);
        SettingsCommands.register(server);
        ChatCommands.register(server);
    }
}
