// Stand-in for the retired App Center Distribute service: a task run by Distribute (kind 1: check for update).
package com.microsoft.appcenter.distribute;

public final class a_2 implements Runnable {
    private final Distribute distribute;
    private final int kind;

    public a_2(Distribute distribute, int kind) {
        this.distribute = distribute;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            distribute.checkForUpdate();
        }
    }
}
