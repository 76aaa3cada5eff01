/*
 * Maps file-name extensions to MIME types using a table built once, on the first getInstance call,
 * from the classpath resource /mime.types. getInstance is synchronized, so concurrent first calls
 * still build a single instance. After that, getMimeType only reads the map and falls back to
 * application/octet-stream.
 */
package com.jd.sdk.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 媒体类型工具(MIME TYPE).
 * 
 */
public final class MimeTypes {
    private static MimeTypes instance = null;

    private final Map<String, String> mimeTypeMap = new HashMap<String, String>();

    private MimeTypes() {
    }

    /**
     * 单例方式,扫描文档构建;
     * @return MimeTypes
     */
    public static synchronized MimeTypes getInstance() {
        if (instance == null) {
            // Create singleton instance
            instance = new MimeTypes();
            // If the resource is absent, the map stays empty and every lookup returns
            // application/octet-stream.
            InputStream is = instance.getClass().getResourceAsStream("/mime.types");
            if (is != null) {
                // Parse mime.types file to build type-map
                try {
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = null;
                    // A read error stops parsing but keeps the entries read so far.
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        // Exclude comments and empty lines
                        if (line.startsWith("#") || line.length() == 0) {
                            continue;
                        }
                        // Each line is a type followed by its extensions, split on spaces or tabs,
                        // and a line with a single token is skipped. Example: "image/png png" maps
                        // png to image/png, and a later line naming the same extension overwrites
                        // that mapping.
                        StringTokenizer st = new StringTokenizer(line, " \t");
                        if (st.countTokens() > 1) {
                            String mimeType = st.nextToken();
                            while (st.hasMoreTokens()) {
                                String extn = st.nextToken();
                                instance.mimeTypeMap.put(extn, mimeType);
                            }
                        }
                    }
                } catch (IOException e) {
                    //ignoring exception
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        //ignoring exception
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 根据文件扩展名获取媒体类型
     * @param f
     * @return String
     */
    public final String getMimeType(final String f) {
        String mimeType = null;
        String tmpfileName = f;
        // Get file's name extension
        int period = tmpfileName.lastIndexOf(".");
        if (period > 0 && period + 1 < tmpfileName.length()) {
            tmpfileName = tmpfileName.substring(period + 1);
            if (mimeTypeMap.keySet().contains(tmpfileName)) {
                mimeType = mimeTypeMap.get(tmpfileName);
            }
        }
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

}
