// The plain in-memory host's description entry: the texts the game loads for one id and type.
package standin;

import com.fs.starfarer.api.loading.Description;

public class StandInDescription implements Description {
    private String text1;
    private String text3;
    private String text4;
    private String text5;

    @Override public String getText1() { return text1; }
    @Override public void setText1(String text) { text1 = text; }
    @Override public String getText3() { return text3; }
    @Override public void setText3(String text) { text3 = text; }
    @Override public String getText4() { return text4; }
    @Override public void setText4(String text) { text4 = text; }
    @Override public String getText5() { return text5; }
    @Override public void setText5(String text) { text5 = text; }
}
