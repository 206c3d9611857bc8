package app.config;

import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.JSONWriter;

/**
 * The fastjson2 features a codec reads and writes with; none are set until a caller chooses them.
 */
public class JsonConfig {

    public JSONReader.Feature[] readerFeatures = new JSONReader.Feature[0];
    public JSONWriter.Feature[] writerFeatures = new JSONWriter.Feature[0];

    public JSONReader.Feature[] getReaderFeatures() {
        return readerFeatures;
    }

    public void setReaderFeatures(JSONReader.Feature... readerFeatures) {
        this.readerFeatures = readerFeatures;
    }

    public JSONWriter.Feature[] getWriterFeatures() {
        return writerFeatures;
    }

    public void setWriterFeatures(JSONWriter.Feature... writerFeatures) {
        this.writerFeatures = writerFeatures;
    }
}
