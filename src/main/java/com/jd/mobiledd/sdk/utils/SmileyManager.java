/*
 * Turns smiley text codes inside chat text into inline images and serves the smiley catalogue to
 * pickers. A lazily created singleton loads three parallel string-array resources and pairs them
 * by index with the drawable ids in smileyIconIds. From them it builds a text-to-icon map, one
 * regular expression that matches any smiley text, and a list of item maps for display.
 * addSmileySpans and getTrailingSmileyText scan with that shared pattern, and getSmileyIconId
 * reads the map. The nested SmileyDrawables class turns index constants into drawable resource
 * ids, and this class does not change any of these structures after the constructor.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances come only from getInstance, because the constructor is private and all lookup data
 * lives in one shared object.
 */
public class SmileyManager {

	/**
	 * volatile lets a thread that sees a non-null reference in getInstance's unlocked check also
	 * see the fully built fields.
	 */
	private static volatile SmileyManager instance = null;
	/**
	 * Field initialisers run before the constructor body, so this context is already set when the
	 * constructor loads resources. BaseApplication.getInstance() must therefore return an instance
	 * with a context by the time the singleton is first requested.
	 */
	private final Context context = BaseApplication.getInstance().getContext();
    /**
     * smileyNames, smileyTexts and smileyUrls are filled from string-array resources in the
     * constructor. Their entries line up by index with smileyIconIds.
     */
    private final String[] smileyNames;
    private final String[] smileyTexts;
    private final String[] smileyUrls;
    /**
     * Key is a smiley text code, value is its drawable resource id. Both span rendering and
     * getSmileyIconId read it.
     */
    private final HashMap<String, Integer> smileyIdByText;
    /**
     * One alternation of every smiley text, shared by addSmileySpans and getTrailingSmileyText.
     */
    private final Pattern smileyPattern;
    /**
     * One map per name, with keys "icon", "name" and "text"; getDefaultSmileys exposes a view of
     * the first 72.
     */
    private List<Map<String, ?>> smileyItems;
    
    private final static String logTag = SmileyManager.class.getName();

    /**
     * Resource ids of the three string arrays; only the ids are constants, and the contents are
     * read at construction.
     */
    private final static int smileyTextsResId = R.array.default_smiley_texts;

    private final static int smileyNamesResId = R.array.default_smiley_names;

    public final static int smileyUrlsResId = R.array.default_smiley_url;

