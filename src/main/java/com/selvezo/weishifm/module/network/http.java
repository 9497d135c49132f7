/*
 * Performs a blocking HTTP GET and returns the response body decoded as UTF-8. It returns null for
 * any non-200 status or any exception. The method is static and synchronized, so concurrent calls
 * run one after another, and it must not run on the main thread.
 */
package com.selvezo.weishifm.module.network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class http {
    private http() {
        
    }
    
    public synchronized static String httpGet(String strURL) {
        InputStream is = null;
        String strResult = null;
        try {
            URL url = new URL(strURL);// 创建一个 URL 对象
            URLConnection conn = url.openConnection();// 创建一个 URLConnection 对象 
            // The status text is only temporary: the success branch replaces it with the body, and
            // the failure branch and any exception replace it with null.
            strResult = "http status code: " + ((HttpURLConnection) conn).getResponseCode() + "\n";
            if (HttpURLConnection.HTTP_OK == ((HttpURLConnection) conn).getResponseCode()) {// 成功连接到服务器 
                is = conn.getInputStream();// 打开网路连接
                BufferedInputStream bufi = new BufferedInputStream(is);
                int current = 0;
                ByteArrayBuffer bytearray = new ByteArrayBuffer(32);
                // The body is read one byte at a time into a buffer that starts at 32 bytes and
                // grows as needed.
                while (((current = bufi.read()) != -1)) {
                    bytearray.append((byte) current);
                }
                strResult = EncodingUtils.getString(bytearray.toByteArray(), "UTF-8");
                bufi.close();
                is.close();
            } else {
                Log.i("Main", "connection failed");
                strResult = null;
            }

        } catch (Exception e) {
            strResult = null;
        } finally {
            // 读取出错时也关闭输入流
            try {
                // Closes the stream if an exception left it open. Closing it a second time after a
                // successful read does no harm.
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
        return strResult;
    }

}
