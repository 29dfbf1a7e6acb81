package partsserver;

/** The user's profile, name, email, avatar and address book (issue 10). */
final class UserCommands {
    private UserCommands() {
    }

    static void register(StubServer server) {
    }
}
