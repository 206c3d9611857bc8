/*
 * Serializable container pairing a type string with untyped lists for dev, metrics and nested
 * actions; each field stays null until its setter runs.
 */
package com.elnoren.xingyun.apm.bean;

import java.io.Serializable;
import java.util.List;

public class ApmNetData implements Serializable {

    /**
     * Each inner list is one action entry; Java serialization succeeds only if every stored
     * element is itself Serializable.
     */
    private List<List<Object>> actions;

    private List<Object> dev;

    private List<Object> metrics;

    private String type;

    public List<List<Object>> getActions() {
        return actions;
    }

    public List<Object> getDev() {
        return dev;
    }

    public List<Object> getMetrics() {
        return metrics;
    }

    public String getType() {
        return type;
    }

    public void setActions(List<List<Object>> actions) {
        this.actions = actions;
    }

    public void setDev(List<Object> dev) {
        this.dev = dev;
    }

    public void setMetrics(List<Object> metrics) {
        this.metrics = metrics;
    }

    public void setType(String type) {
        this.type = type;
    }
}
