package app.convert;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stomp.StompCommand;
import stomp.StompFrame;
import stomp.StompHeader;

/**
 * Parses a text frame: command line, then "key:value" header lines, then a body ending at the
 * first NUL.
 */
public class DocumentParser implements Converter<String, StompFrame> {
    /**
     * Neither key nor value may hold ':' or whitespace, so a value such as a time "12:30" or one
     * with spaces ends the header block.
     */
    public final static Pattern LINE_PATTERN = Pattern.compile("([^:\\s]+)\\s*:\\s*([^:\\s]+)");
    @Override
    public StompFrame convert(String from) {
        // Null or blank input yields an UNKNOWN frame with null headers and body, not an empty
        // list.
        if (from == null || from.trim().isEmpty()) {
            return new StompFrame(StompCommand.UNKNOWN, null, null);
        }

        // read command
        Scanner scanner = new Scanner(new StringReader(from));

        scanner.useDelimiter("\n");
        String commandLine = scanner.next();

        // read headers
        List<StompHeader> headers = new ArrayList<>();
        // Reading stops at the first line that does not match, such as the blank separator line;
        // the lines after that go to the body.
        while (scanner.hasNext(LINE_PATTERN)) {
            String line = scanner.next();
            Matcher m = LINE_PATTERN.matcher(line);
            if (m.find()) {
                headers.add(new StompHeader(m.group(1), m.group(2)));
            }
        }
        // From here on the NUL terminator is the delimiter, so the body is all the text up to the
        // first NUL.
        // Move past the line break ending the last header line and the blank separator line.
        scanner.skip("\n?\n?");
        scanner.useDelimiter("\0");

        // A frame without a body gets "" rather than null.
        String body = "";

        // read body
        if (scanner.hasNext()) {
            body = scanner.next();
        }

        return new StompFrame(StompCommand.fromString(commandLine), headers, body);
    }
}
