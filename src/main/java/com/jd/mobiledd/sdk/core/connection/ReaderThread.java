/*
 * Runs the read loop for one PacketReader: it reads the socket one byte at a time, parses each
 * finished line with MessageFactory and dispatches the result. Heartbeat packets also drive a
 * sleep check that can quit the session after a stored number of idle hours. The loop ends after
 * four minutes without a complete packet, on a stopped reader, when a newer thread replaces this
 * one, or on any exception. Unless the reader was stopped or the socket closed, the reader then
 * reports the error to the connection.
 */
package com.jd.mobiledd.sdk.core.connection;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownHeartbeat;
import com.jd.mobiledd.sdk.monitor.ProtocolFiles;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.IOException;
import java.util.Date;
import java.util.List;

final class ReaderThread extends java.lang.Thread {
    final PacketReader reader;

    ReaderThread(PacketReader packetReader) {
        super();
        reader = packetReader;
    }

    public final void run() {
        int onenetdata = -1;
        Exception exception = null;
        try {
            boolean carryOut = true;
            int isSleepCount;
            while (true) {
                long isSleep = System.currentTimeMillis();

                // 240000 ms since the last complete packet ends the loop, e.g. last 1000000 and
                // now 1240000 reach exactly the limit; partial bytes do not refresh the time.
                if (isSleep - reader.lastActivityTime >= 4 * 60 * 1000) {
                    Logger.e("TAG", "PacketReader.isAlive:" + isSleep + " -- " + reader.lastActivityTime);
                    carryOut = false;
                } else {
                    carryOut = true;
                }

                if (carryOut) {
                    // When the id check fails nothing is read this pass; the check has already
                    // called disconnect, which, when a reader and writer exist, marks the reader
                    // stopped so the test below ends the loop.
                    if (reader.connection.isConnectionValid()) {
                        // Blocks until a byte arrives or the socket's 4 minute timeout; both the
                        // timeout and end of stream (EOFException) are IOExceptions.
                        onenetdata = reader.connection.input.readByte();
                        // Byte 10 (line feed) closes a packet; it is never appended, so
                        // decodeBuffer returns the text without it.
                        if (10 == onenetdata) {

                            String dataString = reader.decodeBuffer();

                            Logger.d("TAG", "parsePackets:" + dataString);

                            // 获得消息包实例
                            BaseMessage packet = MessageFactory.toSocketMessage(dataString);

                            if (packet instanceof TcpDownHeartbeat) {
                                // The app counts as foreground unless the top running task belongs
                                // to another package; an empty task list keeps it foreground.
                                boolean isForeground = true; // 前台应用标识
                                Context context = JdImSdkWrapper.appContext();
                                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                                        .getRunningTasks(1);
                                if (!runningTaskInfos.isEmpty()) {
                                    ComponentName topActivity = runningTaskInfos.get(0).topActivity;
                                    if (!topActivity.getPackageName().equals(context.getPackageName())) {
                                        isForeground = false;
                                    }
                                }
                                if (isForeground) {// 应用在前台时更新休眠时间
                                    SdkPrefs.setSleepTime(JdImSdkWrapper.appContext(), ForegroundAppSetting.getInstance().userPin, DateUtils.formatTime(System
                                            .currentTimeMillis()));
                                }
                                // Hours between the stored sleep time and now; if this user's
                                // stored limit is nonzero and exceeded, the session quits sleep
                                // and the application finishes its activities.
                                isSleepCount = SdkPrefs.hoursBetween(SdkPrefs.getSleepTime(JdImSdkWrapper.appContext(), ForegroundAppSetting.getInstance().userPin), DateUtils.formatTime(
                                        System.currentTimeMillis()));
                                if (SdkPrefs.getIsInitSleep(JdImSdkWrapper.appContext(), ForegroundAppSetting.getInstance().userPin) != 0) {
                                    if (isSleepCount > SdkPrefs.getIsInitSleep(JdImSdkWrapper.appContext(), ForegroundAppSetting.getInstance().userPin)) {
                                        JdImSdkWrapper.quitSleep(true);
                                        Logger.d("mConnection.disconnect()--- ", "断开连接");
                                        BaseApplication.getInstance().finishAllActivities();
                                    }
                                }
                            }

                            if (null != packet) {
                                if (ProtocolFiles.loggingEnabled) {
                                    ProtocolFiles.appendToFile(reader.connection.getNetCoreManager().getService(),
                                            ProtocolFiles.downProtocolFileForToday(), dataString);
                                }
                                reader.dispatch(packet);
                            } else {
                                Logger.d("TAG", "包解析异常，请即时更正包修改代码");
                            }

                            // Refreshed for every line, even one that failed to parse, so the
                            // silence limit counts lines rather than valid messages.
                            reader.lastActivityTime = System.currentTimeMillis();
                        } else {
                            reader.appendByte((byte) onenetdata);
                        }
                    }
                } else {
                    Logger.e("TAG", "PacketReader.isAlive() > long time no received the packet");
                    break;
                }

                // A reconnect's startReader replaces reader.thread, so an older thread finds
                // itself stale here and exits.
                if (reader.stopped || this != reader.thread) {
                    break;
                }
            }
        } catch (IOException ex) {
            exception = ex;
            Logger.e("TAG", "Exception:PacketReader parsePackets IOException:" + ex.toString());
        } catch (PacketReader.PacketReaderException ex) {
            exception = ex;
            Logger.e("TAG", "Exception:PacketReader parsePackets OutMemoryException:" + ex.toString());
        } catch (Exception ex) {
            Logger.e("TAG", "Exception:PacketReader parsePackets Exception:" + ex.toString());
            exception = ex;
        }
        // After a silence timeout the exception is still null, so the connection receives
        // onError(null); a deliberate shutdown sets stopped or socketClosed first and is not
        // reported.
        if (!reader.stopped && !reader.connection.isSocketClosed()) {
            Logger.e("TAG", "PacketReader.parsePackets()->Close the connection and notify connection listeners of the error.");
            reader.onError(exception);
        }
    }
}
