/*
 * Stand-in for the YouTube Android Player API (not served by any registry): the results of a
 * player initialisation.
 */
package com.google.android.youtube.player;

/**
 * The stub has two values only, while the real API has many failure results.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR
}
