/*
 * Keeps one process-wide Config, built when the class loads from a default builder. Callers
 * replace it through setConfig or a builder's apply, and getConfig returns whatever was stored
 * last.
 */
package com.elnoren.files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

public class ImageFileUtil {

    public static Config config;

    static {
        config = newBuilder().build();
    }

    @NonNull
    public static Config getConfig() {
        return config;
    }

    public static Config setConfig(Config config) {
        ImageFileUtil.config = config;
        return config;
    }

    @NonNull
    public static Config.ConfigBuilder newBuilder() {
        return new Config.ConfigBuilder();
    }

    public static class Config {

        public final FileIntentFactory intentFactory;

        /**
         * The builder's factory is read once here, so changing the builder afterwards does not
         * affect a Config that was already built.
         */
        public Config(ConfigBuilder builder) {
            this.intentFactory = builder.intentFactory;
        }

        public static class ConfigBuilder {

            public FileIntentFactory intentFactory = ConfigBuilder::createIntent;

            public static Intent createIntent(Context context, Uri uri, String mimeType) {
                return null;
            }

            public Config build() {
                return new Config(this);
            }

            public ConfigBuilder setIntentFactory(@NonNull FileIntentFactory intentFactory) {
                this.intentFactory = intentFactory;
                return this;
            }

            /**
             * Does build and then setConfig, so every later getConfig caller sees the new config.
             */
            public void apply() {
                setConfig(build());
            }
        }
    }

}
