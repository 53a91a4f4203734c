/*
 * Plain holder for a chat room's name and id; the no-argument constructor and setters let it be
 * filled one field at a time.
 */
package com.melnolin.mesogjuhet.ChatSystem.Rooms;

public class RoomObject {

    private String roomName, roomID;

    public RoomObject() {
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }
}
