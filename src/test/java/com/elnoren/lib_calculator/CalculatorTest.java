/*
 * Covers the calculator module at three levels. Through the UI, it opens the keyboard dialog from
 * OpenCalculatorActivity and clicks its grid keys. Directly, it calls Calculator's tokenizer,
 * postfix conversion, evaluator and input-rule helpers. It also drives MainActivity's custom
 * keyboard controller. press finds a key's grid position from Calculator.KEY_CODES and clicks it,
 * so that array's order must match the grid's order.
 */
package com.elnoren.lib_calculator;

import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * A key's position is its index in KEY_CODES; an unknown code throws IllegalArgumentException.
     */
    private static int position(int code) {
        for (int i = 0; i < Calculator.KEY_CODES.length; i++) {
            if (Calculator.KEY_CODES[i] == code) return i;
        }
        throw new IllegalArgumentException();
    }

    private static void press(GridView grid, int code) {
        int pos = position(code);
        // getView builds a fresh view for the key, and pos serves as both the position and the id
        // of the click.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
    }

    @Test
    public void keyboardDialogComputesWhatIsTyped() {
        OpenCalculatorActivity activity = Robolectric.setupActivity(OpenCalculatorActivity.class);
        activity.findViewById(R.id.openTv).performClick();
        // Idling the main looper lets the dialog finish showing before it is fetched.
        ShadowLooper.idleMainLooper();
        KeyboardDialog dialog = (KeyboardDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.keyGridView);
        EditText input = dialog.findViewById(R.id.inputText);
        assertEquals("0", input.getText().toString());
        press(grid, Calculator.KEY_1);
        press(grid, Calculator.KEY_2);
        press(grid, Calculator.KEY_PLUS);
        press(grid, Calculator.KEY_PLUS);   // a second operator in a row is refused
        press(grid, Calculator.KEY_3);
        // The second plus was refused, so only "12+3" remains.
        assertEquals("12+3", input.getText().toString());
        press(grid, Calculator.KEY_CONFIRM); // in equal mode the last key computes
        // 12 + 3 computes to 15, which replaces the expression.
        assertEquals("15", input.getText().toString());
        press(grid, Calculator.KEY_DEL);
        // KEY_DEL clears the whole input back to "0", unlike KEY_DELETE_CODE, which removes one
        // character.
        assertEquals("0", input.getText().toString());
    }

    private static KeyboardDialog openDialog() {
        OpenCalculatorActivity activity = Robolectric.setupActivity(OpenCalculatorActivity.class);
        activity.findViewById(R.id.openTv).performClick();
        ShadowLooper.idleMainLooper();
        return (KeyboardDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deleteMidTextRemovesOnlyTheCharacterBeforeTheCursor() {
        KeyboardDialog dialog = openDialog();
        GridView grid = dialog.findViewById(R.id.keyGridView);
        EditText input = dialog.findViewById(R.id.inputText);
        press(grid, Calculator.KEY_1);
        press(grid, Calculator.KEY_2);
        press(grid, Calculator.KEY_3);
        // The cursor goes after the "1" in "123", so the delete removes the "1" and leaves "23".
        input.setSelection(1);
        press(grid, Calculator.KEY_DELETE_CODE);
        assertEquals("23", input.getText().toString());
    }

    @Test
    public void operatorTypedMidTextKeepsTheDigitBeforeTheCursor() {
        KeyboardDialog dialog = openDialog();
        GridView grid = dialog.findViewById(R.id.keyGridView);
        EditText input = dialog.findViewById(R.id.inputText);
        press(grid, Calculator.KEY_1);
        press(grid, Calculator.KEY_2);
        press(grid, Calculator.KEY_PLUS);
        input.setSelection(1);
        // With "12+" and the cursor after the "1", the minus is inserted there, giving "1-2+".
        press(grid, Calculator.KEY_MINUS);
        assertEquals("1-2+", input.getText().toString());
    }

    @Test
    public void calculateKeepsPrecedenceAndLeftAssociativity() throws Exception {
        // Left associativity gives (8-3)-2 = 3; right grouping would give 8-(3-2) = 7.
        assertEquals("3", Calculator.calculate("8-3-2"));
        // Multiplication binds first: 2+(3*4) = 14, not (2+3)*4 = 20.
        assertEquals("14", Calculator.calculate("2+3*4"));
        assertEquals("2", Calculator.calculate("8/2/2"));
        // A non-whole result keeps its decimal: 5/2 gives "2.5".
        assertEquals("2.5", Calculator.calculate("5/2"));
    }

    @Test
    public void tokenizePadsLeadingAndTrailingOperators() {
        // A leading operator gets a 0 in front, so "-5" becomes 0 - 5, and a trailing one gets a 0
        // after it.
        assertEquals(Arrays.asList("0", "-", "5"), Calculator.tokenize("-5"));
        assertEquals(Arrays.asList("3", "+", "0"), Calculator.tokenize("3+"));
        // Postfix order puts 2 and 3 with "*" before "+", so the multiplication runs first: 1.5 +
        // 6.
        assertEquals(Arrays.asList("1.5", "2", "3", "*", "+"), Calculator.toPostfix(Calculator.tokenize("1.5+2*3")));
    }

    @Test
    public void inputRulesRejectRepeatsAndOverlongNumbers() {
        assertTrue(Calculator.isSameOperatorPair("+", "+"));
        // Only the last number counts: "1+2.5" ends in 2.5, which has a point, while "2.5+1" ends
        // in 1, which does not.
        assertTrue(Calculator.hasDecimalPoint("1+2.5"));
        assertFalse(Calculator.hasDecimalPoint("2.5+1"));
        assertTrue(Calculator.isEmptyOrZero("0"));
        assertEquals("5", Calculator.lastChar("12+5"));
    }

    @Test
    public void customKeyboardTypesAndComputes() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        EditText editText = activity.findViewById(R.id.editText);
        // onKey is called with a null key-code array, as the controller is driven here without a
        // keyboard view.
        activity.keyBoardController.onKey(Calculator.KEY_7, null);
        activity.keyBoardController.onKey(Calculator.KEY_MULTIPLY, null);
        activity.keyBoardController.onKey(Calculator.KEY_6, null);
        activity.keyBoardController.onKey(Calculator.KEY_EQUAL, null);
        assertEquals("42", editText.getText().toString());
        // After the click on showKeyBoard, the visibility flag must read false.
        activity.findViewById(R.id.showKeyBoard).performClick();
        assertFalse(activity.keyBoardVisible);
    }
}
