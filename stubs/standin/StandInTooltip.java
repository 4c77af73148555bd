// The plain in-memory host's tooltip: keeps what is written to it as text lines (nothing is drawn).
package standin;

import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class StandInTooltip implements TooltipMakerAPI {
    public final List<String> lines = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();

    @Override
    public void addPara(String format, float pad, Color[] hlColors, String... highlights) {
        lines.add(String.format(format, (Object[]) highlights));
    }

    @Override
    public void addSectionHeading(String str, Color textColor, Color bgColor, Alignment align, float pad) {
        lines.add("[" + str + "]");
    }

    @Override public void addSpacer(float height) { lines.add(""); }
    @Override public void beginTable(Color base, Color dark, Color bright, float itemHeight, Object... columns) { rows.clear(); }

    @Override
    public void addRow(Object... data) {
        StringBuilder row = new StringBuilder();
        for (Object cell : data) {
            // Only String cells are kept; the colours and alignments that the game's table rows
            // take are dropped.
            if (cell instanceof String) row.append(row.length() == 0 ? "" : " | ").append(cell);
        }
        rows.add(row.toString());
    }

    @Override
    public void addTable(String emptyText, int andMore, float pad) {
        lines.addAll(rows.isEmpty() ? List.of(emptyText) : rows);
        rows.clear();
    }
}
