/*
 * Checks and prepares upload and link requests, then hands them to abstract hooks that a subclass
 * implements. putObject first checks the bucket name (empty, too wide, pattern), then the object
 * (data source, size, name), and calls doPutObject with PLATFORM only if every check passes; each
 * failure throws ServiceException with a StorageErrorCode key. createOutLink normalizes the object
 * name and delegates to doCreateOutLink. renameMetadataKeys drops length and MD5 entries and
 * prefixes custom keys, using the two prefix hooks.
 */
package com.jd.storage.service;

import android.os.Environment;

import com.jd.storage.auth.Credentials;
import com.jd.storage.error.ServiceException;
import com.jd.storage.constant.Constants;
import com.jd.storage.constant.ServicePointType;
import com.jd.sdk.storage.StorageObject;
import com.jd.sdk.util.JssLog;
import com.jd.sdk.util.RequestUtil;
import com.jd.sdk.util.StringWidth;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StorageServiceBase {

    protected final String tag = "JSS-SDK";

    protected Credentials credentials = null;

    private boolean initialized = false;

    /**
     * 构造
     *
     * @param credentials 认证
     */
    public StorageServiceBase(Credentials credentials) {
        // Constants.debug must be set before construction for logging to start. Logs then go to
        // the device's external storage directory.
        if (Constants.debug) {
            JssLog.enabled = true;
            JssLog.setLogDir(Environment.getExternalStorageDirectory().getAbsolutePath());
            JssLog.debug(tag, "StorageServiceBase, StorageServiceBase(credentials: " + credentials + ")");
        }
        this.credentials = credentials;
    }

    /**
     * 返回访问密钥
     *
     * @return the credentials
     */
    public final Credentials getProviderCredentials() {
        JssLog.debug(tag, "StorageServiceBase, getProviderCredentials() ---->");
        return this.credentials;
    }

    /**
     * 获得访问对象的地址
     *
     * @param bucketName 桶名
     * @param objectName 对象名
     * @return 外链访问地址
     */
    public final String createOutLink(String bucketName, String objectName) {
        // The name is normalized before the log line below, so the log shows the form that is sent
        // on.
        objectName = RequestUtil.normalizeObjectName(objectName);
        JssLog.debug(tag, "StorageServiceBase, createOutLink(bucketName: "
                + bucketName + ", objectName:" + objectName + ", invalidTime:"
                + 0 + ")");
        return this.doCreateOutLink(bucketName, objectName,
                ServicePointType.OUTLINKSERVICEPOINT);
    }

    /**
     * 校验桶名和文件对象后上传文件
     *
     * @param bucketName 文件桶名
     * @param object     文件对象
     * @return 文件对象
     */
    public final StorageObject putObject(String bucketName, StorageObject object) {
        JssLog.debug(tag, "StorageServiceBase, putObject(bucketName: "
                + bucketName + ", object:" + object + ")");
        JssLog.debug(tag, "StorageServiceBase, validBucket(bucketName: "
                + bucketName + ")");
        // A null or whitespace-only name throws with "118", which maps to the empty-bucket-name
        // description.
        if (bucketName == null || "".equals(bucketName.trim())) {
            throw new ServiceException("Empty Bucket name", "118");
        }
        // A name that StringWidth judges too wide throws with "116", and its measured width is put
        // in the message.
        if (!StringWidth.isShortEnough(bucketName)) {
            throw new ServiceException("Bucket name："
                    + bucketName
                    + " length is more than 100<"
                    + StringWidth.getDisplayWidth(bucketName)
                    + ".",
                    "116");
        }
        // Anchored with ^ and $, so the whole name must match. The first and last characters must
        // be ASCII letters, digits or characters from the first listed range; the middle allows up
        // to 100 more characters, adding underscore, whitespace, dot, hyphen and a second range.
        // At least two characters are needed: "ab" and "my-bucket" pass, while "a", "-abc" and
        // "abc." throw "117".
        Pattern pattern = Pattern.compile("(^[a-zA-Z0-9\u4e00-\u9fa5])[a-zA-Z0-9_\\s\\.\\-\u4e00-\u9fa5\ufe30-\uffa0]{0,100}([a-zA-Z0-9\u4e00-\u9fa5]+$)");
        Matcher matcher = pattern.matcher(bucketName);
        boolean isCorrect = matcher.find();
        if (!isCorrect) {
            throw new ServiceException("Bucket name: " + bucketName
                    + ", contain invalidate characator.",
                    "117");
        }
        JssLog.debug(tag, "StorageServiceBase, invalidObject(object: " + object
                + ")");
        // The data-source and size checks run before the name checks, so an object with neither
        // data nor a name reports "object119".
        if (object.getDataInputStream() == null || !object.isHasReadSource()) {
            throw new ServiceException("object's data source is null",
                    "object119");
        }
        // 5G
        if (object.getContentLength() >= 5368709120L) {
            // 5368709120 is 5 × 1024³, and a length equal to it is also rejected.
            throw new ServiceException("object's content length over 5g",
                    "object120");
        }
        // Object names get the same empty and width checks as bucket names but not the character
        // pattern.
        if (object.getName() == null || "".equals(object.getName().trim())) {
            throw new ServiceException("Empty Object name", "object118");
        }
        if (!StringWidth.isShortEnough(object.getName())) {
            throw new ServiceException("Object name："
                    + object.getName()
                    + " length is more than 100<"
                    + StringWidth.getDisplayWidth(object.getName())
                    + ".",
                    "object116");
        }
        // Only reached once every check above has passed.
        return this.doPutObject(bucketName, object, ServicePointType.PLATFORM);
    }

    /**
     * 重命名元数据，丢弃content-md5和content-length，给非标准的key加上前缀
     *
     * @param metadata 元数据
     * @return 处理后的元数据
     */
    public final Map<String, Object> renameMetadataKeys(Map<String, Object> metadata) {

        JssLog.debug(tag, "StorageServiceBase, renameMetadataKeys(bucketName: "
                + metadata + ")");
        // A null map yields this empty map rather than null.
        Map<String, Object> correctKeyMetadata = new HashMap<String, Object>();
        if (metadata != null) {
            Set<Entry<String, Object>> entries = metadata.entrySet();
            for (Entry<String, Object> entry : entries) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Keys are compared after lowercasing, so "Content-MD5" and "CONTENT-LENGTH" are
                // both dropped.
                if (!key.toLowerCase().equals("content-md5") && !key.toLowerCase().equals("content-length")) {
                    // Standard keys and keys already starting with getMetadataPrefix are kept as
                    // they are. Any other key gets getMetadataKeyPrefix prepended, so "Color"
                    // becomes getMetadataKeyPrefix() + "Color".
                    if (!RequestUtil.standardMetadataKeys.contains(key
                            .toLowerCase(Locale.getDefault()))
                            && !key.startsWith(getMetadataPrefix())) {
                        key = getMetadataKeyPrefix() + key;
                    }
                    // If two source keys end up the same after prefixing, the one iterated later
                    // replaces the other.
                    correctKeyMetadata.put(key, value);
                }
            }
            return correctKeyMetadata;
        }
        return correctKeyMetadata;
    }

    /**
     * Receives a bucket name and object that have already passed every check in putObject.
     */
    protected abstract StorageObject doPutObject(String bucketName, StorageObject object, ServicePointType type);

    /**
     * Receives the object name after RequestUtil.normalizeObjectName.
     */
    protected abstract String doCreateOutLink(String bucketName, String objectName, ServicePointType outlinkservicepoint);

    /**
     * 返回元数据前缀
     *
     * @return 元数据前缀
     */
    public abstract String getMetadataPrefix();

    /**
     * 返回元数据key前缀
     *
     * @return 元数据key前缀
     */
    public abstract String getMetadataKeyPrefix();
}
