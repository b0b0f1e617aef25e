/*
 * Wires one view of a fragment to the auto-greet feature. Each tap fetches the current restriction
 * from MoLiaoRepository and handles the answer on the main thread. It shows
 * AutoGreetRestrictDialog when any condition is unmet and routes to the greet settings otherwise.
 * Separately, the view's selected state follows AutoGreetStateChangedEvent on the MoLiao bus,
 * where the helper stays registered until the fragment's view lifecycle reaches ON_DESTROY.
 */
package com.evdarex.sliao.ui.home;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.evdarex.datacenter.event.AutoGreetStateChangedEvent;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.home.widget.AutoGreetRestrictDialog;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Drives the auto-greet entry of the home page: the entry is selected while auto-greet runs, and a
 * tap opens the greet settings, or the restriction dialog while a condition is unmet. Follows the
 * auto-greet state while the fragment's view lives.
 */
public class AutoGreetHelper implements LifecycleEventObserver {
    private final View mGreetView;

    /**
     * Must be built while the fragment has a view, since getViewLifecycleOwner throws otherwise.
     * The selected state is not set here, so the view keeps its own state until the first event
     * arrives.
     */
    public AutoGreetHelper(@NonNull Fragment fragment, @NonNull View greetView) {
        mGreetView = greetView;
        // Each tap starts a fresh fetch tied to the view lifecycle current at the time of the tap;
        // a failed fetch is dropped, and the tap then shows nothing.
        greetView.setOnClickListener((ThrottleClickListener) v -> MoLiaoRepository.getInstance().getAutoGreetRestrict()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(fragment.getViewLifecycleOwner(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(restrict -> {
                    if (restrict.containNotMatch()) {
                        new AutoGreetRestrictDialog(fragment.requireActivity(), restrict).show();
                    } else {
                        RouterImpl.getInstance().toGreetSetting(fragment.requireActivity());
                    }
                }, Functions.emptyConsumer()));
        MoLiaoRepository.getInstance().getEventBus().register(this);
        fragment.getViewLifecycleOwner().getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Unregistering at the view's end keeps events from reaching mGreetView after the view is
        // destroyed.
        if (event == Lifecycle.Event.ON_DESTROY) {
            MoLiaoRepository.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoGreetStateChanged(AutoGreetStateChangedEvent event) {
        mGreetView.setSelected(event.getValue());
    }
}
