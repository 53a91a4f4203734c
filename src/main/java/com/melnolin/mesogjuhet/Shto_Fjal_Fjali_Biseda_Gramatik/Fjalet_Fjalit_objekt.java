/*
 * Holds four strings that are set once in the constructor and read back through the g_ getters.
 * There are no setters, so a created instance never changes.
 */
package com.melnolin.mesogjuhet.Shto_Fjal_Fjali_Biseda_Gramatik;

public class Fjalet_Fjalit_objekt {
    private String gj_a;
    private String gj_h;
    private String gj_a2;
    private String gj_h2;

    public Fjalet_Fjalit_objekt(String gj_a, String gj_h, String gj_a2, String gj_h2) {
        this.gj_a = gj_a;
        this.gj_h = gj_h;
        this.gj_a2 = gj_a2;
        this.gj_h2 = gj_h2;
    }

    public String g_gj_a() {
        return gj_a;
    }

    public String g_gj_h() {
        return gj_h;
    }

    public String g_gj_a2() {
        return gj_a2;
    }

    public String g_gj_h2() {
        return gj_h2;
    }
}
