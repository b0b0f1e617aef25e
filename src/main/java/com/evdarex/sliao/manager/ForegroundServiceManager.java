/*
 * Decides whether the foreground service should run by mirroring login, voice room, call and match
 * state from the events of several repositories. Each handler updates its own flag or state on the
 * main thread and then calls update. Update derives a single running condition and starts or stops
 * the service only when that condition flips. Registration happens in the private constructor, so
 * no event is seen until getInstance has been called once. Logout resets every tracked state, so
 * the service stops.
 */
package com.evdarex.sliao.manager;

import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.event.AlwaysServiceOpenedChangedEvent;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.MoLiaoCallStateChangedEvent;
import com.evdarex.datacenter.event.MoLiaoCallVideoRoomStateChangedEvent;
import com.evdarex.datacenter.event.MoLiaoCallVoiceRoomStateChangedEvent;
import com.evdarex.datacenter.event.MoLiaoMatchStateChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomJoinedEvent;
import com.evdarex.datacenter.event.VoiceRoomLeavedEvent;
import com.evdarex.datacenter.repository.MoLiaoCallVideoRoomRepository;
import com.evdarex.datacenter.repository.MoLiaoMatchRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.services.ForegroundService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the app in a foreground service (so the system doesn't stop it in the background) while a
 * user is logged in and either chose "always online" or is in a room, a call or a matching.
 */
public class ForegroundServiceManager {
    private static ForegroundServiceManager sInstance;

    private boolean isLoggedIn;
    private boolean isInVoiceRoom;
    /**
     * The three call states hold room states and default to STATE_IDLE; any value other than
     * STATE_IDLE or STATE_CLOSED counts as a call going on.
     */
    private int mCallState = MoLiaoCallVideoRoomRepository.STATE_IDLE;
    private int mCallVideoRoomState = MoLiaoCallVideoRoomRepository.STATE_IDLE;
    private int mCallVoiceRoomState = MoLiaoCallVideoRoomRepository.STATE_IDLE;
    private int mMatchState = MoLiaoMatchRepository.STATE_IDLE;
    /**
     * Records what this class last requested, not whether the service really runs; update compares
     * against it to avoid repeated start and stop calls.
     */
    private boolean isServiceRunning;

    private ForegroundServiceManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
        MoLiaoRepository.getInstance().getEventBus().register(this);
        VoiceRoomRepository.getInstance().getEventBus().register(this);
        MoLiaoCallVideoRoomRepository.getInstance().getEventBus().register(this);
        MoLiaoMatchRepository.getInstance().getEventBus().register(this);
    }

    public static ForegroundServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new ForegroundServiceManager();
        }
        return sInstance;
    }

    /**
     * A call from applying until it is closed (the call room states).
     */
    private static boolean isCallGoing(int state) {
        return state != MoLiaoCallVideoRoomRepository.STATE_IDLE && state != MoLiaoCallVideoRoomRepository.STATE_CLOSED;
    }

    private void update() {
        // The always-online setting is read from the repository on each update rather than cached,
        // so its change event needs no payload. Example: a user is logged in, not always online,
        // with match STATE_IDLE and call state STATE_CLOSED. Joining a voice room makes needed
        // true and starts the service; leaving it makes needed false and stops it.
        boolean needed = isLoggedIn && (MoLiaoRepository.getInstance().isAlwaysServiceOpened()
                || isInVoiceRoom
                || isCallGoing(mCallState) || isCallGoing(mCallVideoRoomState) || isCallGoing(mCallVoiceRoomState)
                || mMatchState != MoLiaoMatchRepository.STATE_IDLE);
        // Repeated events with the same result, such as a second join, return here without
        // touching the service.
        if (needed == isServiceRunning) {
            return;
        }
        isServiceRunning = needed;
        Intent intent = new Intent(Utils.getApp(), ForegroundService.class);
        if (needed) {
            // On Android O and later this goes through startForegroundService, which allows a
            // start from the background; earlier versions use startService.
            ContextCompat.startForegroundService(Utils.getApp(), intent);
        } else {
            Utils.getApp().stopService(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        isLoggedIn = true;
        update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        isLoggedIn = false;
        // Clearing every state here keeps a stale room, call or match from keeping the service
        // alive for the next login.
        isInVoiceRoom = false;
        mCallState = MoLiaoCallVideoRoomRepository.STATE_IDLE;
        mCallVideoRoomState = MoLiaoCallVideoRoomRepository.STATE_IDLE;
        mCallVoiceRoomState = MoLiaoCallVideoRoomRepository.STATE_IDLE;
        mMatchState = MoLiaoMatchRepository.STATE_IDLE;
        update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlwaysServiceOpenedChanged(AlwaysServiceOpenedChangedEvent event) {
        update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomJoined(VoiceRoomJoinedEvent event) {
        isInVoiceRoom = true;
        update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomLeaved(VoiceRoomLeavedEvent event) {
        isInVoiceRoom = false;
        update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallStateChanged(MoLiaoCallStateChangedEvent event) {
        mCallState = event.getState();
        update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMatchStateChanged(MoLiaoMatchStateChangedEvent event) {
        // Unlike calls, any match state other than STATE_IDLE keeps the service running.
        mMatchState = event.getState();
        update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallVoiceRoomStateChanged(MoLiaoCallVoiceRoomStateChangedEvent event) {
        mCallVoiceRoomState = event.getState();
        update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallVideoRoomStateChanged(MoLiaoCallVideoRoomStateChangedEvent event) {
        mCallVideoRoomState = event.getState();
        update();
    }
}
