package meldavo.app.allmodel;

/**
 * The file a convert screen works on and its chosen slice, in milliseconds.
 */
public class VideoPlayerState {
    private String filename;
    private int start, stop;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }
}
