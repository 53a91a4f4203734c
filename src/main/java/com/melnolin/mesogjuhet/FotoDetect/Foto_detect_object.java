package com.melnolin.mesogjuhet.FotoDetect;

/**
 * One hotspot of a photo: its centre and radius as percentages of the photo, and its foreign word.
 */
public class Foto_detect_object {
    private int w_per, h_per, rrezja;
    private String emri_gj;

    /**
     * All four values are set only here and are read back through the getters. The three numbers
     * are percentages of the photo, not pixels.
     */
    public Foto_detect_object(int w_per, int h_per, int rrezja, String emri_gj) {
        this.w_per = w_per;
        this.h_per = h_per;
        this.rrezja = rrezja;
        this.emri_gj = emri_gj;
    }

    public int get_w_per() {
        return w_per;
    }

    public int get_h_per() {
        return h_per;
    }

    public int get_rrezja() {
        return rrezja;
    }

    public String get_emri_gj() {
        return emri_gj;
    }
}
