package com.jd.mobiledd.sdk.core.connection;

import com.jd.mobiledd.sdk.message.BaseMessage;

import java.util.LinkedList;

/**
 * New messages go to the head and the oldest sit at the tail, so taking from the tail gives FIFO
 * order.
 */
public final class MessageReceiver {

    private MessageFilter filter;
    /**
     * Holds the messages until they're polled
     */
    private LinkedList<BaseMessage> queue;
    /**
     * At most 1000 messages are held; once full, the oldest is dropped for each new one.
     */
    private int capacity = 1000;
    private boolean cancelled = false;
    private ConnectionBase connection;

    protected MessageReceiver(ConnectionBase connection, MessageFilter filter) {
        this.connection = connection;
        this.filter = filter;
        this.queue = new LinkedList<BaseMessage>();

    }

    /**
     * Removes this receiver from its connection.
     */
    public final void cancel() {
        if (!cancelled) {
            cancelled = true;
            connection.removeReceiver(this);
        }
    }

    /**
     * Returns the oldest queued message, waiting up to the given time; null if none arrives.
     *
     * @param timeout
     * @return
     * @throws InterruptedException
     */
    public final synchronized BaseMessage receive(long timeout) throws InterruptedException {
        BaseMessage result = null;
        if (!queue.isEmpty()) {
            result = queue.removeLast();
        } else {
            // Wait until a message is delivered or the timeout expires
            long waitTime = timeout;
            long start = System.currentTimeMillis();
            try {
                // Elapsed time is subtracted after each wakeup, so spurious wakeups do not extend
                // the total wait. For example, a 500 ms timeout woken after 200 ms waits 300 ms
                // more. A timeout of 0 or less returns null at once on an empty queue.
                while (queue.isEmpty() && waitTime > 0) {
                    this.wait(waitTime);
                    long now = System.currentTimeMillis();
                    waitTime -= (now - start);
                    start = now;
                }
            } catch (InterruptedException ie) {
                throw ie;
            }
            // Return the received result
            if (queue.isEmpty()) {
                result = null;
            } else {
                result = queue.removeLast();
            }
        }
        return result;
    }

    protected final synchronized void offer(BaseMessage message) {
        if (message == null) {
            return;
        }
        // If the packet can pass the filter, add it to the message queue
        if (filter == null || filter.accept(message)) {
            if (queue.size() == capacity) {
                // Get rid of the oldest messages
                queue.removeLast();
            }
            queue.addFirst(message);
            // Notify all consumers that a new message was added to the queue
            this.notifyAll();
        }
    }
}
