/*
 * Turns chat message HTML into plain text and offers small string helpers for the chat screens.
 * getCharSequence scans img tags with IMG_PATTERN and replaces each with an emotion code looked up
 * by the image file name in _EmotionsMap. getOriginalCharSequence then passes that result through
 * replaceHtmlChars to decode entities from htmlCharMap. Both maps are filled once in static
 * initializers and are only read afterwards. The other helpers are independent: length and width
 * checks, hex decoding, ID generation and URL or image-link detection.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

    public final static String IMG_REGEX = "<img.*?src=.*?(http.*?)\".*?>";
    /**
     * Group 1 captures the href URL of an anchor that directly wraps an img tag; only the closing
     * '>' of "</a>" is optional.
     */
    public final static String MULTI_IMG_REGEX = "<a.*?href=.*?(http.*?)\".*?><img.*?/></a>?";
    /**
     * Keyed by the last path segment of an image URL, not by the full URL.
     */
    private static final HashMap<String, String> _EmotionsMap = new HashMap<String, String>();

    // 表情图片文件名 -> 表情代码
    static {
        _EmotionsMap.put("feidian.gif", "#E-口罩");
        _EmotionsMap.put("good.gif", "#E-很棒");
        _EmotionsMap.put("gift.gif", "#E-礼物");
        _EmotionsMap.put("sleepy.gif", "#E-瞌睡");
        _EmotionsMap.put("wenhao.gif", "#E-问号");
        _EmotionsMap.put("pride.gif", "#E-傲慢");
        _EmotionsMap.put("deyi.gif", "#E-得意");
        _EmotionsMap.put("tear.gif", "#E-衰样");
        _EmotionsMap.put("cafe.gif", "#E-咖啡");
        _EmotionsMap.put("fankun.gif", "#E-犯困");
        _EmotionsMap.put("kuku.gif", "#E-酷酷");
        _EmotionsMap.put("victory.gif", "#E-胜利");
        _EmotionsMap.put("suprise.gif", "#E-惊讶");
        _EmotionsMap.put("titter.gif", "#E-偷笑");
        _EmotionsMap.put("liulei.gif", "#E-流泪");
        _EmotionsMap.put("sad.gif", "#E-悲伤");
        _EmotionsMap.put("bird.gif", "#E-飞鸟");
        _EmotionsMap.put("cigarette.gif", "#E-大兵");
        _EmotionsMap.put("hit.gif", "#E-击打");
        _EmotionsMap.put("sweat.gif", "#E-流汗");
        _EmotionsMap.put("mad.gif", "#E-疯狂");
        _EmotionsMap.put("kulo.gif", "#E-骷髅");
        _EmotionsMap.put("angry.gif", "#E-愤怒");
        _EmotionsMap.put("handshake.gif", "#E-握手");
        _EmotionsMap.put("pick.gif", "#E-猪猪");
        _EmotionsMap.put("cry.gif", "#E-大哭");
        _EmotionsMap.put("huffy.gif", "#E-怒火");
        _EmotionsMap.put("bulle.gif", "#E-灯泡");
        _EmotionsMap.put("sun.gif", "#E-太阳");
        _EmotionsMap.put("kiss.gif", "#E-香吻");
        _EmotionsMap.put("shutup.gif", "#E-闭嘴");
        _EmotionsMap.put("time.gif", "#E-时间");
        _EmotionsMap.put("shy.gif", "#E-害羞");
        _EmotionsMap.put("weixiao.gif", "#E-微笑");
        _EmotionsMap.put("biggrin.gif", "#E-憨笑");
        _EmotionsMap.put("cake.gif", "#E-蛋糕");
        _EmotionsMap.put("curse.gif", "#E-咒骂");
        _EmotionsMap.put("hug.gif", "#E-拥抱");
        _EmotionsMap.put("cole.gif", "#E-可乐");
        _EmotionsMap.put("piezui.gif", "#E-撇嘴");
        _EmotionsMap.put("fadai.gif", "#E-发呆");
        _EmotionsMap.put("loveliness.gif", "#E-可爱");
        _EmotionsMap.put("fendou.gif", "#E-奋斗");
        _EmotionsMap.put("call.gif", "#E-电话");
        _EmotionsMap.put("football.gif", "#E-足球");
        _EmotionsMap.put("lemon.gif", "#E-柠檬");
        _EmotionsMap.put("funk.gif", "#E-惊恐");
        _EmotionsMap.put("ganga.gif", "#E-尴尬");
        _EmotionsMap.put("hungry.gif", "#E-饥饿");
        _EmotionsMap.put("xinggan.gif", "#E-色色");
        _EmotionsMap.put("rice.gif", "#E-米饭");
        _EmotionsMap.put("bye.gif", "#E-拜拜");
        _EmotionsMap.put("tongue.gif", "#E-调皮");
        _EmotionsMap.put("lol.gif", "#E-奸笑");

        _EmotionsMap.put("baiyan.gif", "#E-白眼");
        _EmotionsMap.put("flower.gif", "#E-花朵");
        _EmotionsMap.put("happy.gif", "#E-高兴");
        _EmotionsMap.put("otu.gif", "#E-呕吐");
        _EmotionsMap.put("shocked.gif", "#E-震惊");
        _EmotionsMap.put("dizzy.gif", "#E-眩晕");
    }

    /**
     * Compiled once and reused by every call instead of being compiled per message.
     */
    private final static Pattern IMG_PATTERN = Pattern.compile(IMG_REGEX);
    public final static Pattern MULTI_IMG_PATTERN = Pattern.compile(MULTI_IMG_REGEX);


    /**
     * 获取字符串中的图片地址信息,并匹配表情
     *
     * @param src
     * @return
     */
    public static String getCharSequence(String src) {
        Matcher m = IMG_PATTERN.matcher(src);
        // When "<img" is present but no tag matches the pattern, the loop never runs, lastEnd
        // stays 0 and the whole string is copied back unchanged.
        if (src.indexOf("<img") >= 0) {// 包含图片
            StringBuilder sb = new StringBuilder();
            int lastEnd = 0;
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                String tag = m.group(1);
                if (lastEnd != start) {
                    sb.append(src.subSequence(lastEnd, start));
                }
                sb.append(getFace(tag));
                lastEnd = end;
            }
            // Appends any text after the last matched tag.
            if (lastEnd < src.length()) {
                sb.append(src.substring(lastEnd));
            }
            src = sb.toString();
        }
        return src;
    }

    /**
     * 从src获取表情
     *
     * @param src
     * @return
     */
    private static String getFace(String src) {
        // lastIndexOf gives -1 when there is no slash, so i becomes 0, key stays null and the
        // result is "".
        int i = src.lastIndexOf('/') + 1;
        String key = null;
        if (i > 0)
            key = src.substring(i);
        return getFaceCode(key);
    }

    /**
     * 获取图片地址
     *
     * @param src
     * @return
     */
    public static String getSingleImageResource(String src) {
        Matcher m = IMG_PATTERN.matcher(src);
        // Returns the first img URL, or the input itself when there is no matching tag.
        return m.find() ? m.group(1) : src;
    }

    private static String getFaceCode(String key) {
        // Null, empty or unmapped names give "" rather than null, so callers can append the result
        // directly.
        return TextUtils.isEmpty(key) || !_EmotionsMap.containsKey(key) ? "" : _EmotionsMap.get(key);
    }

    /**
     * html特殊字符
     **/
    private static HashMap<String, String> htmlCharMap = new HashMap<String, String>();

    static {
        htmlCharMap.put("&nbsp;", " ");
        htmlCharMap.put("&lt;", "<");
        htmlCharMap.put("&gt;", ">");
        htmlCharMap.put("&amp;", "&");
        htmlCharMap.put("&ldquo;", "“");
        htmlCharMap.put("&rdquo;", "”");//右引号
        htmlCharMap.put("&apos;", "'");
        htmlCharMap.put("&quot;", "\"");
    }

    /*
     * html特殊字符处理
     * */
    public static String replaceHtmlChars(String str) {
        if (str == null)
            return null;
        else {
            // The keys are passed to replaceAll as regexes and the values as replacement strings;
            // none of them contains regex metacharacters, '$' or '\', so they act literally. For
            // example, "&amp;lt;" passes this loop untouched and only then becomes "&lt;", not
            // "<".
            for (Iterator<Map.Entry<String, String>> ite = htmlCharMap.entrySet().iterator(); ite.hasNext(); ) {
                Map.Entry<String, String> entry = ite.next();
                if (!"&amp;".equals(entry.getKey()))
                    str = str.replaceAll(entry.getKey(), entry.getValue());
            }
            // "&amp;" is decoded last so its result is not read as the start of another entity.
            str = str.replaceAll("&amp;", htmlCharMap.get("&amp;"));
        }
        return str;
    }

    /**
     * 获取原始字符串
     *
     * @param src
     * @return
     */
    public static String getOriginalCharSequence(String src) {
        // Emotion tags are replaced before entities are decoded, so text like "&lt;img ..." is not
        // turned into a tag and then read as an image.
        return replaceHtmlChars(getCharSequence(src));
    }


    /**
     * 检查编辑框的输入字符长度
     *
     * @param str
     * @param maxLength
     * @return
     */
    public static boolean checkStringLength(String str, int maxLength) {
        // Null or empty input returns false even when maxLength is 0. The limit counts UTF-16
        // chars, not the display width from getLength; "abc" with 3 gives true.
        if (!TextUtils.isEmpty(str) && str.length() <= maxLength) {
            return true;
        }
        return false;
    }


    /**
     * 显示错误信息
     *
     * @param err
     * @return
     */
    public static CharSequence getErrorText(String err) {
        // The text is wrapped in a red font tag and parsed by Html.fromHtml into styled text.
        return Html.fromHtml("<font color=#cc0000>" + err + "</font>");
    }

    /**
     * 十六进制字符串转换成字节数组
     *
     * @param s
     * @return
     */
    public static byte[] toByteArray(String s) {
        // Two hex characters make one byte, e.g. "0aff" gives {0x0a, (byte) 0xff}. A trailing odd
        // character is ignored, because the length is halved with integer division.
        byte[] buf = new byte[s.length() / 2];
        int j = 0;
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) ((Character.digit(s.charAt(j++), 16) << 4) | Character.digit(s.charAt(j++), 16));
        }
        return buf;
    }

    /**
     * Matches one character in U+4E00–U+9FA5, the common CJK unified ideographs.
     */
    private static final String regEx = "[\\u4e00-\\u9fa5]";

    private static boolean isChinese(String str) {

        Pattern p = Pattern.compile(regEx);
        // Pattern.matches needs the whole string to be a single such character; getLength always
        // passes one-character strings.
        if (Pattern.matches(regEx, str)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 字符实际显示长度
     *
     * @param lastContent
     * @return
     */
    public static int getLength(CharSequence lastContent) {
        int i = 0;

        // Ideographs count 2 and everything else counts 1, including full-width punctuation, so
        // "ab中" gives 4.
        for (int index = 0; index < lastContent.length(); index++) {
            if (isChinese(new StringBuilder().append(lastContent.charAt(index)).toString())) {
                i += 2;
            } else {
                i += 1;
            }
        }
        return i;
    }


    /**
     * 生成消息ID
     *
     * @return
     */
    public static String createMsgId(final String msg) {
        // hashCode can be negative, giving IDs like "-123-…". Equal text in the same millisecond
        // yields the same ID, and a null msg throws NullPointerException.
        StringBuilder builder = new StringBuilder();
        builder.append(msg.hashCode());
        builder.append("-");
        builder.append(String.valueOf(System.currentTimeMillis()));
        return builder.toString();
    }

    public static String createSid() {
        // A 32-hex-digit random UUID followed by epoch millis is passed to DigestUtils.digest.
        String sid = UUID.randomUUID().toString().replace("-", "");
        sid = sid + new Date().getTime();
        sid = DigestUtils.digest(sid);
        return sid;
    }

    /**
     * 判断字符串是否有全角字符
     *
     * @param obj
     * @return
     */
    public static boolean hasFullChar(String obj) {
        // getBytes uses the default charset; under UTF-8 any non-ASCII char takes several bytes,
        // so "a中" (4 bytes, 2 chars) returns true, not only for full-width forms.
        return obj.getBytes().length != obj.length();
    }


    public static String getUrlFromHtml(Context context, String html) {
        String url = null;
        // The pattern comes from a string resource and is compiled on every call. The whole first
        // match is returned, or null when nothing matches.
        String regex = context.getResources().getString(R.string.html_url);
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(html);
        boolean result = m.find();
        if (result) {
            url = m.group();
        }

        return url;
    }

    /**
     * 判断字符串中是否含有图片url
     *
     * @param content
     * @return
     */
    public static boolean isIncludePictureLinkLable(String content) {
        boolean flag = false;
        // Null or empty content returns false without running the pattern.
        if (!TextUtils.isEmpty(content)) {
            Matcher matcher = MULTI_IMG_PATTERN.matcher(content);
            flag = matcher.find();
            if (flag) {
                String imageLink = matcher.group(0);
            }
        }
        return flag;
    }

}
