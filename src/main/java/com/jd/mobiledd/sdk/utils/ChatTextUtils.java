/*
 * Turns chat message HTML into display text: replaceEmojiImages swaps image tags whose file name
 * is a known emoji GIF for its text code, drops other image tags, then decodes a fixed set of HTML
 * entities. extractImageUrl uses the same image-tag pattern, chineseAwareLength counts CJK
 * ideographs as two units, and extractHtmlUrl finds a URL with a pattern read from resources.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 只处理字符串相关工具类
 */
public final class ChatTextUtils {

	/**
	 * Keys are bare file names taken after the last '/' of an image URL; values are the text codes
	 * shown in their place.
	 */
	private static final HashMap<String, String> emojiMap = new HashMap<String, String>();
	private static HashMap<String, String> entityMap;
	static {
		emojiMap.put("feidian.gif", "#E-口罩");
		emojiMap.put("good.gif", "#E-很棒");
		emojiMap.put("gift.gif", "#E-礼物");
		emojiMap.put("sleepy.gif", "#E-瞌睡");
		emojiMap.put("wenhao.gif", "#E-问号");
		emojiMap.put("pride.gif", "#E-傲慢");
		emojiMap.put("deyi.gif", "#E-得意");
		emojiMap.put("tear.gif", "#E-衰样");
		emojiMap.put("cafe.gif", "#E-咖啡");
		emojiMap.put("fankun.gif", "#E-犯困");
		emojiMap.put("kuku.gif", "#E-酷酷");
		emojiMap.put("victory.gif", "#E-胜利");
		emojiMap.put("suprise.gif", "#E-惊讶");
		emojiMap.put("titter.gif", "#E-偷笑");
		emojiMap.put("liulei.gif", "#E-流泪");
		emojiMap.put("sad.gif", "#E-悲伤");
		emojiMap.put("bird.gif", "#E-飞鸟");
		emojiMap.put("cigarette.gif", "#E-大兵");
		emojiMap.put("hit.gif", "#E-击打");
		emojiMap.put("sweat.gif", "#E-流汗");
		emojiMap.put("mad.gif", "#E-疯狂");
		emojiMap.put("kulo.gif", "#E-骷髅");
		emojiMap.put("angry.gif", "#E-愤怒");
		emojiMap.put("handshake.gif", "#E-握手");
		emojiMap.put("pick.gif", "#E-猪猪");
		emojiMap.put("cry.gif", "#E-大哭");
		emojiMap.put("huffy.gif", "#E-怒火");
		emojiMap.put("bulle.gif", "#E-灯泡");
		emojiMap.put("sun.gif", "#E-太阳");
		emojiMap.put("kiss.gif", "#E-香吻");
		emojiMap.put("shutup.gif", "#E-闭嘴");
		emojiMap.put("time.gif", "#E-时间");
		emojiMap.put("shy.gif", "#E-害羞");
		emojiMap.put("weixiao.gif", "#E-微笑");
		emojiMap.put("biggrin.gif", "#E-憨笑");
		emojiMap.put("cake.gif", "#E-蛋糕");
		emojiMap.put("curse.gif", "#E-咒骂");
		emojiMap.put("hug.gif", "#E-拥抱");
		emojiMap.put("cole.gif", "#E-可乐");
		emojiMap.put("piezui.gif", "#E-撇嘴");
		emojiMap.put("fadai.gif", "#E-发呆");
		emojiMap.put("loveliness.gif", "#E-可爱");
		emojiMap.put("fendou.gif", "#E-奋斗");
		emojiMap.put("call.gif", "#E-电话");
		emojiMap.put("football.gif", "#E-足球");
		emojiMap.put("lemon.gif", "#E-柠檬");
		emojiMap.put("funk.gif", "#E-惊恐");
		emojiMap.put("ganga.gif", "#E-尴尬");
		emojiMap.put("hungry.gif", "#E-饥饿");
		emojiMap.put("xinggan.gif", "#E-色色");
		emojiMap.put("rice.gif", "#E-米饭");
		emojiMap.put("bye.gif", "#E-拜拜");
		emojiMap.put("tongue.gif", "#E-调皮");
		emojiMap.put("lol.gif", "#E-奸笑");
		emojiMap.put("baiyan.gif", "#E-白眼");
		emojiMap.put("flower.gif", "#E-花朵");
		emojiMap.put("happy.gif", "#E-高兴");
		emojiMap.put("otu.gif", "#E-呕吐");
		emojiMap.put("shocked.gif", "#E-震惊");
		emojiMap.put("dizzy.gif", "#E-眩晕");
	}

