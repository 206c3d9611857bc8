/*
 * Encodes and decodes SockJS message frames with fastjson2. decode and decodeInputStream parse a
 * JSON array of strings, and encode writes the messages as a JSON string array behind an 'a'
 * prefix. Reader and writer features come from the config field, which is read on every call, so a
 * config set through setConfig applies to later calls.
 */
package app.codec;

import app.config.JsonConfig;

import com.alibaba.fastjson2.JSONWriter;
import com.alibaba.fastjson2.JSON;

import java.io.InputStream;

import org.springframework.web.socket.sockjs.frame.AbstractSockJsMessageCodec;

public class JsonSockJsCodec extends AbstractSockJsMessageCodec
{
    public JsonConfig config = new JsonConfig();

    @Override
    public char[] applyJsonQuoting(String content){
        // Returns the content's characters unchanged, with no escaping applied.
        return content.toCharArray();
    }
    
    @Override
    public String[] decode(String content) {
            return JSON.parseObject(content, String[].class, config.getReaderFeatures());
    }
    
    @Override
    public String[] decodeInputStream(InputStream in) {
            return JSON.parseObject(in, String[].class, config.getReaderFeatures());
    }
    
    @Override
    public String encode(String... strs) {
            // For encode("hi", "yo") the result is a["hi","yo"]; with no arguments it is a[].
            JSONWriter ctx = JSONWriter.of(config.getWriterFeatures());
            // 'a' prefix, then the messages as a JSON array
            if (ctx.isUTF8()) {
                    ctx.writeRaw(new byte[]{'a'});
            } else {
                    ctx.writeRaw(new char[]{'a'});
            }
            ctx.startArray();
            for (int i = 0; i < strs.length; ++i) {
                    if (i != 0) {
                            ctx.writeComma();
                    }
                    ctx.writeString(strs[i]);
            }
            ctx.endArray();
            return ctx.toString();
    }

    public JsonConfig getConfig() {
            return config;
    }

    public void setConfig(JsonConfig config) {
            this.config = config;
    }
}
