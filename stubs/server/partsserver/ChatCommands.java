/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

/** Chat: the WebSocket side and the message HTTP commands. */
final class ChatCommands {
    private ChatCommands() {
    }

    static void register(StubServer server) {
        // requestSeller: the trader group of the user or guest, and the trader's phone
        server.command(65566, request -> ChatState.of(request.store).requestSeller(request));
        // the three cmd-0 requests, told apart by pid
        server.command(0, request -> {
            ChatState chat = ChatState.of(request.store);
            int uid = chat.uidOf(request.head);
            int type = request.integer("type", 0);
            int gtype = request.integer("gtype", 0);
            long from = request.body.has("seq_from") ? request.body.get("seq_from").getAsLong() : 0;
            long to = request.body.has("seq_to") ? request.body.get("seq_to").getAsLong() : 0;
            switch (request.pid()) {
                case "report_read_msg":
                    return chat.read(uid, type, gtype, type == 1 ? request.integer("gid", 0) : request.integer("peer_uid", 0), from, to);
                case "get_unread_msg_count":
                    return chat.unreadCounts(uid, type, gtype, type == 1 ? request.integer("gid", 0) : request.integer("from", 0), from, to);
                case "withdraw_msg":
                    return chat.withdraw(uid, type, gtype, request.integer("gid", 0), request.body.has("seq") ? request.body.get("seq").getAsLong() : 0);
                default:
                    return Reply.error(-10008, "unknown command 0 " + request.pid());
            }
        });
        ChatSocket.start(server.store());
    }
}
