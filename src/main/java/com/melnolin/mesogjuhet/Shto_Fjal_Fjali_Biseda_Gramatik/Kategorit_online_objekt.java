/*
 * Holds three strings that are set once in the constructor and read through get_ getters. With no
 * setters, an instance keeps its values for its whole life.
 */
package com.melnolin.mesogjuhet.Shto_Fjal_Fjali_Biseda_Gramatik;

public class Kategorit_online_objekt {
    private String titulli;
    private String emri_personit;
    private String liked;

    public Kategorit_online_objekt(String titulli, String emri_personit, String liked) {
        this.titulli = titulli;
        this.emri_personit = emri_personit;
        this.liked = liked;
    }

    public String get_titulli() {
        return titulli;
    }

    public String get_emri_personit() {
        return emri_personit;
    }

    public String get_liked() {
        return liked;
    }

}
