package com.evdarex.sliao.ui.room.model;

/**
 * The gift state of a room that the gift effects read; a private chat has none.
 */
public class RoomGiftModel {
}
