package com.melnolin.mesogjuhet.Krijo_tregimin;

/**
 * One searchable row: the Albanian text, the German text and the name of its sound file.
 */
public class Krijo_tregimin_name {
    private String fjalet_shqip, fjalet_gjermanisht, audio_gjermanisht;

    /**
     * The Albanian and German texts are lowercased by the search filter, so they must not be null.
     */
    public Krijo_tregimin_name(String fjalet_shqip, String fjalet_gjermanisht, String audio_gjermanisht) {
        this.fjalet_shqip = fjalet_shqip;
        this.fjalet_gjermanisht = fjalet_gjermanisht;
        this.audio_gjermanisht = audio_gjermanisht;
    }

    public String getFjalet_shqip() {
        return fjalet_shqip;
    }

    public String getFjalet_gjermanisht() {
        return fjalet_gjermanisht;
    }

    public String getaudio_gjermanisht() {
        return audio_gjermanisht;
    }
}
