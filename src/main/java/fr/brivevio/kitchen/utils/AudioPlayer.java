/*
 * The constructor loads and configures one clip, and both playContinuously and stop then act on
 * that same clip.
 */
package fr.brivevio.kitchen.utils;

import javafx.scene.media.AudioClip;

/**
 * Plays a classpath sound over and over until stopped.
 */
public class AudioPlayer {

    private final AudioClip clip;

    public AudioPlayer(String resource) {
        // A missing resource makes getResource return null, so construction throws
        // NullPointerException.
        clip = new AudioClip(AudioPlayer.class.getResource(resource).toExternalForm());
        clip.setCycleCount(AudioClip.INDEFINITE);
    }

    public void playContinuously() {
        clip.play();
    }

    public void stop() {
        clip.stop();
    }
}