	/**
	 * Group 1 runs from the first "http" after src= to the next double quote, so only
	 * double-quoted sources are captured.
	 */
	private final static Pattern IMG_PATTERN = Pattern.compile(
			"<img.*?src=.*?(http.*?)\".*?>");
	/**
	 * Group 1 captures the href URL of an anchor wrapping an image tag.
	 */
	public final static Pattern LINK_PATTERN = Pattern.compile(
			"<a.*?href=.*?(http.*?)\".*?><img.*?/></a>?");

	public static String extractImageUrl(String content){
		Matcher match = IMG_PATTERN.matcher(content);
		// Without a match the whole input comes back unchanged, not null.
		if(match.find())
			return match.group(1);
		else
			return content;
	}

	static {
		entityMap = new HashMap<String, String>();
		entityMap.put("&nbsp;", " ");
		entityMap.put("&lt;", "<");
		entityMap.put("&gt;", ">");
		entityMap.put("&amp;", "&");
		entityMap.put("&ldquo;", "“");
		entityMap.put("&rdquo;", "”");
		entityMap.put("&apos;", "'");
		entityMap.put("&quot;", "\"");
	}

	private static String decodeHtmlEntities(String content) {
		if (content == null)
			return null;
		for (Map.Entry<String, String> ety : entityMap.entrySet()) {
			if (!"&amp;".equals(ety.getKey()))
				content = content.replace(ety.getKey(), ety.getValue());
		}
		// &amp; is replaced last so escaped text is decoded once only: "&amp;lt;" becomes "&lt;",
		// not "<".
		content = content.replace("&amp;", entityMap.get("&amp;"));
		return content;
	}

	/**
	 * value must be non-null. An image whose URL ends in "/good.gif" becomes "#E-很棒", and
	 * surrounding text keeps its order.
	 */
	public static String replaceEmojiImages(final String value) {
		Matcher matcher = IMG_PATTERN.matcher(value);

		String content = value;
		if (value.indexOf("<img") >= 0) {
			StringBuilder sb = new StringBuilder();
			int end = 0;
			while (matcher.find()) {
				int start = matcher.start();
				String imgurl = matcher.group(1);
				// 追加上一个图片标签与本标签之间的文本
				if (end != start)
					sb.append(value.subSequence(end, start));

				int index = imgurl.lastIndexOf('/');
				String src = null;
				// A URL with no '/' gives index -1, so src stays null and the tag is dropped.
				if (index + 1 > 0) {
					src = imgurl.substring(index + 1);
				}
				if(!TextUtils.isEmpty(src) && emojiMap.containsKey(src)){
					sb.append(emojiMap.get(src));
				}else{
					sb.append("");
				}
				end = matcher.end();
			}
			// Text after the last tag is kept; if "<img" appears but the pattern never matches,
			// end stays 0 and the whole value is copied.
			if(end < value.length()){
				sb.append(value.substring(end));
			}
			content = sb.toString();
		}
		// Entities are decoded only after tag handling, so an escaped "&lt;img" is never taken for
		// a real tag.
		content = decodeHtmlEntities(content);
		return content;
	}
	/**
	 * Each char in U+4E00 to U+9FA5 counts 2 and any other char 1, so "ab中" gives 4; each half of
	 * a surrogate pair counts 1.
	 */
	public static int chineseAwareLength(CharSequence charSequence) {
		int reValue = 0;
		for (int i = 0; i < charSequence.length(); i++) {
			String char_i = charSequence.charAt(i)+"";
			Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
			Matcher m = p.matcher(char_i);
			if (m.matches()) {
				reValue += 2;
			} else {
				reValue++;
			}
		}
		return reValue;
	}

	/**
	 * Returns the first match of the resource pattern, or null for an empty url or no match;
	 * context must be non-null because the pattern is read before the url check.
	 */
	public static String extractHtmlUrl(Context context,String url) {
		Pattern p = Pattern.compile(context.getResources().getString(R.string.html_url));
		String html_url = null;
		if(!TextUtils.isEmpty(url)){
			Matcher matcher = p.matcher(url);
			if(matcher.find()){
				html_url = matcher.group();
			}
		}
		return html_url;
	}
}
