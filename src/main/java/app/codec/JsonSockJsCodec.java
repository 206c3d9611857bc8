package app.codec;

import app.config.JsonConfig;

import com.alibaba.fastjson2.JSONWriter;
import com.alibaba.fastjson2.d_2;

import java.io.InputStream;

import org.springframework.web.socket.sockjs.frame.AbstractSockJsMessageCodec;

/**
 * SockJS message codec that uses the JSON library for reading and writing, with features taken
 * from config on every call.
 */
public class JsonSockJsCodec extends AbstractSockJsMessageCodec
{
    /**
     * Public and replaceable through setConfig; decode, decodeInputStream and encode read its
     * features each time they run.
     */
    public JsonConfig config = new JsonConfig();

    @Override
    public char[] applyJsonQuoting(String content){
        // Returns the content's characters as they are, with no quoting added.
        return content.toCharArray();
    }
    
    @Override
    public String[] decode(String content) {
            return d_2.k0(content, String[].class, config.getReaderFeatures());
    }
    
    @Override
    public String[] decodeInputStream(InputStream in) {
            return d_2.a0(in, String[].class, config.getReaderFeatures());
    }
    
    @Override
    public String encode(String... strs) {
            JSONWriter ctx = JSONWriter.N0(config.getWriterFeatures());
            // 'a' prefix, then the messages as a JSON array
            if (ctx.A0()) {
                    ctx.l2(new byte[]{'a'});
            } else {
                    ctx.m2(new char[]{'a'});
            }
            ctx.d1();
            // The call guarded by i != 0 runs before every element except the first. With no
            // messages the loop body never runs.
            for (int i = 0; i < strs.length; ++i) {
                    if (i != 0) {
                            ctx.w1();
                    }
                    ctx.p2(strs[i]);
            }
            ctx.h();
            return ctx.toString();
    }

    public JsonConfig getConfig() {
            return config;
    }

    public void setConfig(JsonConfig config) {
            this.config = config;
    }
}
