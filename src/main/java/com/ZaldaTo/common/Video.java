/*
 * Plain data holder for one local video: private fields, each with a getter and a setter that pass
 * the value through unchanged, plus a toString for logging. Nothing here computes or checks a
 * value, so the id, path, times, size and share state are only as right as whatever code fills
 * them in.
 */
package com.ZaldaTo.common;

/**
 * A local video as the SDK's table holds it. videoId is the MD5 of the file content, videoUrl the
 * absolute path, shareType the upload state (ShareType values, -1 when never published).
 */
public class Video {

    /**
     * Because it is the content MD5, two copies of the same file at different paths get the same
     * id.
     */
    private String videoId;
    private String videoName;
    private String videoUrl;
    private String videoIconUrl;
    private long videoCreateTime;// ms
    private long videoDuration;// ms
    private long videoSize;
    /**
     * Starts at -1, so a newly built Video reads as never published until setShareType stores an
     * upload state; the other numeric fields start at 0.
     */
    private int shareType = -1;
    private String videoShareUrl;
    private String videoTitle;
    private String videoDesc;
    private String cid;
    private String tag;
    private String tagName;
    /**
     * 0 until set; the class does not tell an unset owner from an owner with id 0.
     */
    private int ownerId;
    /**
     * 0 until set; nothing here bounds it to a range.
     */
    private int progress;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoIconUrl() {
        return videoIconUrl;
    }

    public void setVideoIconUrl(String videoIconUrl) {
        this.videoIconUrl = videoIconUrl;
    }

    public long getVideoCreateTime() {
        return videoCreateTime;
    }

    public void setVideoCreateTime(long videoCreateTime) {
        this.videoCreateTime = videoCreateTime;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getVideoShareUrl() {
        return videoShareUrl;
    }

    public void setVideoShareUrl(String videoShareUrl) {
        this.videoShareUrl = videoShareUrl;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoDesc() {
        return videoDesc;
    }

    public void setVideoDesc(String videoDesc) {
        this.videoDesc = videoDesc;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        // Prints most fields, but videoDesc and tagName are left out, so two Videos that differ
        // only in those two fields log the same text.
        return "Video [videoId=" + videoId + ", videoName=" + videoName + ", videoUrl=" + videoUrl
                + ", videoIconUrl=" + videoIconUrl + ", videoCreateTime=" + videoCreateTime
                + ", videoDuration=" + videoDuration + ", videoSize=" + videoSize + ", shareType=" + shareType
                + ", videoShareUrl=" + videoShareUrl + ", videoTitle=" + videoTitle + ", cid=" + cid
                + ", tag=" + tag + ", ownerId=" + ownerId + ", progress=" + progress + "]";
    }
}
