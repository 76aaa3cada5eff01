package com.jd.sdk.storage;

import com.jd.sdk.util.JssLog;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 输入流Entity,使用InputStream直接分段上传文件.
 * 
 */
public final class StreamUploadEntity extends AbstractHttpEntity {//InputStreamEntity
    /**
     * The same stream object the StorageObject holds, so reading or closing it here also consumes
     * or closes the StorageObject's stream.
     */
    private final InputStream content;
    private final long contentLength;
    private final String logTag="JSS-SDK";
    private StorageObject source;

    public StreamUploadEntity(final StorageObject storage) {
        super();
        // getDataInputStream opens the file stream on first call and may rewrite Content-Length,
        // so it must run before the length is read below.
        if (storage!=null && storage.getDataInputStream()==null) {
            throw new IllegalArgumentException("Source input stream may not be null");
        }
        this.content = storage.getDataInputStream();
        // Read after getDataInputStream, so an unset or zero length may already be replaced by
        // available() or by -1 for unknown.
        this.contentLength = storage.getContentLength();
        this.source = storage;
    }

    /**
     * The stream is read once and closed in writeTo, so it cannot be sent a second time.
     */
    public final boolean isRepeatable() {
        return false;
    }

    @Override
    public final long getContentLength() {
        return this.contentLength;
    }

    @Override
    public final InputStream getContent() throws IOException {
        return this.content;
    }

    /**
     * 写出数据,用户停止上传时中断.
     */
    @Override
    public final void writeTo(final OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        final InputStream instream = this.content;
        try {
            final byte[] buffer = new byte[2048];
            // A negative length, set to -1 by getDataInputStream when available() is 0, means
            // copy until EOF. This branch does not check cancelled.
            if (this.contentLength < 0) {
                // consume until EOF
                int l;
                while ((l = instream.read(buffer)) != -1) {
                    outstream.write(buffer, 0, l);
                }

            } else {
                // consume no more than length
                long remaining = this.contentLength;
                while (remaining > 0) {
                    // Reads never exceed the bytes still owed. For 5000 bytes the reads are 2048,
                    // 2048 and 904. The int cast is bounded by 2048.
                    final int l = instream.read(buffer, 0, (int) Math.min(2048, remaining));
                    // A stream that ends early stops the copy without an error, having sent fewer
                    // bytes than contentLength.
                    if (l == -1) {
                        break;
                    }
                    // ///////////////////////////////////////////////////////////
                    // 写到OutputStream
                    // ///////////////////////////////////////////////////////////
                    outstream.write(buffer, 0, l);
                    remaining -= l;
                    // Checked only after a chunk is written, so up to 2048 bytes can still go out
                    // after cancel. The IOException aborts the request.
                    if(this.source.cancelled){
                        JssLog.debug(this.logTag, "JSSInputStreamEntity: interrupted");
                        String errMsg="upload_inrrupted_by_user";
                        throw new IOException(errMsg);
                    }
                }
            }
        } finally {
            // Runs on every exit, including cancellation.
            instream.close();
        }
    }

    public final boolean isStreaming() {
        return true;// true indicates that the content is obtained from a stream.
    }

    @Override
    public final void consumeContent() throws IOException {
        this.content.close();
    }

}
