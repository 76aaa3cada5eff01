/*
 * Queues outgoing text packets and writes each one to the connection's output stream as a UTF-8
 * line. sendPacket2 puts packets into a bounded, fair queue and wakes any waiter. A WriterThread,
 * created by reset and launched by start, drains the queue through nextPacket and writePacket2. A
 * separate keep-alive thread writes the connection's heartbeat packet every four minutes. The
 * shared done flag stops both loops: shutdown sets it and wakes the queue, and the first
 * handleError call sets it and passes the error to the connection callback.
 */
package com.jd.mobiledd.sdk.core.net;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.utils.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * <br>功能描述:异步数据队列写入(异步:利用阻塞队列FIFO). 
 */
class PacketWriter {
    static final String TAG = PacketWriter.class.getSimpleName();
    /**
     * Holds up to 500 packets in fair FIFO order. When the queue is full, put blocks the caller of
     * sendPacket2 until the writer thread takes an entry.
     */
    final BlockingQueue<String> packetQueue = new ArrayBlockingQueue<String>(500,true);

    private Thread mKeepAliveThread;
    DataOutputStream outputStream;
    Connection connection;
    Thread writerThread;
    /**
     * Shared stop flag read by sendPacket2, nextPacket, WriterThread and the heartbeat loop. Once
     * it is true, new packets are refused and both loops leave at their next check.
     */
    boolean done;

    /**
     * 初始化连接与数据输出流.
     * @param connection 连接.
     */
    protected PacketWriter(Connection connection) {
        this.connection = connection;
        reset();
    }
    
    /**
     * 重新获取输出流并创建发送线程.
     */
    protected final void reset() {
        // Picks up whatever stream the connection holds now. Replacing writerThread makes an older
        // WriterThread fail its writer.writerThread == this check and leave its loop.
        this.outputStream = connection.outputStream;
        this.done = false;
        writerThread = new WriterThread(this);
        writerThread.setName("Packet Writer (" + connection.name + ")");
        writerThread.setDaemon(true);
    }
    

