/*
 * Stand-in for the service-config endpoint ServiceConfigManager.requestServiceConfig asks
 * (study.example/apis/service/config; it reads result and data.appconfig, a JSON string of feature switches).
 * The configuration is the one last published for the service.
 */
package server;

import com.google.gson.JsonObject;

public final class ServiceConfig {

    static volatile String appconfig; // the switches as published

    private ServiceConfig() {
    }

    static void register() {
        Backend.route("study.example/apis/service/config", r -> {
            JsonObject answer = new JsonObject();
            String config = appconfig;
            answer.addProperty("result", config == null ? 0 : 1);
            if (config == null) {
                answer.addProperty("msg", "no configuration published");
            } else {
                JsonObject data = new JsonObject();
                data.addProperty("appconfig", config);
                answer.add("data", data);
            }
            return answer.toString();
        });
        // the service publishes its switches
        Backend.route("backend.local/service/config", r -> {
            appconfig = r.param("appconfig");
            return "{\"result\":1}";
        });
    }
}
