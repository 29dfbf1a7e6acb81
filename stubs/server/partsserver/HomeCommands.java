package partsserver;

/** The start's other screens: home page, news, brands of a device type, part-name search, the Mine tab (issue 3). */
final class HomeCommands {
    private HomeCommands() {
    }

    static void register(StubServer server) {
    }
}
