package com.evdarex.sliao.ui.room.helper;

/**
 * Gift effects of a room: the host tells where a user's seat is on screen, so an effect can fly to it.
 */
public class RoomGiftEffectHelper {

    public interface SeatPositionProvider {
        /**
         * The x, y of the user's seat on screen, or null when the user has no seat.
         */
        int[] getSeatPosition(long uid);
    }
}
