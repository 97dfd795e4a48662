package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Stand-in for the FancyShowCaseView library: shows its showcases one after another, each once
 * the one before it is hidden.
 */
public class FancyShowCaseQueue {

    private final Queue<FancyShowCaseView> mQueue = new LinkedList<>();

    public FancyShowCaseQueue add(FancyShowCaseView showCaseView) {
        mQueue.add(showCaseView);
        return this;
    }

    /** Shows the next showcase that has not been shown before; skips those that have. */
    public void show() {
        while (!mQueue.isEmpty()) {
            FancyShowCaseView next = mQueue.poll();
            if (next.isShownBefore()) continue;
            next.setOnHiddenListener(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
            next.show();
            return;
        }
    }
}
