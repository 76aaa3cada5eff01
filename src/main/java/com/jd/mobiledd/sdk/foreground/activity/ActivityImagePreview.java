/*
 * Shows a swipeable full-screen preview of the chat images passed in the launching intent, and
 * lets the user open an image's original while recording that it was viewed. onCreate reads the
 * image list, start index and source flags from the extras. InitView binds the widgets, then
 * InitData sets up the ViewPager and decides whether the original button shows for the start
 * image. ViewPagerChangeListener makes that decision again on each swipe and keeps mCurrentIndex
 * up to date, and onClick reads it. While resumed, the screen listens for packet broadcasts, and
 * incoming answer messages can trigger vibration or a sound.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.AppPreference;
import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.adapter.ViewPagerAdapter;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.utils.VibratorUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivityImagePreview extends BaseActivity implements View.OnClickListener, PacketListener {
    private ViewPager mViewPager;
    private View mBottomLine;
    private TextView mOriginalButton;
    /**
     * Index of the image on screen; it starts from the intent, the page listener updates it, and
     * onClick uses it to pick the image whose original is marked viewed.
     */
    private int mCurrentIndex;
    private ArrayList<ImageInfo> mImages;
    private TextView mCenterTitlebarTextView;
    private boolean isFromJss;
    private ImageView mOriginalImageView;
    private ViewPagerAdapter mPagerAdapter;
    private String sendOrRec;
    private String fromWhere;
    private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast(); // 实时会话消息同步广播
    private ForegroundAppSetting setting;
    /**
     * Cleared in onPause and set again in onResume, so vibration and sound in onHandlePacketMsg
     * happen only while this screen is in the foreground.
     */
    private boolean shouldPlayingSound = true;

    /**
     * Orders strings in descending text order, and an empty first argument always sorts first (it
     * returns -1 even when both are empty). Because the comparison is on text, the month keys "0",
     * "3" and "11" sort as "3", "11", "0".
     */
    public static final class DateDescComparator implements Comparator {

        @Override
        public final int compare(final Object o1, final Object o2) {
            final String d1 = (String) o1;
            final String d2 = (String) o2;
            return TextUtils.isEmpty(d1) ? -1 : TextUtils.isEmpty(d2) ? 1 : -d1.compareTo(d2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The class loader is set before any extra is read, so the ImageInfo parcelables in the
        // image list can be unmarshalled with this app's classes.
        if (getIntent() != null) {
            getIntent().setExtrasClassLoader(getClassLoader());
        }
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_preview);
        // getExtras() is dereferenced directly, so the intent must carry extras. "sendOrRec" is
        // later compared with equals, so it must be present too, and "from" must be present
        // whenever "sendOrRec" is "send".
        mImages = getIntent().getExtras().getParcelableArrayList("images");
        mCurrentIndex = getIntent().getExtras().getInt("index");
        isFromJss = getIntent().getExtras().getBoolean("isFromJss");
        sendOrRec = getIntent().getExtras().getString("sendOrRec");
        fromWhere = getIntent().getExtras().getString("from");
        BaseApplication.getInstance().addActivity(this);
        // InitView must run before InitData, which hands mOriginalButton to the adapter and
        // changes its visibility.
        InitView();
        InitData();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Home goes back through onBackPressed, and every item, home included, still falls through
        // to the superclass handler.
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private void InitView() {
        setting = ForegroundAppSetting.getInstance();
        mViewPager = (ViewPager) findViewById(R.id.image_view_pager);
        mBottomLine = findViewById(R.id.bottom_line);
        mOriginalButton = (TextView) findViewById(R.id.original_button);
        mOriginalImageView = (ImageView) findViewById(R.id.original_image);
        mOriginalButton.setOnClickListener(this);
        mCenterTitlebarTextView = (TextView) findViewById(R.id.title_center_text);
        mCenterTitlebarTextView.setText("查看图片");
        ((ImageView) findViewById(R.id.title_back)).setOnClickListener(this);
    }

    private void InitData() {
        LoadTbMessageToDataList();
        mPagerAdapter = new ViewPagerAdapter(this, mImages, isFromJss, mOriginalButton);
        mViewPager.setAdapter(mPagerAdapter);
        // The page listener is attached after setCurrentItem, so selecting the start page does not
        // call onPageSelected. The block below sets the button for the start image instead.
        mViewPager.setCurrentItem(mCurrentIndex);
        mViewPager.setOnPageChangeListener(new ViewPagerChangeListener());
        if (mImages == null || mImages.isEmpty()) {
            showMsg("图片不存在");
        } else {
            // A start index outside the list leaves the button's visibility untouched.
            if (mCurrentIndex >= 0 && mCurrentIndex < mImages.size()) {
                // Both branches hide the button when the original was already viewed ("1"), the
                // source is JSS or there is no local path. They differ only when clickOriginal is
                // empty and a local path exists: a sent image then shows the button, while a
                // received one keeps its current visibility.
                if (sendOrRec.equals("send")) {// 判断是谁发来的图片
                    if (TextUtils.isEmpty(mImages.get(mCurrentIndex).getClickOriginal())) {// 判断是否存在是否需要展示已阅，如果为空则
                        if (isFromJss || TextUtils.isEmpty(mImages.get(mCurrentIndex).getLocalPath())) {// 如果来源为JSS、接待
                            // 、或者本地不存在图片，则不展示已阅
                            mOriginalButton.setVisibility(View.GONE);
                        } else {
                            mOriginalButton.setVisibility(View.VISIBLE);
                        }
                    } else {// 已记录是否查看过原图
                        if (mImages.get(mCurrentIndex).getClickOriginal().equals("1") || isFromJss
                                || TextUtils.isEmpty(mImages.get(mCurrentIndex).getLocalPath())) {
                            mOriginalButton.setVisibility(View.GONE);
                        } else {
                            mOriginalButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(mImages.get(mCurrentIndex).getClickOriginal())) {// 判断是否存在是否需要展示已阅，如果为空则
                        if (isFromJss || TextUtils.isEmpty(mImages.get(mCurrentIndex).getLocalPath())) {// 如果来源为JSS、接待
                            // 、或者本地不存在图片，则不展示已阅
                            mOriginalButton.setVisibility(View.GONE);
                        }
                    } else {// 已记录是否查看过原图
                        if (mImages.get(mCurrentIndex).getClickOriginal().equals("1") || isFromJss
                                || TextUtils.isEmpty(mImages.get(mCurrentIndex).getLocalPath())) {
                            mOriginalButton.setVisibility(View.GONE);
                        } else {
                            mOriginalButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * 对图片集合按照月份进行分组
     */
    private void LoadTbMessageToDataList() {
        if (mImages == null || mImages.size() == 0) {
            return;
        }

        // Groups images under the key from getMonthByDate, with dateList holding the keys in
        // first-seen order. Images whose datetime is empty or unparsable get no key and are left
        // out of every group.
        final HashMap<String, List<ImageInfo>> dataMap = new HashMap<String, List<ImageInfo>>();
        List<String> dateList = new ArrayList<String>();
        for (int j = 0; j < mImages.size(); j++) {
            ImageInfo info = mImages.get(j);
            String yearAndMonth = getMonthByDate(info.datetime);
            if (!TextUtils.isEmpty(yearAndMonth)) {
                // The first image of a month creates its list and records the key, so dateList
                // holds each key once.
                if (dataMap.get(yearAndMonth) == null) {
                    ArrayList<ImageInfo> imgList = new ArrayList<ImageInfo>();
                    dateList.add(yearAndMonth);
                    dataMap.put(yearAndMonth, imgList);
                    imgList.add(info);
                } else {
                    dataMap.get(yearAndMonth).add(info);
                }
            }
        }
        // 时间排序
        Collections.sort(dateList, new DateDescComparator());
        for (String time : dateList) {
            dataMap.get(time);
        }
    }

    /**
     * Returns the zero-based Calendar.MONTH of a "yyyy-MM-dd HH:mm:ss" timestamp as text, so any
     * time in March gives "2". The year is dropped, so the same month in different years yields
     * one key. Empty or unparsable input returns null.
     */
    private String getMonthByDate(String mdatetime) {
        String temp = null;
        if (!TextUtils.isEmpty(mdatetime)) {
            Calendar calendar = Calendar.getInstance();
            Date d = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                d = sdf.parse(mdatetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // 无法解析的时间不参与分组
            if (d == null) {
                return temp;
            }
            calendar.setTime(d);
            temp = String.valueOf(calendar.get(Calendar.MONTH));
        }

        return temp;
    }

    @Override
    protected void onResume() {
        // Unregistering first keeps the receiver from being registered twice when onResume runs
        // again. The failure when it is not yet registered is absorbed inside
        // unregistPacketListener.
        unregistPacketListener(this);
        registPacketListener(this);
        shouldPlayingSound = true;
        // Sends order 18 through the service manager; onPause sends order 19.
        ServiceManager.sendOrder(18);
        // Clears notifications through Notifier whenever the screen comes to the front.
        new Notifier(this).cancelNotification();
        super.onResume();
    };

    @Override
    protected void onPause() {

        // 当离开界面2时，不播放声音
        try {
            shouldPlayingSound = false;

            // An exception from sendOrder is swallowed, so super.onPause is always reached.
            ServiceManager.sendOrder(19);
        } catch (Exception e) {

        }
        super.onPause();
    };

    @Override
    protected void onStop() {
        super.onStop();
    };

    @Override
    protected void onDestroy() {
        // The receiver stays registered through pause and stop. It is removed only here, or
        // briefly in onResume before it is registered again.
        unregistPacketListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.title_back) {
            finish();
        } else if (viewId == R.id.original_button) {
            super.requestClick("a_sw_vop");
            // Your own sent images opened outside history are marked viewed by message id; every
            // other image, including sent ones opened from history, is marked by URL. fromWhere is
            // read only when sendOrRec is "send", because of the short-circuit.
            if (sendOrRec.equals("send") && !fromWhere.equals("history")) {
                ForegroundAppSetting.getInstance().getUserStore().updateChatMsgClickOriginal(mImages.get(mCurrentIndex).getMsgId(), "1"); // 记录自己给客户或坐席发的原图是否查看过
            } else {
                ForegroundAppSetting.getInstance().getUserStore().updateChatMsgClickOriginalByContent(mImages.get(mCurrentIndex).getUrl(), "1"); // 记录客户给坐席或者坐席给自己发的原图是否查看过
            }
            // 重新加载
            mPagerAdapter.reloadImage(mOriginalButton, mOriginalImageView);
            // After the adapter reloads the current image, this makes the ViewPager refresh its
            // pages.
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Parcelable record for one image message: remote URL, local, thumbnail and large-image paths,
     * message id, timestamp, and clickOriginal, which the activity treats as viewed when it equals
     * "1".
     */
    public static class ImageInfo implements Parcelable {
        private String url; // 网络地址
        private String localPath; // 本地地址
        private String msgId; // 图片消息id
        private String datetime;
        private String thumbnailPath; // 消息缩略图路径
        private String clickOriginal; // 是否已经查看过原图
        private String bigPath; // 大图

        public ImageInfo(String url, String localPath, String msgId, String datetime, String thumbnailPath,
                String clickOriginal, String bigPath) {
            this.url = url;
            this.localPath = localPath;
            this.msgId = msgId;
            this.datetime = datetime;
            this.thumbnailPath = thumbnailPath;
            this.clickOriginal = clickOriginal;
            this.bigPath = bigPath;
        }

        public String getUrl() {
            return url;
        }

        public String getBigPath() {
            return bigPath;
        }

        public void setBigPath(String bigPath) {
            this.bigPath = bigPath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public String getClickOriginal() {
            return clickOriginal;
        }

        public void setClickOriginal(String clickOriginal) {
            this.clickOriginal = clickOriginal;
        }

        public void setThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
        }

        public static final Parcelable.Creator<ImageInfo> CREATOR = new ImageInfoCreator();

        @Override
        public int describeContents() {
            // No file descriptors are written, so the content flags are 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The seven strings are written in a fixed order, and CREATOR has to read them back in
            // this same order, so any change here needs the matching change there.
            dest.writeString(url);
            dest.writeString(localPath);
            dest.writeString(msgId);
            dest.writeString(datetime);
            dest.writeString(thumbnailPath);
            dest.writeString(clickOriginal);
            dest.writeString(bigPath);
        }
    }

    class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * mCurrentIndex is updated first because the check below and later clicks in onClick both
         * use it. Unlike InitData, this check ignores sendOrRec, and "1".equals also accepts a
         * null clickOriginal.
         */
        public void onPageSelected(int arg0) {
            mCurrentIndex = arg0;
            // After a swipe, the button is shown only for a local, non-JSS image whose original
            // has not been viewed yet.
            if (!isFromJss && !"1".equals(mImages.get(mCurrentIndex).getClickOriginal())
                    && !TextUtils.isEmpty(mImages.get(mCurrentIndex).getLocalPath())) {
                mOriginalButton.setVisibility(View.VISIBLE);
            } else {
                mOriginalButton.setVisibility(View.GONE);
            }

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {

        }

    }

    /**
     * A linear search that returns the first image with the given message id, or -1 if none
     * matches. Every image's msgId must be non-null, because equals is called on it.
     */
    private int getIndexByMsgId(String msgId) {
        int index = -1;
        for (int i = 0; i < mImages.size(); i++) {
            if (mImages.get(i).msgId.equals(msgId)) {
                index = i;
                return index;
            }
        }
        return index;

    }

    @Override
    public void onNetOn() {

    }

    @Override
    public void onNetoff() {

    }

    /**
     * Registers the shared receiver for the send and receive packet actions, then adds the
     * listener to it. A registration failure is only logged, and the listener is added either way.
     */
    public void registPacketListener(PacketListener listener) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("jd.im.sdk.packet.send_aura");
            filter.addAction("jd.im.sdk.packet.receive_aura");
            registerReceiver(mForegroundPacketRecevieBroadcast, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mForegroundPacketRecevieBroadcast.registerListener(listener);
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, and the empty catch absorbs
     * that, so this can be called before the first registration.
     */
    public void unregistPacketListener(PacketListener listener) {
        try {
            unregisterReceiver(mForegroundPacketRecevieBroadcast);
        } catch (Exception e) {

        }
        mForegroundPacketRecevieBroadcast.unregisterListener(listener);

    }

    @Override
    public void onHandlePacketMsg(BaseMessage baseMessage) {
        // Only messages of type "m_answer" or "m_answer_seller" alert the user, and type must be
        // non-null for equals. Vibration and sound are checked separately: each needs its per-user
        // mode to be 1 and the screen to be resumed, so either, both or neither can fire.
        if (baseMessage != null) {
            if (baseMessage.type.equals("m_answer") || baseMessage.type.equals("m_answer_seller")) {
                // 新消息到来时的通知处理
                if (AppPreference.getVibrationMode(this, setting.userPin) == 1 && shouldPlayingSound) { // 激活手机震动
                    VibratorUtil.vibrate(this);
                }

                if (AppPreference.getSoundMode(this, setting.userPin) == 1 && shouldPlayingSound) { // 激活手机响铃
                    setting.playMessageSound();
                }
            }
        }
    }
}
