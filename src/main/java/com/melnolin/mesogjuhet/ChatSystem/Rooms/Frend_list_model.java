/*
 * Holds two strings set once by the constructor and read back through getters, with no setters.
 */
package com.melnolin.mesogjuhet.ChatSystem.Rooms;

public class Frend_list_model {

    private String Emri,ID;

    public Frend_list_model(String emri, String ID) {
        Emri = emri;
        this.ID=ID;
    }

    public String getEmri() {
        return Emri;
    }
    public String getID() {
        return ID;
    }
}
