/*
 * Route strings for the calculator module; the service path is ROOT_PATH followed by its own
 * segment.
 */
package app.calculator;

public class CalculatorRoutes {

    public final static String ROOT_PATH = "/modulecalculator/";

    // 计算器服务
    public final static String SERVICE_PATH = ROOT_PATH + "service/calculatorservice";
}
