/*
 * Wraps a local file, or an empty object, as an upload source; its size, type, checksum and dates
 * live in the inherited metadata map. The file constructor uses the file name as the key and
 * stores Content-Length, a Content-Type taken from the extension and, when hashing succeeds, a
 * Content-MD5, but it opens no upload stream. getDataInputStream opens that stream on first use
 * and, if the length is still zero, fills it in from available() or -1. StreamUploadEntity then
 * reads the stream and checks cancelled between chunks. close releases the stream once the upload
 * is finished.
 */
package com.jd.sdk.storage;

import com.jd.storage.error.ServiceException;
import com.jd.storage.service.StorageMarker;
import com.jd.sdk.util.HttpUtils;
import com.jd.sdk.util.JssLog;
import com.jd.sdk.util.MimeTypes;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * 将要上传的文件对象转成StorageObject进行上传.
 * 
 */
public final class StorageObject extends StorageItemBase implements Closeable {
    /**
     * Set to true by setContentLength only when a positive size is stored. Nothing shown sets it
     * back to false.
     */
    protected boolean hasReadSource;

    private final String logTag2="JSS-SDK";
    /**
     * Stays null for a file-backed object until getDataInputStream opens the file.
     */
    protected transient InputStream dataInputStream=null;

    protected boolean isSealed = false;

    /**
     * Set only through setBucketName; neither constructor fills it in, and clone leaves it null.
     */
    protected String bucketName = null;
    /**
     * Set only by the file constructor, and opened lazily by getDataInputStream when no stream is
     * held.
     */
    protected File dataInputFile = null;

    /**
     * 监听回调.
     */
    public StorageMarker listener = null;
    
    /**
     * 用户停止上传标识
     */
    protected boolean cancelled = false;

    /**
     * Leaves the key null and the metadata empty; with no file and no stream, getDataInputStream
     * returns null.
     */
    public StorageObject() {
        JssLog.debug(logTag2, "StoragetObject, StorageObject() ---->");
    }

    /**
     * Used by the file constructor and by clone to set the key, which getKey reads back as the
     * inherited name.
     */
    private StorageObject(final String key) {
        super(key);
        JssLog.debug(logTag2, "StoragetObject, StorageObject(" + key + ") ---->");
    }
    
    /**
     * Constructs a StorageObject directly from a file.
     * 
     * @param file
     *            the file containing the object's input stream.
     */
    public StorageObject(final File file) {
        this(file.getName());
        JssLog.debug(logTag2, "StorageObject, StorageObject(File: "+file +") ---->");
        // Runs before the existence check; for a missing file, length() gives 0, and the
        // constructor then throws in the else branch.
        setContentLength(file.length());

        // Chosen from the name's extension only, e.g. report.pdf uses the pdf entry; an unknown or
        // absent extension gives application/octet-stream.
        String contentType = MimeTypes.getInstance().getMimeType(file.getName());
        JssLog.debug(logTag2, "StoragetObject, setContentType(ContentType: "+contentType +") ---->  ");
        addMetadata("Content-Type", contentType);
        
        //设置文件对象
        if (file.exists()) {
            JssLog.debug(logTag2, "StoragetObject, setDataInputFile() ---->");
            // Left null so the first getDataInputStream call opens a fresh stream. The MD5 below
            // reads through its own separate stream.
            this.dataInputStream = null;
            this.dataInputFile = file;
            try {
                // The digest bytes become a string through HttpUtils.bytesToString; any exception
                // while opening, reading or hashing only skips Content-MD5 and does not stop
                // construction.
                final byte[] md5Hash = HttpUtils.computeMd5(new FileInputStream(file));
                JssLog.debug(logTag2, "StoragetObject, setMd5Hash() ---->");
                //设置文件的 Content-MD5
                addMetadata("Content-MD5", HttpUtils.bytesToString(md5Hash));
            } catch (final Exception e) { //md5计算异常时忽略
            }
        }else{
            throw new RuntimeException("不能读文件: " + file.getAbsolutePath());
        }

    }

    /**
     * 拷贝对象
     * @return StorageObject
     */
    @Override
    public final Object clone() {
    	JssLog.debug(logTag2, "StoragetObject, clone() ---->");
    	// bucketName, listener, cancelled and hasReadSource are not carried over and keep their
    	// defaults in the copy.
    	StorageObject storage = new StorageObject(getKey());
        // Both objects now hold the same stream object, so reading or closing it through one
        // affects the other.
        storage.dataInputStream = this.dataInputStream;
        storage.isSealed = this.isSealed;
        storage.dataInputFile = this.dataInputFile;
        
        // copy all metadata
        Map <String ,Object > metadata= getMetadataMap();
        JssLog.debug(logTag2, "addAllMetadata() ---->" + "meadata:" + metadata);
        Iterator<Map.Entry<String, Object>> it = metadata.entrySet().iterator();
        // Each entry goes back in through the typed overloads. Date values stay Dates, while
        // String values pass through this class's date parsing again, so an unparseable
        // Last-Modified string stays a String.
        while (it.hasNext()) {
             Map.Entry<String, Object> entry = it.next();
             Object obj = entry.getValue();
             if(obj instanceof String){
                 storage.addMetadata(entry.getKey().toString(), (String)obj);
             }else if(obj instanceof Date){
                 //Date
                 storage.addMetadata(entry.getKey().toString(), (Date)obj);
             }
        }
        
        return storage;
    }

