/*
 * A task that calls owner's loader.load() and then owner.start(), in that order.
 */
package com.fenreria.sdk;

class DrawableStarter extends Task2 {
    final AdDrawable owner;

    DrawableStarter(AdDrawable owner, AdDrawable drawable) {
        super(drawable);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.loader.load();
        owner.start();
    }
}
