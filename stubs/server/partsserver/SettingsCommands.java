package partsserver;

/** Update check, APK download, settings info, logout and the agreement page (issue 11). */
final class SettingsCommands {
    private SettingsCommands() {
    }

    static void register(StubServer server) {
    }
}
