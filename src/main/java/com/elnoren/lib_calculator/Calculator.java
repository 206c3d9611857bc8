/*
 * Evaluates four-operator arithmetic typed on the calculator keypad and provides the string checks
 * a keypad makes before accepting a key. calculate runs tokenize, which pads a leading or trailing
 * operator with 0 and splits the text into number and operator tokens. toPostfix then reorders the
 * tokens by precedence using an operator stack. evaluateRpn folds the postfix list on a value
 * stack with the BigDecimal-based add2, subtract2, multiply2 and divide2. Parentheses are not part
 * of the grammar, and all members are static with no mutable state.
 */
package com.elnoren.lib_calculator;

import android.text.TextUtils;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public final class Calculator {
    public static final String TAG = "b";

    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    public static final int FLAG_8 = 8;
    public static final int CODE_MINUS_ONE = -1;
    public static final int CODE_MINUS_TWO = -2;
    public static final int CODE_MINUS_THREE = -3;
    public static final int CODE_MINUS_FOUR = -4;
    public static final int KEY_DELETE_CODE = -5;
    public static final int CODE_MINUS_SIX = -6;
    public static final int KEY_0 = 48;//0
    public static final int KEY_1 = 49;//1
    public static final int KEY_2 = 50;//2
    public static final int KEY_3 = 51;//3
    public static final int KEY_4 = 52;//4
    public static final int KEY_5 = 53;//5
    public static final int KEY_6 = 54;//6
    public static final int KEY_7 = 55;//7
    public static final int KEY_8 = 56;//8
    public static final int KEY_9 = 57;//9
    public static final int KEY_DOT = 46;//.  小数点
    public static final int KEY_DEL = 999;//del  退格
    public static final int KEY_CONFIRM = 1000;//确定
    public static final int KEY_PLUS = 43;//+
    public static final int KEY_MINUS = 45;//-
    public static final int KEY_DIVIDE = 47;///
    public static final int KEY_MULTIPLY = 42;//*
    public static final int KEY_EQUAL = 61;//=
    /**
     * Decimal places kept by divide2, rounded half up, so 2/3 gives 0.67.
     */
    public static final Integer DEFAULT_SCALE = 2;
    /**
     * Length limit used by exceedsMaxLength; a dot counts toward it like a digit.
     */
    public static final int MAX_DIGITS = 15;
    public static final String EQUALS_SIGN = "=";
    public static final String CONFIRM_TEXT = "确定";

    /**
     * KEY_CODES and KEY_LABELS are parallel arrays over the 4x4 keypad in row order, so index i
     * gives both the code and the label of one key; index 3 pairs "del" with KEY_DELETE_CODE,
     * index 14 pairs "C" with KEY_DEL, and index 15 is the confirm key.
     */
    public static final int[] KEY_CODES = {
            KEY_7, KEY_8, KEY_9, KEY_DELETE_CODE,
            KEY_4, KEY_5, KEY_6, KEY_PLUS,
            KEY_1, KEY_2, KEY_3, KEY_MINUS,
            KEY_DOT, KEY_0, KEY_DEL, KEY_CONFIRM
    };

    public static final String[] KEY_LABELS = {
            "7", "8", "9", "del",
            "4", "5", "6", "+",
            "1", "2", "3", "-",
            ".", "0", "C", CONFIRM_TEXT
    };

    public static String zeroString() {
        Character c = '0';
        return c.toString();
    }

    /**
     * For example, "3+4*2" becomes postfix [3, 4, 2, *, +], evaluates to 11.0 and returns "11",
     * while "7/2" returns "3.5"; a zero divisor propagates as the Exception from evaluateRpn.
     */
    public static String calculate(String expression) throws Exception {
        List<String> tokens = tokenize(expression);
        List<String> postfix = toPostfix(tokens);
        Log.i(TAG, postfix.toString());
        double result = evaluateRpn(postfix);
        double value = new BigDecimal(result).doubleValue();
        // A whole value is cast to long so the text loses the ".0" that String.valueOf would add.
        if (value == Math.floor(value)) {
            return "" + ((long) value);
        }
        return String.valueOf(value);
    }

    /**
     * True when the stacked operator binds at least as tightly as the incoming one, so
     * equal-precedence operators pop first and evaluate left to right: top "-" with current "+"
     * pops, giving 5-3+1 = 3, while top "+" with current "*" stays.
     */
    public static boolean shouldPopOperator(String top, String current) {
        if ("*".equals(top) && ("/".equals(current) || "*"
                .equals(current) || "+".equals(current) || "-"
                .equals(current))) {
            return true;
        } else if ("/".equals(top)
                && ("/".equals(current) || "*".equals(current)
                || "+".equals(current) || "-".equals(current))) {
            return true;
        } else if ("+".equals(top)
                && ("+".equals(current) || "-".equals(current))) {
            return true;
        } else {
            return "-".equals(top)
                    && ("+".equals(current) || "-".equals(current));
        }
    }

    /**
     * Each operator pops the right operand first, then the left, and pushes its result back as
     * text through Double.toString; an empty list, or an operator lacking two operands, makes a
     * pop throw EmptyStackException.
     */
    public static double evaluateRpn(List<String> postfix) throws Exception {
        Stack<String> resultStack = new Stack<>();
        for (int i = 0; i < postfix.size(); i++) {
            String token = postfix.get(i);
            if (isOperator(token)) {
                double b = Double.parseDouble(resultStack.pop());
                double a = Double.parseDouble(resultStack.pop());
                double tempResult = 0;
                char operator = token.charAt(0);
                switch (operator) {
                    case '*':
                        tempResult = multiply2(a, b);
                        break;
                    case '/':
                        // Checked here so the caller gets a plain Exception instead of the
                        // ArithmeticException BigDecimal throws for a zero divisor.
                        if (b == 0) {
                            throw new Exception();
                        } else {
                            tempResult = divide2(a, b);
                        }
                        break;
                    case '+':
                        tempResult = add2(a, b);
                        break;
                    case '-':
                        tempResult = subtract2(a, b);
                        break;
                }
                resultStack.push(Double.toString(tempResult));
            } else {
                resultStack.push(token);
            }
        }
        return Double.parseDouble(resultStack.pop());
    }

    public static boolean containsOperator(String calculatorFormula) {
        return !TextUtils.isEmpty(calculatorFormula)
                && (calculatorFormula.contains("+")
                || calculatorFormula.contains("-")
                || calculatorFormula.contains("*") || calculatorFormula
                .contains("/"));
    }

    public static boolean isEmptyOrZero(String calculatorFormula) {
        return TextUtils.isEmpty(calculatorFormula)
                || calculatorFormula.equalsIgnoreCase("0")
                || calculatorFormula.equalsIgnoreCase("+")
                || calculatorFormula.equalsIgnoreCase("-")
                || calculatorFormula.equalsIgnoreCase("*")
                || calculatorFormula.equalsIgnoreCase("/");
    }

    /**
     * Only the number being typed is measured; since tokenize pads a trailing +, - or * and a
     * trailing dot with 0, only a trailing / reaches the operator check, and "1+123456789012345"
     * (a 15-character token) returns true.
     */
    public static boolean exceedsMaxLength(String calculatorFormula) {
        if (TextUtils.isEmpty(calculatorFormula)) {
            return false;
        }
        List<String> tokens = tokenize(calculatorFormula);
        if (tokens == null || tokens.isEmpty()) {
            return false;
        }
        String lastToken = tokens.get(tokens.size() - 1);
        if (lastToken.equalsIgnoreCase("-")
                || lastToken.equalsIgnoreCase("+")
                || lastToken.equalsIgnoreCase("*")
                || lastToken.equalsIgnoreCase("/")) {
            return false;
        }
        if (lastToken.length() >= MAX_DIGITS) {
            return true;
        }
        return false;
    }

    public static boolean endsWithOperatorOrDot(String calculatorFormula) {
        return !TextUtils.isEmpty(calculatorFormula)
                && (String.valueOf(
                calculatorFormula.charAt(calculatorFormula.length() - 1))
                .equalsIgnoreCase("-")
                || String.valueOf(
                calculatorFormula.charAt(calculatorFormula.length() - 1))
                .equalsIgnoreCase("+")
                || String.valueOf(
                calculatorFormula.charAt(calculatorFormula.length() - 1))
                .equalsIgnoreCase("*") || String.valueOf(
                calculatorFormula.charAt(calculatorFormula.length() - 1))
                .equalsIgnoreCase("."));
    }

    /**
     * Tells whether the number being typed already holds a dot: "1.5+2" checks "2" and returns
     * false, while "3." is padded to "3.0" and returns true.
     */
    public static boolean hasDecimalPoint(String calculatorFormula) {
        if (TextUtils.isEmpty(calculatorFormula)) {
            return false;
        }
        List<String> tokens = tokenize(calculatorFormula);
        int counter = 0;
        if (tokens != null && !tokens.isEmpty()) {
            String lastToken = tokens.get(tokens.size() - 1);
            for (char c : lastToken.toCharArray()) {
                if (String.valueOf(c).equalsIgnoreCase(".")) {
                    counter++;
                }
            }
        }
        if (counter >= FLAG_1) {
            return true;
        }
        return false;
    }

    /**
     * A leading dot counts too, which is why tokenize prefixes both "-5" and ".5" with 0.
     */
    public static boolean startsWithOperator(String calculatorFormula) {
        return !TextUtils.isEmpty(calculatorFormula)
                && (String.valueOf(calculatorFormula.charAt(0))
                .equalsIgnoreCase("-")
                || String.valueOf(calculatorFormula.charAt(0))
                .equalsIgnoreCase("+")
                || String.valueOf(calculatorFormula.charAt(0))
                .equalsIgnoreCase("*")
                || String.valueOf(calculatorFormula.charAt(0))
                .equalsIgnoreCase("/") || String.valueOf(
                calculatorFormula.charAt(0)).equalsIgnoreCase("."));
    }

    /**
     * Needs a non-empty string; an empty one makes charAt(0) throw
     * StringIndexOutOfBoundsException.
     */
    public static boolean startsWithDigit(String calculatorFormula) {
        return Character.isDigit(calculatorFormula.charAt(0))
                || String.valueOf(calculatorFormula.charAt(0))
                .equalsIgnoreCase(".");
    }

    /**
     * secondOperator must be non-null, because isOperator calls equals on it.
     */
    public static boolean bothOperators(String firstOperator,
                                        String secondOperator) {
        return !TextUtils.isEmpty(firstOperator)
                && isOperator(firstOperator)
                && isOperator(secondOperator);
    }

    /**
     * True only for a repeated operator or dot such as "+" then "+"; a mixed pair like "+" and "-"
     * gives false.
     */
    public static boolean isSameOperatorPair(String firstOperator,
                                             String secondOperator) {
        return !TextUtils.isEmpty(firstOperator)
                && firstOperator.equalsIgnoreCase(secondOperator)
                && isOperatorOrDot(firstOperator)
                && isOperatorOrDot(secondOperator);
    }

    public static boolean isOperatorOrDot(String str) {
        return str.equals("+") || str.equals("-") || str.equals("*")
                || str.equals("/") || str.equals(".");
    }

    public static boolean isZero(String character) {
        return !TextUtils.isEmpty(character)
                && character.equalsIgnoreCase("0");
    }

    public static boolean isDot(String string) {
        return !TextUtils.isEmpty(string)
                && string.equalsIgnoreCase(".");
    }

    public static boolean isOperator(String str) {
        return str.equals("+") || str.equals("-") || str.equals("*")
                || str.equals("/");
    }

    public static String lastChar(String calculatorFormula) {
        return !TextUtils.isEmpty(calculatorFormula) ? calculatorFormula.substring(calculatorFormula.length() - 1) : "";
    }

    /**
     * Going through Double.toString uses each operand's shortest decimal form, so add2(0.1, 0.2)
     * returns 0.3 rather than 0.30000000000000004; multiply2 and subtract2 work the same way.
     */
    public static Double add2(Double value1, Double value2) {
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(value1));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(value2));
        return bigDecimal1.add(bigDecimal2).doubleValue();
    }

    public static Double multiply2(Double value1, Double value2) {
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(value1));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(value2));
        return bigDecimal1.multiply(bigDecimal2).doubleValue();
    }

    /**
     * Digits, dots and the letter E in either case gather into one number token, keeping a
     * Double.toString value such as 1.0E10 whole; every other character is its own token. Padding
     * turns "-5+" into "0-5+0", giving [0, -, 5, +, 0].
     */
    public static List<String> tokenize(String expression) {
        List<String> tokens = new ArrayList<>();
        if (startsWithOperator(expression)) {
            expression = "0" + expression;
        }
        if (endsWithOperatorOrDot(expression)) {
            expression += "0";
        }
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < expression.length(); i++) {
            if (Character.isDigit(expression.charAt(i))
                    || expression.charAt(i) == '.'
                    || String.valueOf(expression.charAt(i))
                    .equalsIgnoreCase("E")) {
                number.append(expression.charAt(i));
            } else {
                if (!number.toString().equals("")) {
                    tokens.add(number.toString());
                }
                tokens.add("" + expression.charAt(i));
                number = new StringBuilder();
            }
        }
        if (!number.toString().equals("")) {
            // Operators never enter the builder, so this branch only catches a trailing number
            // that starts with a dot: "1+.5" ends with "0.5".
            if (startsWithOperator(number.toString())) {
                tokens.add("0" + number.toString());
            } else {
                tokens.add(number.toString());
            }
        }
        return tokens;
    }

    /**
     * Numbers go straight to the output; each operator first moves out every stacked operator that
     * binds at least as tightly, and leftovers are appended from the top, so [1, +, 2, *, 3]
     * becomes [1, 2, 3, *, +].
     */
    public static List<String> toPostfix(List<String> expression) {
        List<String> postfix = new ArrayList<>();
        Stack<String> operatorStack = new Stack<>();
        for (int i = 0; i < expression.size(); i++) {
            String currentToken = expression.get(i);
            if (isOperator(currentToken)) {
                while (!operatorStack.isEmpty()) {
                    String top = operatorStack.peek();
                    if (shouldPopOperator(top, currentToken)) {
                        postfix.add(operatorStack.pop());
                    } else {
                        break;
                    }
                }
                operatorStack.push(currentToken);
            } else {
                postfix.add(currentToken);
            }
        }
        while (!operatorStack.isEmpty()) {
            postfix.add(operatorStack.pop());
        }
        return postfix;
    }

    public static double subtract2(Double value1, Double value2) {
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(value1));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(value2));
        return bigDecimal1.subtract(bigDecimal2).doubleValue();
    }

    /**
     * Dividing by one at the given scale rounds half up on the decimal text, so roundTo(2.345, 2)
     * gives 2.35; a negative scale throws IllegalArgumentException.
     */
    public static double roundTo(double value, int decimalPlaces) {
        if (decimalPlaces < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        } else {
            BigDecimal bigDecimal1 = new BigDecimal(Double.toString(value));
            BigDecimal bigDecimal2 = new BigDecimal("1");
            return bigDecimal1.divide(bigDecimal2, decimalPlaces,
                    RoundingMode.HALF_UP).doubleValue();
        }
    }

    public static Double divide2(Double value1, Double value2) {
        return divideWithScale(value1, value2, DEFAULT_SCALE);
    }

    /**
     * For example, 10/3 at scale 2 gives 3.33; a zero divisor makes BigDecimal throw
     * ArithmeticException, and a negative scale throws IllegalArgumentException.
     */
    public static Double divideWithScale(Double value1, Double value2,
                                         Integer scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        } else {
            BigDecimal bigDecimal1 = new BigDecimal(Double.toString(value1));
            BigDecimal bigDecimal2 = new BigDecimal(Double.toString(value2));
            return bigDecimal1.divide(bigDecimal2, scale, RoundingMode.HALF_UP)
                    .doubleValue();
        }
    }
}
