package core.app.common.lrc;

import common.app.base.bean.BaseBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an .lrc file: each "[mm:ss.xx]text" tag gives a line (a line with several tags gives one
 * line per tag). Lines come out sorted by start time; each lasts until the next one starts, the
 * last one for LAST_LINE_MS. Tags that are not times ([ti:], [ar:] ...) are skipped.
 */
public class LrcParser {
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
    private static final int LAST_LINE_MS = 5000;

    public static List<BaseBean> parse(File file) throws IOException {
        List<BaseBean> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String text;
            while ((text = reader.readLine()) != null) {
                Matcher matcher = TIME_TAG.matcher(text);
                List<Integer> times = new ArrayList<>();
                int end = 0;
                while (matcher.find() && matcher.start() == end) {
                    times.add(toMillis(matcher.group(1), matcher.group(2), matcher.group(3)));
                    end = matcher.end();
                }
                String content = text.substring(end).trim();
                for (int time : times) {
                    BaseBean line = new BaseBean(time, content, 0);
                    line.setWords(content);
                    lines.add(line);
                }
            }
        }
        Collections.sort(lines, (a, b) -> Integer.compare(a.getStartTime(), b.getStartTime()));
        for (int i = 0; i < lines.size(); i++) {
            BaseBean line = lines.get(i);
            int next = i + 1 < lines.size() ? lines.get(i + 1).getStartTime() : line.getStartTime() + LAST_LINE_MS;
            line.setDuration(next - line.getStartTime());
        }
        return lines;
    }

    private static int toMillis(String minutes, String seconds, String fraction) {
        int millis = (Integer.parseInt(minutes) * 60 + Integer.parseInt(seconds)) * 1000;
        if (fraction != null) {
            // "5" is 500 ms, "05" 50 ms, "005" 5 ms.
            String padded = (fraction + "00").substring(0, 3);
            millis += Integer.parseInt(padded);
        }
        return millis;
    }
}