    /**
     * 将待发送的数据包放入队列.
     * @param packet 待发送或待写入的数据包.
     */
    public final boolean sendPacket2(String packet) {
        // Returns false when done is already set, or when put is interrupted or throws (a null
        // packet gives NullPointerException). Returns true only after the packet is in the queue.
        boolean isSuccess = false;
        if (!done) {
            try {
                packetQueue.put(packet);
            } catch (InterruptedException e) {
                Logger.e(TAG, "sendPacket(String packet) >>> interruptedException");
                e.printStackTrace();
                return isSuccess;
            } catch(ClassCastException ex){
                Logger.e(TAG, "sendPacket(String packet) >>> ClassCastException");
                ex.printStackTrace();
                return isSuccess;
            } catch(NullPointerException ex){
                Logger.e(TAG, "sendPacket(String packet) >>> NullPointerException");
                ex.printStackTrace();
                return isSuccess;
            }
            // put does not notify the queue's monitor, but nextPacket waits on that monitor, so
            // this notifyAll is what wakes the writer.
            synchronized (packetQueue) {
                packetQueue.notifyAll();
            }
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     *  启动发送线程.
     */
    public final void start() {
        writerThread.start();
    }
    
    /**
     * 将队列中待发送的数据移出.
     * @return String 移出的数据包.
     */
    final String nextPacket() {
    	String packet = null;
        // Polls first and waits only when the queue is empty. The result is null only when done
        // has become true.
        while (!done && (packet = packetQueue.poll()) == null) {
            try {
                synchronized (packetQueue) {
                    // Rechecked while holding the monitor. sendPacket2 and shutdown notify under
                    // the same monitor after changing state, so a packet or stop that arrives
                    // after this check still ends the wait.
                    if (!done && packetQueue.isEmpty()) {
                        packetQueue.wait();
                    }
                }
            }
            catch (InterruptedException ie) {
            	
            }
        }
        return packet;
    }

    /**
     * 同步:根据编码将数据写入流.
     * @param packet 数据包.
     */
    final synchronized void writePacket2(String packet) throws IOException {
    	// Frames each packet as its UTF-8 bytes followed by one newline byte, so "ab" goes out as
    	// 0x61 0x62 0x0A. It is flushed at once, then the connection is told about it.
    	outputStream.write(packet.getBytes("utf-8"));
        outputStream.writeByte('\n');
        outputStream.flush();
        connection.notifyPacketWritten(packet);
        
        Logger.i(TAG, "writePacket() >>> packet is " + packet);
    }
    
    /**
     * 网络异常回调.
     * @param e 异常.
     */
    public final void handleError(Exception e) {
        // Acts only once per run: the first call while open sets done and reaches the callback.
        // Later calls, or calls after shutdown or on a closed connection, do nothing. The
        // heartbeat thread may pass null.
        if (!done && !connection.isClosed()) {
            done = true;
            if(connection.callback != null){
            	connection.callback.onError(e);
            }
        }
    }

    /**
     * 初始化发送心跳线程，创建发送队列.
     */
    public final void startKeepAlive() {
    	// 4*1000*60 = 240000 ms, four minutes. This value is only logged; the task sleeps on its
    	// own interval field, which holds the same number.
    	int intervalValue = 4*1000*60;
        Logger.d(TAG, "PacketWriter.startKeepAliveProcess() >>> interval is->" + intervalValue);
        // Constructing the task fetches the heartbeat packet from the connection now; run fetches
        // it once more if it is empty.
        KeepAliveTask task = new KeepAliveTask();
        mKeepAliveThread = new Thread(task);
        // The task keeps its own thread so run can compare it with mKeepAliveThread. Calling
        // startKeepAlive again replaces the field, and the older loop exits at its next check.
        task.setThread(mKeepAliveThread);
        mKeepAliveThread.setDaemon(true);
        mKeepAliveThread.setName("Keep Alive (" + connection.name + ")");
        if (mKeepAliveThread.getState() == Thread.State.NEW) {
        	mKeepAliveThread.start();
        }
    }
    
    /**
     *  通知发送线程与心跳发送线程退出.
     */
    public final void shutdown() {
    	Logger.d(TAG, "PacketWriter.shutdown() >>>");
        // done is set before the wake-up so that nextPacket's loop condition sees it and returns
        // null. The interrupt cuts the heartbeat's four-minute sleep short.
        this.done = true;
        synchronized (packetQueue) {
            packetQueue.notifyAll();
        }
        if (mKeepAliveThread != null) {
        	mKeepAliveThread.interrupt();
        }
    }
    
    /**
     * 清空对话栈.
     */
    final void cleanup(){
    	Logger.d(TAG, "PacketWriter.cleanup() >>>");
        connection.responseMatchers.clear();
    }    
    
   /**
     * <br>功能描述: 向服务器发送心跳包.
     */
    private final class KeepAliveTask implements Runnable {
        String mKeepAlivePackage;
        private int interval = 1000*60*4;
        private Thread thread;
        public KeepAliveTask() {
        	loadHeartbeatPacket();
        }
        
        //获取心跳包
        private void loadHeartbeatPacket(){
        	mKeepAlivePackage = connection.getHeartbeatPacket();
        }
        
        /**
         * 设置当前线程对象，用于数据写入考虑.
         * @param thread 当前线程.
         */
        protected final void setThread(Thread thread) {
            this.thread = thread;
        }

        /**
         * 循环发送心跳包，直到写入结束或心跳线程被替换.
         */
        @Override
        public final void run() {
        	Logger.d(TAG, "PacketWriter.KeepAliveTask.run() >>>");
        	if(TextUtils.isEmpty(mKeepAlivePackage)){
        		loadHeartbeatPacket();
        	}
        	if (!TextUtils.isEmpty(mKeepAlivePackage)) {
                while (!done && mKeepAliveThread == thread) {
                    // Locks the stream object, then writePacket2 locks the writer. Heartbeats and
                    // queued packets therefore never interleave bytes within a line.
                    synchronized (outputStream) {
                        try {
                        	Logger.d(TAG, "PacketWriter: Send heartbeat >>> 发送心跳包" + mKeepAlivePackage);
                            writePacket2(mKeepAlivePackage);
                        } catch (Exception e) {
                        	Logger.e(TAG, "PacketWriter: Send heartbeat >>> exception:" + e.toString());
                        	// A failed write marks the writer done when the connection is still
                        	// open, so the loop ends after the current sleep.
                        	handleError(e);
                        }
                    }
                    try {
                        // An interrupt from shutdown lands here, and the loop condition then sees
                        // done.
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                    	Logger.e(TAG, "PacketWriter: Send heartbeat >>> 心跳包用户中止异常发生"+ e.toString());
                    }
                }
        	}
            if (done) {
            	Logger.d(TAG, "PacketWriter: Send heartbeat >>> status is done");
            }	
            if (mKeepAliveThread != thread) {
            	Logger.d(TAG, "PacketWriter: Send heartbeat >>> mKeepAliveThread is " + mKeepAliveThread + ", thread is " + thread);
            }
            Logger.d(TAG, "PacketWriter: Send heartbeat >>> 退出心跳发送线程");
            // Every exit path reports through handleError. If the loop ended only because the
            // thread was replaced or no heartbeat packet was available, done is still false, so
            // this call stops the writer and passes null to the callback.
            handleError(null);
        }

    }

}
