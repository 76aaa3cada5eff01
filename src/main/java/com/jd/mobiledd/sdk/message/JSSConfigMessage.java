/*
 * Adds JSS settings to the message header and keeps them in a private SharedPreferences file.
 * saveJSSConfig writes the host name and both keys encrypted by AesHexCipher with
 * JDToolkit.getKey(), and the bucket names and timeout as plain text. init reads the same six keys
 * and decrypts the same three. dateTime is neither saved nor loaded.
 */
package com.jd.mobiledd.sdk.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.utils.AesHexCipher;
import com.jd.mobiledd.sdk.utils.JDToolkit;

public class JSSConfigMessage extends BaseMessage {
    private static final long serialVersionUID = 1L;
    public String jssHostName;
    public String jssAccessKey;
    public String jssSercretkey;
    public String jssFileBucketName;
    public String jssImgBucketName;
    public String jssTimeout;
    public String dateTime;
    
    @Override
    public String toString() {
        return "JSSConfigMessage [jssAccessKey=" + jssAccessKey + ", jssFileBucketName="
            + jssFileBucketName + ", jssHostName=" + jssHostName + ", jssImgBucketName="
            + jssImgBucketName + ", jssSercretkey=" + jssSercretkey + ", jssTimeout=" + jssTimeout
            + "]";
    }
    
    /**
     * 保存到配置文件中
     */
    public void saveJSSConfig(Context context){
        // The file name must match the one init opens.
        SharedPreferences TCharSp = context.getSharedPreferences("jd_im_sdk_client_preferences",
        		Context.MODE_PRIVATE);
        
        try {
            SharedPreferences.Editor ed = TCharSp.edit();
            ed.putString("jssHostName", AesHexCipher.encryptGbkHex(jssHostName,JDToolkit.getKey()));
            ed.putString("jssAccessKey", AesHexCipher.encryptGbkHex(jssAccessKey,JDToolkit.getKey()));
            ed.putString("jssSercretkey", AesHexCipher.encryptGbkHex(jssSercretkey,JDToolkit.getKey()));
            ed.putString("jssFileBucketName", jssFileBucketName);
            ed.putString("jssImgBucketName", jssImgBucketName);
            ed.putString("jssTimeout", jssTimeout);
            // commit() writes synchronously on the calling thread.
            ed.commit();
        }catch (Exception ex){
            
        }
    }
    
    /**
     * 从配置文件中获取到
     */
    public void init(Context context){
        SharedPreferences TCharSp = context.getSharedPreferences("jd_im_sdk_client_preferences",
        		Context.MODE_PRIVATE);
        try {
            String old = TCharSp.getString("jssHostName",null);
            // Missing or empty encrypted values are skipped, so the field keeps its current value;
            // the plain fields below become null instead.
            if (!TextUtils.isEmpty(old)){
                jssHostName = AesHexCipher.decryptGbkHex(old,JDToolkit.getKey());
            }
            old = TCharSp.getString("jssAccessKey",null);
            if (!TextUtils.isEmpty(old)){
                jssAccessKey = AesHexCipher.decryptGbkHex(old,JDToolkit.getKey());
            }
            old = TCharSp.getString("jssSercretkey",null);
            if (!TextUtils.isEmpty(old)){
                jssSercretkey = AesHexCipher.decryptGbkHex(old,JDToolkit.getKey());
            }
            jssTimeout = TCharSp.getString("jssTimeout",null);
            jssImgBucketName = TCharSp.getString("jssImgBucketName",null);
            jssFileBucketName = TCharSp.getString("jssFileBucketName",null);
        }catch (Exception ex){
            
        }
    }

    
}
