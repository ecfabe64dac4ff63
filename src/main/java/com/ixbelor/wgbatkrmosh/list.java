/*
 * Holds nineteen text values for one row, F1 to F19, set by the constructor and read through
 * getters; what each field means depends on the query that filled it.
 */
package com.ixbelor.wgbatkrmosh;

/** One data row as dbc's queries return it: up to 19 text fields, F1..F19. */
public class list {
    /**
     * Stored as strings, even numbers and flags, so callers parse them, as trans does with
     * Double.parseDouble.
     */
    private String F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14, F15, F16, F17, F18, F19;

    /**
     * Arguments are positional: the n-th goes to Fn, and null values are stored as given.
     */
    public list(String f1, String f2, String f3, String f4, String f5, String f6, String f7, String f8, String f9, String f10, String f11, String f12, String f13, String f14, String f15, String f16, String f17, String f18, String f19) {
        F1 = f1;
        F2 = f2;
        F3 = f3;
        F4 = f4;
        F5 = f5;
        F6 = f6;
        F7 = f7;
        F8 = f8;
        F9 = f9;
        F10 = f10;
        F11 = f11;
        F12 = f12;
        F13 = f13;
        F14 = f14;
        F15 = f15;
        F16 = f16;
        F17 = f17;
        F18 = f18;
        F19 = f19;
    }

    public String getF1() {
        return F1;
    }

    public String getF2() {
        return F2;
    }

    public String getF3() {
        return F3;
    }

    public String getF4() {
        return F4;
    }

    public String getF5() {
        return F5;
    }

    public String getF6() {
        return F6;
    }

    public String getF7() {
        return F7;
    }

    public String getF8() {
        return F8;
    }

    public String getF9() {
        return F9;
    }

    public String getF10() {
        return F10;
    }

    public String getF11() {
        return F11;
    }

    public String getF12() {
        return F12;
    }

    public String getF13() {
        return F13;
    }

    public String getF14() {
        return F14;
    }

    public String getF15() {
        return F15;
    }

    public String getF16() {
        return F16;
    }

    public String getF17() {
        return F17;
    }

    public String getF19() {
        return F19;
    }

    /**
     * Only F1 to F4 can be changed after construction; the other fields keep the constructor's
     * values.
     */
    public void setF1(String f1) {
        F1 = f1;
    }

    public void setF2(String f2) {
        F2 = f2;
    }

    public void setF3(String f3) {
        F3 = f3;
    }

    public void setF4(String f4) {
        F4 = f4;
    }
}
