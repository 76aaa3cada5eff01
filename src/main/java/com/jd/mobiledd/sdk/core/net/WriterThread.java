/*
 * Runs the PacketWriter's send loop on its own daemon thread. It writes queued packets until the
 * writer is done or replaced, then writes whatever is still queued and closes the stream. Any
 * write IOException goes to handleError.
 */
package com.jd.mobiledd.sdk.core.net;

import com.jd.mobiledd.sdk.utils.Logger;

import java.io.IOException;

/**
 * <br>功能描述: 消息出栈：消息对列轮询
 */
final class WriterThread extends Thread {
	final PacketWriter writer;
	  
	WriterThread(PacketWriter writer){
		this.writer = writer;
	}
    
    /**
     * 轮询数据包，将其写入数据流.
     */
    @Override
    public final void run() {
        try {
        	Logger.d(PacketWriter.TAG, "PacketWriter.writePackets() >>> start writer....");
            // Leaves the loop when done is set or when reset has installed a different thread. A
            // null from nextPacket means done and is skipped.
            while (!writer.done && writer.writerThread == this) {
            	String packet = writer.nextPacket();
                if(packet != null){
                	writer.writePacket2(packet);
                }
            }
        	// 写出队列中剩余的数据包
            while (!writer.packetQueue.isEmpty()) {
                String packet = null;
                packet = writer.packetQueue.remove();
                if(packet != null){
                	writer.writePacket2(packet);
                }
            }
            writer.packetQueue.clear();
            try {
            	// Failures while closing are ignored.
            	writer.outputStream.close();
            } catch (Exception e) {
            }
        }
        catch (IOException ioe) {
        	Logger.e(PacketWriter.TAG, "Exception:PacketWriter() >>> IOException:" + ioe.toString() + " ,done->" + writer.done + " ,isSocketClosed->" + writer.connection.isClosed());
        	// A write failure lands here, so no further queued packets are written and the stream
        	// is not closed by this thread.
        	writer.handleError(ioe);
        }
    }
}
