/*
 * Each event holds data from only one of its constructors. A TYPE_PROGRESS event keeps success
 * false and exception null, and a TYPE_FINISH event keeps progress and max at 0, so callers read
 * getType first.
 */
package br.com.jalvonex.itallianhairtech.bus.cache.event;

/**
 * Posted on ImageCacheEventBus by ImagesCacheService: a progress event (n of max files) while it
 * downloads, then a finish event with the run's outcome.
 */
public class OnImageCacheUpdateEvent {

    /**
     * Either constructor stores its type argument as given.
     */
    public static final int TYPE_PROGRESS = 0;
    public static final int TYPE_FINISH = 1;

    private final int type;
    private int progress;
    private int max;
    private boolean success;
    private Exception exception;

    public OnImageCacheUpdateEvent(int type, int progress, int max) {
        this.type = type;
        this.progress = progress;
        this.max = max;
    }

    public OnImageCacheUpdateEvent(int type, boolean success, Exception exception) {
        this.type = type;
        this.success = success;
        this.exception = exception;
    }

    public int getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public boolean isSuccess() {
        return success;
    }

    public Exception getException() {
        return exception;
    }
}
