package com.melnolin.mesogjuhet.ChatSystem.Rooms.Chat;

/**
 * One item of the chat's category strip: two categories, each a shown name and the asset file of its words.
 */
public class Kategorit_model {

    /**
     * Set only in the constructor; name1 goes with file1 and name2 with file2.
     */
    private String name1, file1, name2, file2;

    public Kategorit_model(String name1, String file1, String name2, String file2) {
        this.name1 = name1;
        this.file1 = file1;
        this.name2 = name2;
        this.file2 = file2;
    }

    public String getName1() {
        return name1;
    }

    public String getFile1() {
        return file1;
    }

    public String getName2() {
        return name2;
    }

    public String getFile2() {
        return file2;
    }
}
