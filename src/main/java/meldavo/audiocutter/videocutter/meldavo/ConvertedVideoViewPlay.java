package meldavo.audiocutter.videocutter.meldavo;

/**
 * Plays a converted video: the same screen as AudioViewPlay, as its VideoView shows the picture.
 */
public class ConvertedVideoViewPlay extends AudioViewPlay {
}
