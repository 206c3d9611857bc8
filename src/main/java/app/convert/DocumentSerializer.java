/*
 * Writes a StompFrame as text: the command line, one key:value line per header, a blank line, the
 * body, then a NUL. A null frame gives an empty string, and null headers or a null body are left
 * out.
 */
package app.convert;

import java.nio.charset.Charset;

import stomp.StompFrame;
import stomp.StompHeader;

public class DocumentSerializer implements Converter<StompFrame, String> {
    public final static String CHARSET_NAME = "UTF-8";

    @Override
    public String convert(StompFrame from) {
        if (from == null) {
            return "";
        }
        // Example: command value CONNECT, header host:a and a null body give
        // CONNECT\nhost:a\n\n\0.
        StringBuilder sb = new StringBuilder();

        // 消息命令
        sb.append(from.getCommand().getValue()).append("\n");

        // 消息头
        if (from.getHeaders() != null) {
            for (StompHeader header : from.getHeaders()) {
                sb.append(header.getKey()).append(":").append(header.getValue()).append("\n");
            }
        }

        // 消息体和帧的结束前，必须一个空行
        sb.append("\n");

        if (from.getBody() != null) {
            sb.append(from.getBody());
        }

        // 帧的结束标志
        sb.append("\0");
        return new String(sb.toString().getBytes(Charset.forName(CHARSET_NAME)));
    }
}
