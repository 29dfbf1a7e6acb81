/*
 * Singleton Comparator that orders MessageModel items newest first by timestamp.
 */
package com.eldaren.prints.partsmall.entity.chat;

import java.util.Comparator;

final class MessageComparator implements Comparator {

    private static final MessageComparator instance = new MessageComparator();

    private MessageComparator() {
    }

    public static Comparator getInstance() {
        return instance;
    }

    @Override
    public int compare(Object item1, Object item2) {
        // Arguments that are not MessageModel instances throw ClassCastException here.
        MessageModel m1 = (MessageModel) item1;
        MessageModel m2 = (MessageModel) item2;
        // Arguments are swapped so later timestamps sort first: timestamps 5 and 9 give
        // Long.compare(9, 5) = 1, placing the item with 9 ahead.
        return Long.compare(m2.getTimestamp(), m1.getTimestamp());
    }
}
