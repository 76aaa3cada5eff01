/*
 * Turns smiley codes in chat text into image spans. The constructor reads parallel name, text and
 * URL arrays and base name and text arrays from resources. It then maps each text to a bitmap
 * loaded from the smiley directory, builds both base name/text maps, compiles one regex that
 * matches any smiley text, and builds the picker list of PNG smileys found on disk.
 * replaceSmileys, findSmileys, containsSmiley and matchTrailingSmiley all run that regex, and the
 * bitmap map decides which image a match gets. The shared instance comes from getInstance, built
 * on the calling thread, or from init, built on FixedThreadPoolRunner.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {
    private static final String TAG = SmileyParser.class.getName();
    /** 
     * 上下文 
     */ 
    private Context context;
    
    /**
     * Parallel to smileyTexts: index i in each array describes the same smiley, and
     * buildSmileyList assumes smileyTexts is at least as long as this array.
     */
    private String[] smileyNames;
    
    private String[] smileyTexts;
    
    private String[] smileyUrls;
    
    /** 
     * 默认基础表情的原文
     */  
    private String[] baseSmileyTexts;
    
    /** 
     * 默认基础表情的名称
     */ 
    private String[] baseSmileyNames;
    
    /**
     * Keyed by every smiley text; a value is null when its image file was missing at load time, so
     * a present key does not mean an image exists.
     */
    private HashMap<String, Bitmap> smileyBitmaps;
    
    /** 
     * 表情名称到原文的映射
     */  
    private HashMap<String, String> baseNamesToTexts;
    
    /** 
     * 原文到表情名称的映射
     */ 
    private HashMap<String, String> baseTextsToNames;
    
    /** 
     * 定义表情的正则表达式 
     */ 
    private Pattern pattern = null;  
    
    /** 
     * 要显示的表情 
     */  
    private List<Map<String, ?>> smileyList;
    
    /** 
     * 实例 
     */  
    static SmileyParser instance;

    /**
     * Package-level route to the private constructor so SmileyParserInitTask can build the
     * instance; the byte argument is ignored.
     */
    SmileyParser(Context context, byte unused) {
        this(context);
    }
    
    /** 
     * 上下文 
     * @param context  context
     */  
    private SmileyParser(Context context) {
        Logger.i(SmileyParser.TAG, "SmileyParser() --->, " + context);
        this.context = context;
        if(null == this.context){
        	// Falls back to JdImSdkWrapper.appContext() when none is given, so every later
        	// resource and file lookup has a context.
        	this.context = JdImSdkWrapper.appContext();
        }
        if(null == this.context.getResources()) {
        	Logger.i(SmileyParser.TAG, "null == mContext.getResources()");
        }   
        
        // These log the integer resource IDs, not the array contents.
        Logger.i(SmileyParser.TAG, "DEFAULT_SMILEY_NAMES: " + R.array.default_smiley_names);
		Logger.i(SmileyParser.TAG, "DEFAULT_SMILEY_TEXTS: " + R.array.default_smiley_texts);
		Logger.i(SmileyParser.TAG, "DEFAULT_SMILEY_URLS: " + R.array.default_smiley_url);
		
		this.smileyNames = this.context.getResources().getStringArray(
				R.array.default_smiley_names);
		this.smileyTexts = this.context.getResources().getStringArray(
				R.array.default_smiley_texts);
		this.smileyUrls = this.context.getResources().getStringArray(
				R.array.default_smiley_url);
		this.baseSmileyTexts = this.context.getResources().getStringArray(
				R.array.default_base_smiley_texts);
		this.baseSmileyNames = this.context.getResources().getStringArray(
				R.array.default_base_smiley_names);
		
		// Each builder stores its own field and also returns it. All of them read the arrays
		// loaded just above, so they must run after those reads.
		this.smileyBitmaps = this.loadSmileyBitmaps();
		this.baseNamesToTexts = this.buildBaseNamesToTexts();
		this.baseTextsToNames = this.buildBaseTextsToNames();
		this.pattern = this.buildPattern();
		this.smileyList = this.buildSmileyList();
		
		Logger.i(SmileyParser.TAG, "SmileyParser() <---, ");
    }

    /** 
     * 获取实例 
     */ 
    public static SmileyParser getInstance() {
		
    	// Builds on the calling thread when no instance exists yet, so the first call does all
    	// resource reading and bitmap loading.
    	if (null == SmileyParser.instance) {
    		SmileyParser.instance = new SmileyParser(JdImSdkWrapper.appContext());
    	}
    	
    	return SmileyParser.instance;
    }
    
    public static void init(Context context) {
		
		// Returns at once and schedules construction on the fixed pool. Until the task runs,
		// instance stays null and getInstance would build its own, which the task then replaces.
		if (null == SmileyParser.instance) {
			FixedThreadPoolRunner.submitTask(new SmileyParserInitTask(context));
		}
    }
    
    /** 
     * 构建要显示的表情 
     */ 
    private List<Map<String, ?>> buildSmileyList() {
    	// Replaces the stored list as a side effect, so every caller, including getSmileyList's
    	// last branch, also resets smileyList.
    	this.smileyList = new ArrayList<Map<String, ?>>();
		for (int i = 0; i < this.smileyNames.length; i++) {
			// 单独处理图片是gif的表情
			Map<String, Object> item = new HashMap<String, Object>();
			// Texts containing "#E-j" or "#E-b" are the GIF smileys, which loadSmileyBitmaps looks
			// up as .gif files; they never enter the picker list.
			if (this.smileyTexts[i].contains("#E-j") 
					|| this.smileyTexts[i].contains("#E-b")) {
				continue;
			} else {
                String filePath = StorageUtils.getSmileyDir(context)
                        + File.separator + this.smileyTexts[i] + ".png";
                
                // Only smileys whose PNG exists on disk are listed, so the list is shorter when
                // files are missing; each entry maps "icon", "name" and "text".
                if (new File(filePath).exists()) {
                    item.put("icon", BitmapCache.getInstance().getBitmap(filePath));
                    item.put("name", this.smileyNames[i]);
                    item.put("text", this.smileyTexts[i]);
                    this.smileyList.add(item);
                }
			}
		}
		return this.smileyList;
	}

    /** 
     * 获取要显示的表情 
     * @return 要显示的表情 
     */ 
    public final List<Map<String, ?>> getSmileyList() {
    	
    	List<Map<String, ?>> target;
    	
    	// There are three cases. A null or empty list is rebuilt. If the smiley zip is not
    	// downloaded or the list already has 72 entries, the stored list is returned. Otherwise
    	// the files are rescanned, so PNGs added since the last build are picked up.
    	if (null == smileyList || smileyList.isEmpty()) {
    		target = buildSmileyList();
    		smileyList = target;
    	} else if (!StorageUtils.isSmileyZipDownloaded(context) || smileyList.size() == 72){
    		// subList(0, size) is a view backed by smileyList, not a copy, so later changes to
    		// that list show through it.
    		target = smileyList.subList(0, smileyList.size());
    	} else {
    		target = buildSmileyList();
    	}
        
        return target; 
    }
    
    public final boolean isFullSet(){
    	// True only when the current list holds exactly 72 entries, the same count at which
    	// getSmileyList skips the rescan.
    	return null != smileyList && smileyList.size() == 72;
    }

    /** 
     * 加载表情原文对应的Bitmap
     */ 
    public final HashMap<String, Bitmap> loadSmileyBitmaps() {
    	this.smileyBitmaps = new HashMap<String, Bitmap>(this.smileyTexts.length);
        
        for (int i = 0; i < this.smileyTexts.length; i++) {
        	String filePath = "";
        	// GIF-coded texts resolve to .gif files and all others to .png, both under the smiley
        	// directory.
        	if (this.smileyTexts[i].contains("#E-b")
					|| this.smileyTexts[i].contains("#E-j")) {
				String path = StorageUtils.getSmileyDir(this.context)
						+ File.separator + this.smileyTexts[i] + ".gif";
				filePath = path;
			} else {
				String path = StorageUtils.getSmileyDir(this.context)
						+ File.separator + this.smileyTexts[i] + ".png";
				filePath = path;
			}
            
        	if (new File(filePath).exists()) {
        		BitmapCache.getInstance().getBitmap(filePath);
        		this.smileyBitmaps.put(this.smileyTexts[i], BitmapCache.getInstance().getBitmap(filePath));
			}else {
				// Missing files still get a key with a null value, so replaceSmileys uses the
				// default drawable for them.
				this.smileyBitmaps.put(this.smileyTexts[i], null);
			}
        }
        
        return this.smileyBitmaps;
    }
    
    /** 
     * 构建表情名称到原文的映射
     */  
    private HashMap<String, String> buildBaseNamesToTexts() {
    	this.baseNamesToTexts = new HashMap<String, String>(this.baseSmileyNames.length);
    	for (int i = 0; i < this.baseSmileyNames.length; i++) {
            // Arrays are paired by index and a repeated name keeps the last text; baseSmileyTexts
            // must be at least as long as baseSmileyNames.
            this.baseNamesToTexts.put(this.baseSmileyNames[i], this.baseSmileyTexts[i]);
        }
        
        return this.baseNamesToTexts;
    }
    
    /** 
     * 构建原文到表情名称的映射
     */  
    private HashMap<String, String> buildBaseTextsToNames() {
    	this.baseTextsToNames = new HashMap<String, String>(this.baseSmileyTexts.length);
    	for (int i = 0; i < this.baseSmileyTexts.length; i++) {
            // The same pairing in reverse; a repeated text keeps the last name.
            this.baseTextsToNames.put(this.baseSmileyTexts[i], this.baseSmileyNames[i]);
        }
        
        return this.baseTextsToNames;
    }
    
    /** 
     * 获取表情名称->原文的映射对象
     */  
    public final HashMap<String, String> getBaseNamesToTexts() {
    	
    	return this.baseNamesToTexts;
    }
    
    /** 
     * 获取原文->表情名称的映射对象
     */  
    public final HashMap<String, String> getBaseTextsToNames() {
    	
    	return this.baseTextsToNames;
    }
    
    /** 
     * 构建表情的正则表达式对象 
     */ 
    private Pattern buildPattern() {  
        StringBuilder patternString = new StringBuilder(this.smileyTexts.length * 3);
        // 表情的正则表达式串
        patternString.append('(');
        String[] texts = this.smileyTexts;
		int count = texts.length;
		
		for (int index = 0; index < count; ++index) {
			String s = texts[index];
			// Pattern.quote makes each text match literally, so characters such as '#' or '-'
			// carry no regex meaning.
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
        
        // Swaps the trailing '|' for ')'; texts "#a" and "#b" give (\Q#a\E|\Q#b\E). smileyTexts
        // must not be empty, or the '(' itself is replaced and ")" fails to compile.
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        
        // Alternatives are tried in array order, not by length, so if "#a" comes before "#ab", the
        // input "#ab" matches only "#a".
        return Pattern.compile(patternString.toString());  
    }
    
    /** 
     * 表情替换 
     * @param text 准备要替换的文字 
     * @return 替换结果 
     */ 
    public final CharSequence replaceSmileys(CharSequence text) {
    	// 新建SpannableString对象，准备替换text中的表情 
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        
        Matcher matcher = this.pattern.matcher(text);  
        
        while (matcher.find()) {
            String group = matcher.group();
            
            // Any text in the pattern can match, but the image comes from smileyBitmaps; null here
            // means the file was missing or the entry was stored as null.
            Bitmap bitmap = this.smileyBitmaps.get(group);
            if (null != bitmap) {
                // 取得对应的表情图标 
                Drawable drawable = new BitmapDrawable(bitmap);
                if (group.contains("#E-j") || group.contains("#E-b")) {
					// GIF smileys get a fixed 120 by 120 pixel box, while PNG ones are sized at
					// 25dp so they scale with screen density.
					drawable.setBounds(0, 0, 120, 120);
				}else {
					
					drawable.setBounds(0, 0, ViewByWatchConnectivity.DensityUtils.dpToPx(context, 25.0F),
							ViewByWatchConnectivity.DensityUtils.dpToPx(context, 25.0F));
				}
                // 创建ImageSpan对象，以表示替换的对象 
                ImageSpan span = new ImageSpan(drawable);
                // 在builder中设置表情替换 
                builder.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // 如果找不到映射的表情图片，显示一个默认图片 
                Drawable drawable = this.context.getResources().getDrawable(R.drawable.smiley_default);
                // The fallback uses the same 25dp box as PNG smileys, so a missing image takes the
                // same space.
                drawable.setBounds(0, 0, ViewByWatchConnectivity.DensityUtils.dpToPx(context, 25.0F),
                        ViewByWatchConnectivity.DensityUtils.dpToPx(context, 25.0F));
                ImageSpan span = new ImageSpan(drawable);
                builder.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);                
            }  
        }
        
        return builder;  
    }
    
	/**
	 * 添加表情图片
	 * @param key 表情原文
	 * @param bitmap 表情图片
	 */
	public final void addSmiley(String key, Bitmap bitmap) {
		// Added or replaced bitmaps do not extend the pattern, so a key not among smileyTexts is
		// stored but never matched by replaceSmileys.
		if (null != this.smileyBitmaps) {
			Logger.d("addSmiley", "tag = " + key);
			this.smileyBitmaps.put(key, bitmap);
		}
	}
    
    /** 
     * 寻找表情 
     * @param text 要查找的字符串 
     * @return 找到的表情列表 
     */ 
    public final LinkedList<String> findSmileys(String text) {
    	LinkedList<String> result = new LinkedList<String>();
        
        Matcher matcher = this.pattern.matcher(text);  
        
        while (matcher.find()) {
            // Collects every match in order, repeats kept; text without smileys gives an empty
            // list.
            result.add(matcher.group());
        }
        
        return result;
    }
    
    /** 
     * 是否包含表情 
     * @param text 要查找的字符串 
     * @return 是否包含表情 
     */ 
    public final boolean containsSmiley(CharSequence text) {
    	boolean result = false;
    	
		Matcher matcher = this.pattern.matcher(text);

		while (matcher.find()) {
			// A match counts only when its text has a non-null bitmap, so text whose smileys all
			// lack images returns false.
			if (null != this.smileyBitmaps.get(matcher.group())) {
				result = true;
			}
		}
		
		return result;
	}
    
    /** 
     * 查找位于文本末尾的表情
     * @param text 要查找的字符串 
     * @return 末尾的表情原文，没有则返回null
     */
    public final CharSequence matchTrailingSmiley(CharSequence text) {
    	String matchText = null;
    	int end = 0;  
		Matcher matcher = this.pattern.matcher(text);
		// Keeps only the last match and its end offset. If "#x" is a smiley, "hi#x" ends at 4,
		// equal to its length, and returns "#x", while "#x!" ends at 2 and returns null.
		while (matcher.find()) {
			matchText = matcher.group();
			end = matcher.end();
		}
		
		if (end == text.length()) {
			return matchText;
		} else {
			return null;
		}
	}
    
    /** 
     * 获取表情图片的图片资源 
     * @param smileyText 表情代码
     * @return 表情图片
     */  
    public final Bitmap getSmileyBitmap(String smileyText) {
		if (null == this.smileyBitmaps || null == smileyText) {
			return null;
		}
		// Accepts codes with or without the leading '#', so "abc" is looked up as "#abc"; a null
		// code or null map returns null.
		if (!smileyText.startsWith("#")) {
			return this.smileyBitmaps.get("#" + smileyText);
		} else {
			return this.smileyBitmaps.get(smileyText);
		}
	}
}
