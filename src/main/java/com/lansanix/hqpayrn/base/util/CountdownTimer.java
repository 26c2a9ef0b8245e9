/*
 * Runs a per-second countdown on a TextView with RxJava. While it runs, each tick shows the
 * remaining seconds with an "s" suffix and the view stays disabled; on completion the view is
 * re-enabled and its normal text restored. The single disposable field holds the running
 * subscription. start, reset and dispose each cancel it first, so at most one countdown drives the
 * view.
 */
package com.lansanix.hqpayrn.base.util;

import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public final class CountdownTimer {
    private final long totalSeconds;
    private final TextView textView;
    private final String normalText;
    private Disposable disposable;

    public CountdownTimer(long totalSeconds, TextView view, String normalContent) {
        this.totalSeconds = totalSeconds;
        this.textView = view;
        this.normalText = normalContent;
    }

    public final TextView getTextView() {
        return this.textView;
    }

    public final String getNormalText() {
        return this.normalText;
    }

    // Ticks once per second, shows the remaining seconds and restores the view when done.
    public final void start() {
        dispose();
        // take limits the stream to totalSeconds ticks numbered from 0, and map turns tick n into
        // totalSeconds - n - 1; with 60 the view shows 59s, 58s and so on down to 0s, then
        // completes.
        this.disposable = Observable.interval(1, TimeUnit.SECONDS).take(this.totalSeconds).map(new Function<Long, Long>() {
            @Override
            public Long apply(Long it) {
                return CountdownTimer.this.totalSeconds - it - 1L;
            }
        }).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable subscription) {
                // This runs at subscription, before the first one-second tick, so the full count
                // such as 60s appears at once.
                CountdownTimer.this.getTextView().setText(String.valueOf(CountdownTimer.this.totalSeconds) + "s");
                CountdownTimer.this.getTextView().setEnabled(false);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long l) {
                CountdownTimer.this.getTextView().setText(String.valueOf(l) + "s");
            }
        }, IgnoreErrorConsumer.INSTANCE, new Action() {
            @Override
            public void run() {
                CountdownTimer.this.getTextView().setEnabled(true);
                CountdownTimer.this.getTextView().setText(CountdownTimer.this.getNormalText());
            }
        });
    }

    /**
     * Unlike dispose, this also restores the view at once, since a cancelled stream never reaches
     * its completion action.
     */
    public final void reset() {
        dispose();
        this.textView.setEnabled(true);
        this.textView.setText(this.normalText);
    }

    public final void dispose() {
        Disposable current = this.disposable;
        if (current != null && !current.isDisposed()) {
            current.dispose();
        }
        this.disposable = null;
    }
}
