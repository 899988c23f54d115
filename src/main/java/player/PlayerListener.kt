package player

/**
 * All seven callbacks are abstract, so every implementer must handle each event.
 */
interface PlayerListener {

    /**
     * 视频准备完成事件
     */
    fun onPrepared()

    /**
     * 播放结束事件
     */
    fun onCompletion()

    /**
     * 视频信息改变时的回调
     * @param what  类型
     * @param extra 额外信息
     */
    fun onInfo(what: Int, extra: String)

    /**
     * 视频错误时的回调
     * @param what  类型
     * @param extra 额外信息
     */
    fun onError(what: Int, extra: String)

    /**
     * 视频宽高信息获取时的回调
     * @param width 视频宽度
     * @param height 视频高度
     */
    fun onVideoSizeChanged(width: Int, height: Int)

    /**
     *	设置视频缓冲的百分比
     */
    fun setBufferProgress(percent: Int)

    /**
     * 视频开始播放
     */
    fun onStart()
}
