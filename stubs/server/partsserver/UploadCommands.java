package partsserver;

/** File uploads (the qiniu SDK's form upload), upload tokens, stored files, the ask-price request (issue 7). */
final class UploadCommands {
    private UploadCommands() {
    }

    static void register(StubServer server) {
    }
}
