package meldavo.app.allmodel;

/**
 * A device video file offered for conversion, with the uri string its thumbnail loads from.
 */
public class VideoData {
    public String videoPath;
    String name, duration, size, thumbUri;

    public VideoData(String name, String path, String duration, String size, String thumbUri) {
        this.name = name;
        this.videoPath = path;
        this.duration = duration;
        this.size = size;
        this.thumbUri = thumbUri;
    }

    public String getVideoName() {
        return name;
    }

    public String getVideoDuration() {
        return duration;
    }

    public String getVideoSize() {
        return size;
    }

    public String getVideoThumbUri() {
        return thumbUri;
    }
}
