package partsserver;

/** Accounts: login with password, verify codes, register, reset the password (issue 4). */
final class AccountCommands {
    private AccountCommands() {
    }

    static void register(StubServer server) {
    }
}
