package partsserver;

/** Goods lists: search, brand lists, stock, sorting, filters, paging (issue 5). */
final class GoodsCommands {
    private GoodsCommands() {
    }

    static void register(StubServer server) {
    }
}