    /**
     * 176 drawable ids in four runs: S01–S72 at positions 0–71, J01–J16 at 72–87, B01–B16 at
     * 88–103, and S01Alt–S72Alt at 104–175. Position i must match smileyTexts[i] and
     * smileyNames[i]. Filled when the class loads, which first initialises SmileyDrawables.
     */
    public final static int[] smileyIconIds = {
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS01),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS02),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS03),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS04),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS05),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS06),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS07),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS08),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS09),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS10),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS11),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS12),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS13),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS14),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS15),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS16),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS17),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS18),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS19),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS20),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS21),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS22),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS23),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS24),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS25),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS26),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS27),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS28),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS29),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS30),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS31),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS32),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS33),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS34),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS35),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS36),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS37),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS38),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS39),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS40),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS41),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS42),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS43),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS44),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS45),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS46),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS47),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS48),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS49),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS50),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS51),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS52),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS53),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS54),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS55),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS56),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS57),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS58),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS59),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS60),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS61),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS62),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS63),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS64),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS65),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS66),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS67),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS68),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS69),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS70),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS71),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS72),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyJ01),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyJ02),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyJ03),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyJ04),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyJ05),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyJ06),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyJ07),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyJ08),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyJ09),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyJ10),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyJ11),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyJ12),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyJ13),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyJ14),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyJ15),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyJ16),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyB01),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyB02),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyB03),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyB04),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyB05),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyB06),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyB07),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyB08),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyB09),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyB10),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyB11),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyB12),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyB13),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyB14),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyB15),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyB16),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS01Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS02Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS03Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS04Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS05Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS06Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS07Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS08Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS09Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS10Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS11Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS12Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS13Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS14Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS15Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS16Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS17Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS18Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS19Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS20Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS21Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS22Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS23Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS24Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS25Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS26Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS27Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS28Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS29Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS30Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS31Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS32Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS33Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS34Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS35Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS36Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS37Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS38Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS39Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS40Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS41Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS42Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS43Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS44Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS45Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS46Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS47Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS48Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS49Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS50Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS51Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS52Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS53Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS54Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS55Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS56Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS57Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS58Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS59Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS60Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS61Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS62Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS63Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS64Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS65Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS66Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS67Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS68Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS69Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS70Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS71Alt),
            SmileyDrawables.getDrawableId(SmileyDrawables.smileyS72Alt) };

	/**
	 * 获取实例
	 */
	public static SmileyManager getInstance() {

		// Double-checked locking: once the instance exists, the unlocked test skips the monitor.
		// The second test inside the lock stops two threads that both saw null from each building
		// an instance.
		if (instance == null) {
			synchronized (SmileyManager.class) {
				if (instance == null) {
					instance = new SmileyManager();
				}
			}
		}

		return instance;
	}

    /**
     * The order matters. The arrays are loaded before the builders that index them, and
     * buildIconIdMap runs first of the builders. A count mismatch therefore throws
     * IllegalStateException before the pattern or item list is built. The throw happens before
     * getInstance assigns, so instance stays null and a later call tries again.
     */
    private SmileyManager() {
        // Logs the integer resource ids only, not the array contents.
        Logger.d(logTag, "DEFAULT_SMILEY_NAMES: " + smileyNamesResId);
        Logger.d(logTag, "DEFAULT_SMILEY_TEXTS: " + smileyTextsResId);
        Logger.d(logTag, "DEFAULT_SMILEY_URLS: " + smileyUrlsResId);
        smileyNames = context.getResources().getStringArray(smileyNamesResId);
        smileyTexts = context.getResources().getStringArray(smileyTextsResId);
        smileyUrls = context.getResources().getStringArray(smileyUrlsResId);
        smileyIdByText = buildIconIdMap();
        smileyPattern = buildSmileyPattern();
        smileyItems = buildSmileyItems();
    }

    /**
     * Walks smileyNames and reads smileyIconIds and smileyTexts at the same index. A names array
     * longer than either throws ArrayIndexOutOfBoundsException here, and a shorter one simply
     * yields fewer items.
     */
    private List<Map<String, ?>> buildSmileyItems() {
        List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
        for (int i = 0; i < smileyNames.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            // The drawable id is stored boxed as an Integer under "icon", next to the display name
            // and the code.
            item.put("icon", smileyIconIds[i]);
            item.put("name", smileyNames[i]);
            item.put("text", smileyTexts[i]);
            data.add(item);
        }
        return data;
    }

    /**
     * 默认的表情列表
     */
    public final List<Map<String, ?>> getDefaultSmileys() {
        // Returns a view of items 0–71, whose icons are S01–S72. It is backed by smileyItems, so
        // changes made through it reach the shared list. Fewer than 72 items makes subList throw
        // IndexOutOfBoundsException.
        return smileyItems.subList(0, 72);
    }

    private HashMap<String, Integer> buildIconIdMap() {
        // With 176 icon ids, smileyTexts must hold exactly 176 entries. This also rules out an
        // empty text array, which buildSmileyPattern would turn into the invalid pattern ")".
        if (smileyIconIds.length != smileyTexts.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }
        // Sized to the text count up front.
        HashMap<String, Integer> smileyIdByText = new HashMap<String, Integer>(smileyTexts.length);
        for (int i = 0; i < smileyTexts.length; i++) {
            // If two texts are equal, put keeps the id from the later index.
            smileyIdByText.put(smileyTexts[i], smileyIconIds[i]);
        }
        return smileyIdByText;
    }

    private Pattern buildSmileyPattern() {
        // The capacity is only a starting size; the builder grows as texts are appended.
        StringBuilder patternString = new StringBuilder(smileyTexts.length * 3);
        patternString.append('(');
        for (String s : smileyTexts) {
            // Pattern.quote makes each code literal, so characters such as '#', '-' or '[' inside
            // a code are not read as regex syntax.
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Replaces the trailing '|' with ')': texts "#a" and "#b" give (\Q#a\E|\Q#b\E).
        // Alternatives are tried left to right, so at one position an earlier text beats a later,
        // longer text that starts with it.
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    /***
     * 匹配文本中的表情内容进行替换
     */
    public final CharSequence addSmileySpans(CharSequence text) {
        // A null input gives an empty builder, so the method never returns null.
        if (text == null) {
            return new SpannableStringBuilder();
        } else {
            // The copy has the same characters as text, so offsets found by matching on text are
            // valid span ranges in content.
            SpannableStringBuilder content = new SpannableStringBuilder(text);
            Matcher matcher = smileyPattern.matcher(text);
            // Each find() resumes after the previous match, so matches never overlap and each code
            // gets exactly one span.
            while (matcher.find()) {
                // Unboxing never meets null here. Every match equals one of the quoted texts, and
                // each text is a key of smileyIdByText.
                int resId = smileyIdByText.get(matcher.group());
                // Bounds are set next, before the ImageSpan is built. The span sizes itself from
                // the drawable's bounds, and without them the image would take up no space.
                Drawable d = context.getResources().getDrawable(resId);
                // A match holding either marker is drawn at 120 by 120 pixels; any other at 50 by 50.
                if(matcher.group().contains("#E-j") || matcher.group().contains("#E-b")) {
                    d.setBounds(0, 0, 120, 120);
                }
                else {
                    d.setBounds(0, 0, 50, 50);
                }
                ImageSpan span = new ImageSpan(d);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of the code
                // out of the image span.
                content.setSpan(span, matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return content;
        }
    }

    /*** 获取结尾处的表情内容 */
    public final CharSequence getTrailingSmileyText(CharSequence text) {
        // Only the text and end offset of the last match are kept. text must not be null, because
        // the matcher is built directly on it.
        int lastFind = 0;
        String lastText = null;
        Matcher matcher = smileyPattern.matcher(text);
        while (matcher.find()) {
            lastText = matcher.group();
            lastFind = matcher.end();
        }
        // Succeeds only when the last match ends at the very end. If "#T" were a smiley text,
        // "hi#T" returns "#T" and "#T hi" returns null. Empty text gives lastFind 0 == length 0
        // and returns lastText, which is still null.
        if (lastFind == text.length()) {
            return lastText;
        } else {
            return null;
        }
    }

    public final int getSmileyIconId(String smileyText) {
        // A null map or null argument returns -1 rather than throwing.
        if (smileyIdByText != null && smileyText != null) {
            Integer id = null;
            // Codes may be passed with or without the leading '#': "T" is looked up as "#T", and
            // "#T" is looked up as is.
            if (!smileyText.startsWith("#"))
                id = smileyIdByText.get("#" + smileyText);
            else
                id = smileyIdByText.get(smileyText);
            // An unknown code also gives -1, which callers can tell apart from a real drawable id.
            return (id == null) ? -1 : id;
        } else {
            return -1;
        }
    }

    /**
     * Holds the index constants and the drawableIds table they point into; getDrawableId turns an
     * index into a resource id.
     */
    static final class SmileyDrawables {
        /**
         * S01–S72 are indices 0–71, each picking the s-drawable with the same number.
         */
        public static int smileyS01 = 0x00;

        public static int smileyS02 = 0x01;

        public static int smileyS03 = 0x02;

        public static int smileyS04 = 0x03;

        public static int smileyS05 = 0x04;

        public static int smileyS06 = 0x05;

        public static int smileyS07 = 0x06;

        public static int smileyS08 = 0x07;

        public static int smileyS09 = 0x08;

        public static int smileyS10 = 0x09;

        public static int smileyS11 = 0x0a;

        public static int smileyS12 = 0x0b;

        public static int smileyS13 = 0x0c;

        public static int smileyS14 = 0x0d;

        public static int smileyS15 = 0x0e;

        public static int smileyS16 = 0x0f;

        public static int smileyS17 = 0x10;

        public static int smileyS18 = 0x11;

        public static int smileyS19 = 0x12;

        public static int smileyS20 = 0x13;

        public static int smileyS21 = 0x14;

        public static int smileyS22 = 0x15;

        public static int smileyS23 = 0x16;

        public static int smileyS24 = 0x17;

        public static int smileyS25 = 0x18;

        public static int smileyS26 = 0x19;

        public static int smileyS27 = 0x1a;

        public static int smileyS28 = 0x1b;

        public static int smileyS29 = 0x1c;

        public static int smileyS30 = 0x1d;

        public static int smileyS31 = 0x1e;

        public static int smileyS32 = 0x1f;

        public static int smileyS33 = 0x20;

        public static int smileyS34 = 0x21;

        public static int smileyS35 = 0x22;

        public static int smileyS36 = 0x23;

        public static int smileyS37 = 0x24;

        public static int smileyS38 = 0x25;

        public static int smileyS39 = 0x26;

        public static int smileyS40 = 0x27;

        public static int smileyS41 = 0x28;

        public static int smileyS42 = 0x29;

        public static int smileyS43 = 0x2a;

        public static int smileyS44 = 0x2b;

        public static int smileyS45 = 0x2c;

        public static int smileyS46 = 0x2d;

        public static int smileyS47 = 0x2e;

        public static int smileyS48 = 0x2f;

        public static int smileyS49 = 0x30;

        public static int smileyS50 = 0x31;

        public static int smileyS51 = 0x32;

        public static int smileyS52 = 0x33;

        public static int smileyS53 = 0x34;

        public static int smileyS54 = 0x35;

        public static int smileyS55 = 0x36;

        public static int smileyS56 = 0x37;

        public static int smileyS57 = 0x38;

        public static int smileyS58 = 0x39;

        public static int smileyS59 = 0x3a;

        public static int smileyS60 = 0x3b;

        public static int smileyS61 = 0x3c;

        public static int smileyS62 = 0x3d;

        public static int smileyS63 = 0x3e;

        public static int smileyS64 = 0x3f;

        public static int smileyS65 = 0x40;

        public static int smileyS66 = 0x41;

        public static int smileyS67 = 0x42;

        public static int smileyS68 = 0x43;

        public static int smileyS69 = 0x44;

        public static int smileyS70 = 0x45;

        public static int smileyS71 = 0x46;

        public static int smileyS72 = 0x47;

        /**
         * J01–J16 continue at index 72 (0x48) through 87.
         */
        public static int smileyJ01 = 0x48;

        public static int smileyJ02 = 0x49;

        public static int smileyJ03 = 0x4a;

        public static int smileyJ04 = 0x4b;

        public static int smileyJ05 = 0x4c;

        public static int smileyJ06 = 0x4d;

        public static int smileyJ07 = 0x4e;

        public static int smileyJ08 = 0x4f;

        public static int smileyJ09 = 0x50;

        public static int smileyJ10 = 0x51;

        public static int smileyJ11 = 0x52;

        public static int smileyJ12 = 0x53;

        public static int smileyJ13 = 0x54;

        public static int smileyJ14 = 0x55;

        public static int smileyJ15 = 0x56;

        public static int smileyJ16 = 0x57;

        /**
         * B01–B16 take indices 88 (0x58) through 103.
         */
        public static int smileyB01 = 0x58;

        public static int smileyB02 = 0x59;

        public static int smileyB03 = 0x5a;

        public static int smileyB04 = 0x5b;

        public static int smileyB05 = 0x5c;

        public static int smileyB06 = 0x5d;

        public static int smileyB07 = 0x5e;

        public static int smileyB08 = 0x5f;

        public static int smileyB09 = 0x60;

        public static int smileyB10 = 0x61;

        public static int smileyB11 = 0x62;

        public static int smileyB12 = 0x63;

        public static int smileyB13 = 0x64;

        public static int smileyB14 = 0x65;

        public static int smileyB15 = 0x66;

        public static int smileyB16 = 0x67;

        /**
         * S01Alt–S72Alt run from 104 (0x68) to 175 (0xaf). The last run of drawableIds repeats
         * s01–s72, so each Alt index gives the same drawable as its plain partner: 104 and 0 both
         * give s01.
         */
        public static int smileyS01Alt = 0x68;

        public static int smileyS02Alt = 0x69;

        public static int smileyS03Alt = 0x6a;

        public static int smileyS04Alt = 0x6b;

        public static int smileyS05Alt = 0x6c;

        public static int smileyS06Alt = 0x6d;

        public static int smileyS07Alt = 0x6e;

        public static int smileyS08Alt = 0x6f;

        public static int smileyS09Alt = 0x70;

        public static int smileyS10Alt = 0x71;

        public static int smileyS11Alt = 0x72;

        public static int smileyS12Alt = 0x73;

        public static int smileyS13Alt = 0x74;

        public static int smileyS14Alt = 0x75;

        public static int smileyS15Alt = 0x76;

        public static int smileyS16Alt = 0x77;

        public static int smileyS17Alt = 0x78;

        public static int smileyS18Alt = 0x79;

        public static int smileyS19Alt = 0x7a;

        public static int smileyS20Alt = 0x7b;

        public static int smileyS21Alt = 0x7c;

        public static int smileyS22Alt = 0x7d;

        public static int smileyS23Alt = 0x7e;

        public static int smileyS24Alt = 0x7f;

        public static int smileyS25Alt = 0x80;

        public static int smileyS26Alt = 0x81;

        public static int smileyS27Alt = 0x82;

        public static int smileyS28Alt = 0x83;

        public static int smileyS29Alt = 0x84;

        public static int smileyS30Alt = 0x85;

        public static int smileyS31Alt = 0x86;

        public static int smileyS32Alt = 0x87;

        public static int smileyS33Alt = 0x88;

        public static int smileyS34Alt = 0x89;

        public static int smileyS35Alt = 0x8a;

        public static int smileyS36Alt = 0x8b;

        public static int smileyS37Alt = 0x8c;

        public static int smileyS38Alt = 0x8d;

        public static int smileyS39Alt = 0x8e;

        public static int smileyS40Alt = 0x8f;

        public static int smileyS41Alt = 0x90;

        public static int smileyS42Alt = 0x91;

        public static int smileyS43Alt = 0x92;

        public static int smileyS44Alt = 0x93;

        public static int smileyS45Alt = 0x94;

        public static int smileyS46Alt = 0x95;

        public static int smileyS47Alt = 0x96;

        public static int smileyS48Alt = 0x97;

        public static int smileyS49Alt = 0x98;

        public static int smileyS50Alt = 0x99;

        public static int smileyS51Alt = 0x9a;

        public static int smileyS52Alt = 0x9b;

        public static int smileyS53Alt = 0x9c;

        public static int smileyS54Alt = 0x9d;

        public static int smileyS55Alt = 0x9e;

        public static int smileyS56Alt = 0x9f;

        public static int smileyS57Alt = 0xa0;

        public static int smileyS58Alt = 0xa1;

        public static int smileyS59Alt = 0xa2;

        public static int smileyS60Alt = 0xa3;

        public static int smileyS61Alt = 0xa4;

        public static int smileyS62Alt = 0xa5;

        public static int smileyS63Alt = 0xa6;

        public static int smileyS64Alt = 0xa7;

        public static int smileyS65Alt = 0xa8;

        public static int smileyS66Alt = 0xa9;

        public static int smileyS67Alt = 0xaa;

        public static int smileyS68Alt = 0xab;

        public static int smileyS69Alt = 0xac;

        public static int smileyS70Alt = 0xad;

        public static int smileyS71Alt = 0xae;

        /**
         * 175 is the last index, matching the 176 entries of drawableIds.
         */
        public static int smileyS72Alt = 0xaf;

        /**
         * 176 entries in the same four runs as the constants. The constants depend on each id's
         * position, not its name, so inserting or reordering entries shifts every later index.
         */
        private static final int[] drawableIds = { R.drawable.jd_dongdong_sdk_s01,
                R.drawable.jd_dongdong_sdk_s02, R.drawable.jd_dongdong_sdk_s03,
                R.drawable.jd_dongdong_sdk_s04, R.drawable.jd_dongdong_sdk_s05,
                R.drawable.jd_dongdong_sdk_s06, R.drawable.jd_dongdong_sdk_s07,
                R.drawable.jd_dongdong_sdk_s08, R.drawable.jd_dongdong_sdk_s09,
                R.drawable.jd_dongdong_sdk_s10, R.drawable.jd_dongdong_sdk_s11,
                R.drawable.jd_dongdong_sdk_s12, R.drawable.jd_dongdong_sdk_s13,
                R.drawable.jd_dongdong_sdk_s14, R.drawable.jd_dongdong_sdk_s15,
                R.drawable.jd_dongdong_sdk_s16, R.drawable.jd_dongdong_sdk_s17,
                R.drawable.jd_dongdong_sdk_s18, R.drawable.jd_dongdong_sdk_s19,
                R.drawable.jd_dongdong_sdk_s20, R.drawable.jd_dongdong_sdk_s21,
                R.drawable.jd_dongdong_sdk_s22, R.drawable.jd_dongdong_sdk_s23,
                R.drawable.jd_dongdong_sdk_s24, R.drawable.jd_dongdong_sdk_s25,
                R.drawable.jd_dongdong_sdk_s26, R.drawable.jd_dongdong_sdk_s27,
                R.drawable.jd_dongdong_sdk_s28, R.drawable.jd_dongdong_sdk_s29,
                R.drawable.jd_dongdong_sdk_s30, R.drawable.jd_dongdong_sdk_s31,
                R.drawable.jd_dongdong_sdk_s32, R.drawable.jd_dongdong_sdk_s33,
                R.drawable.jd_dongdong_sdk_s34, R.drawable.jd_dongdong_sdk_s35,
                R.drawable.jd_dongdong_sdk_s36, R.drawable.jd_dongdong_sdk_s37,
                R.drawable.jd_dongdong_sdk_s38, R.drawable.jd_dongdong_sdk_s39,
                R.drawable.jd_dongdong_sdk_s40, R.drawable.jd_dongdong_sdk_s41,
                R.drawable.jd_dongdong_sdk_s42, R.drawable.jd_dongdong_sdk_s43,
                R.drawable.jd_dongdong_sdk_s44, R.drawable.jd_dongdong_sdk_s45,
                R.drawable.jd_dongdong_sdk_s46, R.drawable.jd_dongdong_sdk_s47,
                R.drawable.jd_dongdong_sdk_s48, R.drawable.jd_dongdong_sdk_s49,
                R.drawable.jd_dongdong_sdk_s50, R.drawable.jd_dongdong_sdk_s51,
                R.drawable.jd_dongdong_sdk_s52, R.drawable.jd_dongdong_sdk_s53,
                R.drawable.jd_dongdong_sdk_s54, R.drawable.jd_dongdong_sdk_s55,
                R.drawable.jd_dongdong_sdk_s56, R.drawable.jd_dongdong_sdk_s57,
                R.drawable.jd_dongdong_sdk_s58, R.drawable.jd_dongdong_sdk_s59,
                R.drawable.jd_dongdong_sdk_s60, R.drawable.jd_dongdong_sdk_s61,
                R.drawable.jd_dongdong_sdk_s62, R.drawable.jd_dongdong_sdk_s63,
                R.drawable.jd_dongdong_sdk_s64, R.drawable.jd_dongdong_sdk_s65,
                R.drawable.jd_dongdong_sdk_s66, R.drawable.jd_dongdong_sdk_s67,
                R.drawable.jd_dongdong_sdk_s68, R.drawable.jd_dongdong_sdk_s69,
                R.drawable.jd_dongdong_sdk_s70, R.drawable.jd_dongdong_sdk_s71,
                R.drawable.jd_dongdong_sdk_s72,
                
                R.drawable.jd_dongdong_sdk_j01, R.drawable.jd_dongdong_sdk_j02,
                R.drawable.jd_dongdong_sdk_j03, R.drawable.jd_dongdong_sdk_j04,
                R.drawable.jd_dongdong_sdk_j05, R.drawable.jd_dongdong_sdk_j06,
                R.drawable.jd_dongdong_sdk_j07, R.drawable.jd_dongdong_sdk_j08,
                R.drawable.jd_dongdong_sdk_j09, R.drawable.jd_dongdong_sdk_j10,
                R.drawable.jd_dongdong_sdk_j11, R.drawable.jd_dongdong_sdk_j12,
                R.drawable.jd_dongdong_sdk_j13, R.drawable.jd_dongdong_sdk_j14,
                R.drawable.jd_dongdong_sdk_j15, R.drawable.jd_dongdong_sdk_j16,
                
                R.drawable.jd_dongdong_sdk_b01, R.drawable.jd_dongdong_sdk_b02,
                R.drawable.jd_dongdong_sdk_b03, R.drawable.jd_dongdong_sdk_b04,
                R.drawable.jd_dongdong_sdk_b05, R.drawable.jd_dongdong_sdk_b06,
                R.drawable.jd_dongdong_sdk_b07, R.drawable.jd_dongdong_sdk_b08,
                R.drawable.jd_dongdong_sdk_b09, R.drawable.jd_dongdong_sdk_b10,
                R.drawable.jd_dongdong_sdk_b11, R.drawable.jd_dongdong_sdk_b12,
                R.drawable.jd_dongdong_sdk_b13, R.drawable.jd_dongdong_sdk_b14,
                R.drawable.jd_dongdong_sdk_b15, R.drawable.jd_dongdong_sdk_b16,

                R.drawable.jd_dongdong_sdk_s01, R.drawable.jd_dongdong_sdk_s02,
                R.drawable.jd_dongdong_sdk_s03, R.drawable.jd_dongdong_sdk_s04,
                R.drawable.jd_dongdong_sdk_s05, R.drawable.jd_dongdong_sdk_s06,
                R.drawable.jd_dongdong_sdk_s07, R.drawable.jd_dongdong_sdk_s08,
                R.drawable.jd_dongdong_sdk_s09, R.drawable.jd_dongdong_sdk_s10,
                R.drawable.jd_dongdong_sdk_s11, R.drawable.jd_dongdong_sdk_s12,
                R.drawable.jd_dongdong_sdk_s13, R.drawable.jd_dongdong_sdk_s14,
                R.drawable.jd_dongdong_sdk_s15, R.drawable.jd_dongdong_sdk_s16,
                R.drawable.jd_dongdong_sdk_s17, R.drawable.jd_dongdong_sdk_s18,
                R.drawable.jd_dongdong_sdk_s19, R.drawable.jd_dongdong_sdk_s20,
                R.drawable.jd_dongdong_sdk_s21, R.drawable.jd_dongdong_sdk_s22,
                R.drawable.jd_dongdong_sdk_s23, R.drawable.jd_dongdong_sdk_s24,
                R.drawable.jd_dongdong_sdk_s25, R.drawable.jd_dongdong_sdk_s26,
                R.drawable.jd_dongdong_sdk_s27, R.drawable.jd_dongdong_sdk_s28,
                R.drawable.jd_dongdong_sdk_s29, R.drawable.jd_dongdong_sdk_s30,
                R.drawable.jd_dongdong_sdk_s31, R.drawable.jd_dongdong_sdk_s32,
                R.drawable.jd_dongdong_sdk_s33, R.drawable.jd_dongdong_sdk_s34,
                R.drawable.jd_dongdong_sdk_s35, R.drawable.jd_dongdong_sdk_s36,
                R.drawable.jd_dongdong_sdk_s37, R.drawable.jd_dongdong_sdk_s38,
                R.drawable.jd_dongdong_sdk_s39, R.drawable.jd_dongdong_sdk_s40,
                R.drawable.jd_dongdong_sdk_s41, R.drawable.jd_dongdong_sdk_s42,
                R.drawable.jd_dongdong_sdk_s43, R.drawable.jd_dongdong_sdk_s44,
                R.drawable.jd_dongdong_sdk_s45, R.drawable.jd_dongdong_sdk_s46,
                R.drawable.jd_dongdong_sdk_s47, R.drawable.jd_dongdong_sdk_s48,
                R.drawable.jd_dongdong_sdk_s49, R.drawable.jd_dongdong_sdk_s50,
                R.drawable.jd_dongdong_sdk_s51, R.drawable.jd_dongdong_sdk_s52,
                R.drawable.jd_dongdong_sdk_s53, R.drawable.jd_dongdong_sdk_s54,
                R.drawable.jd_dongdong_sdk_s55, R.drawable.jd_dongdong_sdk_s56,
                R.drawable.jd_dongdong_sdk_s57, R.drawable.jd_dongdong_sdk_s58,
                R.drawable.jd_dongdong_sdk_s59, R.drawable.jd_dongdong_sdk_s60,
                R.drawable.jd_dongdong_sdk_s61, R.drawable.jd_dongdong_sdk_s62,
                R.drawable.jd_dongdong_sdk_s63, R.drawable.jd_dongdong_sdk_s64,
                R.drawable.jd_dongdong_sdk_s65, R.drawable.jd_dongdong_sdk_s66,
                R.drawable.jd_dongdong_sdk_s67, R.drawable.jd_dongdong_sdk_s68,
                R.drawable.jd_dongdong_sdk_s69, R.drawable.jd_dongdong_sdk_s70,
                R.drawable.jd_dongdong_sdk_s71, R.drawable.jd_dongdong_sdk_s72
        };

        /**
         * A plain array read: any index outside 0–175 throws ArrayIndexOutOfBoundsException.
         */
        public static int getDrawableId(int index) {
            return drawableIds[index];
        }
    }
}
