// Stand-in for ExoPlayer v1's ExoPlaybackException: the error type of playback.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
}
