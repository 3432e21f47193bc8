package com.solralio.payment_sdk.scanner

import java.util.ArrayDeque

/**
 * The last decoded frames, at most [capacity]. A barcode is confirmed once the latest frames all
 * read the same text and symbology.
 */
class ResultQueue(private val capacity: Int) {
    private val entries = ArrayDeque<QueueEntry>()

    @Synchronized
    fun offer(entry: QueueEntry) {
        if (entries.size == capacity) entries.removeFirst()
        entries.addLast(entry)
    }

    @Synchronized
    fun clear() = entries.clear()

    /**
     * The latest [count] entries, oldest first, when they all match the newest one; otherwise an
     * empty list. Entries are consumed by a match, so the same frames confirm a barcode once.
     */
    @Synchronized
    fun resultMatch(count: Int): List<QueueEntry> {
        if (count < 1 || entries.size < count) return emptyList()
        val latest = entries.toList().takeLast(count)
        val last = latest.last()
        if (latest.any { it.barcode != last.barcode || it.symbology != last.symbology }) return emptyList()
        entries.clear()
        return latest
    }
}
