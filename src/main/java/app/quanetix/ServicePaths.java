/*
 * The service path is the module prefix plus service/clouddiskservice, which gives
 * /moduleclouddisk/service/clouddiskservice.
 */
package app.quanetix;

public class ServicePaths {

    public static final String modulePrefix = "/moduleclouddisk/";
    //云盘服务
    public static final String dalneTiaServicePath = modulePrefix + "service/clouddiskservice";

}
