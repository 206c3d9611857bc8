package app.calculator;

public interface CalculatorCallback {

    /**
     * Delivers the calculator result as a string.
     */
    void onResult(String calculatorResult);

    // Delivers the calculator result together with a code.
    void onResultWithCode(String calculatorResult, int errorCode);
}