    /**
     * 获取当前对象的字符串表示形式
     * @return String
     */
    @Override
    public final String toString() {
        final StringBuilder buffer = new StringBuilder().append("StorageObject [key=")
                .append(getKey()).append(", lastModified=");
        JssLog.debug(logTag2, "StoragetObject, getLastModifiedDate() ---->");
        // Shows Last-Modified when it is set, otherwise Date, which may itself be absent and then
        // prints as null.
        final Object lastModifiedDate = getMetadata("Last-Modified");
        return buffer
                .append((null != lastModifiedDate) ? lastModifiedDate
                        : getMetadata("Date")).append(
                        ", dataInputStream=").append(this.dataInputStream).append(
                        ", Metadata=").append(getMetadataMap()).append("]")
                .toString();
    }

    /**
     * 获取存储桶名称.
     * @return String
     */
    public final String getBucketName() {
        JssLog.debug(logTag2, "StoragetObject, getBucketName() ---->");
        return this.bucketName;
    }

    /**
     * 设置存储桶名称.
     * @param bucketName the bucket name to set
     */
    public final void setBucketName(final String bucketName) {
        JssLog.debug(logTag2, "StoragetObject, setBucketName("+bucketName+") ---->");
        this.bucketName = bucketName;
    }
    
    /**
     * 获取数据对象输入流.
     * 若有，则返回;否则，将dataInputFile转成FileInputStream流对象返回.
     * 此方法将被上传接口使用.
     * @return InputStream
     */
    public final InputStream getDataInputStream() {
        JssLog.debug(logTag2, "StoragetObject, getDataInputStream() ---->");
        // Opened once and then cached, so every later call returns the same stream object; a
        // missing file turns the checked FileNotFoundException into a ServiceException.
        if (this.dataInputStream == null && this.dataInputFile != null) {
            try {
                this.dataInputStream = new FileInputStream(this.dataInputFile);
            } catch (final FileNotFoundException e) {
                throw new ServiceException("Cannot open file input stream", e);
            }
        }
        
        if (this.dataInputStream == null) {
            return null;
        } else {
            try {
                // Only an unset or zero length is replaced. Example: with no Content-Length and
                // 500 bytes available, "500" is stored. An empty file, whose constructor stored
                // "0", finds 0 available and stores "-1", which StreamUploadEntity reads as copy
                // until EOF.
                if (getContentLength() == 0) {
                    final int available = this.dataInputStream.available();
                    if (available == 0) {
                        // Unknown data length
                        setContentLength(-1);
                    } else {
                        setContentLength(available);
                    }
                }
            } catch (final IOException e) {
                // A failing available() is reported with the same message as a failed open.
                throw new ServiceException("Cannot open file input stream", e);
            }
            
            return this.dataInputStream;
        }
    }

    /**
     *  获取长度
     * @return long
     */
    public final long getContentLength() {
        final Object contentLength = getMetadata("Content-Length");
        // setContentLength stores the length as a String, so it parses back; a missing key reads
        // as 0, which getDataInputStream treats as an unknown length.
        return (contentLength == null) ? 0 : Long.parseLong(contentLength.toString());
    }

    /**
     *  设置长度
     * @param size
     */
    private void setContentLength(final long size) {
        JssLog.debug(logTag2, "StoragetObject, setContentLength(size: "+size +") ---->  ");
        addMetadata("Content-Length", String.valueOf(size));
        // Zero and -1 leave hasReadSource as it was.
        if (size > 0) {
            setHasReadSource(true);
        }
    }
    
    /**
     * 获取key的值.
     * @return String
     */
    public final String getKey() {
        JssLog.debug(logTag2, "StoragetObject, getKey() ---->  ");
        return super.getName();
    }

    /**
     * 添加自定义属性.
     * @param key
     * @param value
     */
    @Override
    public final void addMetadata(final String name, final String value) {
        JssLog.debug(logTag2, "StoragetObject, addMetadata(name:+"+name+", String value:" + value+")  ---->");
        // Only these two keys are converted; every other key is stored exactly as given.
        if ("Last-Modified".equals(name)
                || "Date".equals(name)) {
            JssLog.debug(logTag2, "---- METADATA_HEADER_LAST_MODIFIED_DATE.equals(name) || METADATA_HEADER_DATE.equals(name) ----");
            try {
                //把时间格式转成date
                final Date parsedDate = value.toString().indexOf("-") >= 0 ? HttpUtils
                        .parseDate(value) : HttpUtils.parseRfc822Date(value);
                super.addMetadata(name, parsedDate);
                return;
            } catch (final ParseException e) {
            }
        }
        super.addMetadata(name, value);
    }

    /**
     * 获取是否已有数据源的标识
     * @return boolean
     */
    public final boolean isHasReadSource() {
        JssLog.debug(logTag2, "isHasReadSource() ---->: isHasReadSource: "+this.hasReadSource);
        return this.hasReadSource;
    }

    /**
     * 设置是否已有数据源的标识
     * @param hasReadSource
     */
    public final void setHasReadSource(final boolean hasReadSource) {
        // Public, so callers can also clear the flag that setContentLength sets.
        JssLog.debug(logTag2, "setHasReadSource(hasReadSource: "+hasReadSource+") ---->");
        this.hasReadSource = hasReadSource;
    }

    @Override
    public final void close() {
        JssLog.debug(logTag2, "close() ---->");
        // Closes only the stream. dataInputStream stays non-null, so getDataInputStream keeps
        // returning this closed stream rather than reopening the file.
        if (this.dataInputStream != null) {
            JssLog.debug(logTag2, "---- dataInputStream != null ----");
            try {
                // An IOException here is logged and not rethrown.
                this.dataInputStream.close();
            } catch (final IOException e) {
                JssLog.error(logTag2, "----close Excepiton ----" + e.toString());
            }
        }
    }

}
