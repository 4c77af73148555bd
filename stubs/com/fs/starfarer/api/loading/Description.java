// Stand-in for the host game's Description: one loaded description entry (an id and type) and its texts.
package com.fs.starfarer.api.loading;

public interface Description {
    enum Type { SHIP_SYSTEM }

    String getText1();
    void setText1(String text);
    String getText3();
    void setText3(String text);
    String getText4();
    void setText4(String text);
    String getText5();
    void setText5(String text);
}
