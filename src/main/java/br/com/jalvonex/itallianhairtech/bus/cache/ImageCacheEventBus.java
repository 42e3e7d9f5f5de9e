/*
 * Holds a single EventBus of its own, separate from EventBus's default bus, which callers reach
 * through getInstance. The private constructor keeps other code from creating further instances.
 */
package br.com.jalvonex.itallianhairtech.bus.cache;

import org.greenrobot.eventbus.EventBus;

public class ImageCacheEventBus extends EventBus {
    private static ImageCacheEventBus mInstance;

    public static ImageCacheEventBus getInstance() {
        if (mInstance == null) {
            mInstance = new ImageCacheEventBus();
        }
        return mInstance;
    }

    private ImageCacheEventBus() {
    }
}
