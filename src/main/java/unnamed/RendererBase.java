/*
 * What ScreenRenderer builds on: the item table its cases are painted through.
 */
package unnamed;

import modules.EventQueue;

public abstract class RendererBase {
    static final int ITEM_COUNT = 296;

    static void prepare() {
        EventQueue.setup(ITEM_COUNT);
    }
}
