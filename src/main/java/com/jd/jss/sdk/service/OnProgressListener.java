package com.jd.jss.sdk.service;

/**
 * 此接口在数据传输过程中传输状态被调用.
 * 数据传输是指可以传输一批数目的bytes数据
 */
public interface OnProgressListener {

    /**
     * Passed as totalBytes to onStart and onStop when the size is unknown; check for it before
     * computing a percentage.
     */
    long UNKNOW_LENGTH = -1;

    /**
     * 此回调将在开始传输数据的时候被调用。
     *
     * @param totalBytes 传输数据的总量，如果未知，则为{@value #UNKNOW_LENGTH}
     */
    void onStart(long totalBytes);

    /**
     * 此回调将在数据传输过程中多次调用，传输的数量以{@code byteCount} 为准.
     *
     * @param byteCount 上次调用后传输的数量
     * @param bytesWritten 数据传输的总量
     * @param totalBytes 上传的总数量
     */

    void onProgress(long byteCount, long bytesWritten, long totalBytes);
    /**
     * 此回调将在停止数据传输的时候被调用。
     *
     * @param totalBytes 传输数据的总量，如果未知，则为{@value #UNKNOW_LENGTH}
     */

    void onStop(long totalBytes);
    /**
     * 此回调将在结束数据传输的时候被调用。
     *
     * @param error 结束时的状态
     * @param result 结束时的结果
     **/

    void onEnd(long error,String result);
    /**
     * 当传输发生错误时，此回调将被调用。
     *
     * @param result 错误信息
     */
    void onError(long result);
}
