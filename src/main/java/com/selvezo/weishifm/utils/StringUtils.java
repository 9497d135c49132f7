/*
 * Static helpers that cut a file name from a path, turn a playback position into a percentage and
 * strip punctuation from text.
 */
package com.selvezo.weishifm.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String处理工具类
 */
public class StringUtils {
    /**
     * 从路径URL中截取文件名
     *
     * @param filePath
     * @return
     */
    public static String getFileName(String filePath) {
        // With no slash, -1 + 1 gives 0 and the whole string is returned; "a/b/x.mp3" gives
        // "x.mp3".
        int index = filePath.lastIndexOf("/") + 1;
        String name = filePath.substring(index,filePath.length());
        return name;
    }

    /**
     * 计算音频播放百分比
     *
     * @param curPosition
     * @param duration
     * @return
     */
    public static int getCurProgress(long curPosition, long duration) {
        // Uses float division, so 30000 of 120000 gives 25. A zero duration yields Infinity or
        // NaN, which cast to Integer.MAX_VALUE or 0.
        int intCurProgress = (int) ((float) curPosition / duration * 100);
        return intCurProgress;
    }
    
    //过滤特殊字符
    public static String getEventStr(String str){ 
    	
        String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】'；：”“’。，、？《》]";
        // 这里是将特殊字符去除
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
   }
}
