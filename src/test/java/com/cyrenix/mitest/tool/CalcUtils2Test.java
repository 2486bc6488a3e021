/*
 * Feeds typed expressions to CalcUtils2.scienceCalc2, using the keypad's ＋, －, ×, ÷, √, ! and ^,
 * and compares the returned string. assertValue parses it to a double within 1e-9; error and
 * infinity texts are matched exactly.
 */
package com.cyrenix.mitest.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalcUtils2Test {

    private static void assertValue(String typed, double expected) {
        // JUnit's double assertEquals counts NaN as equal to NaN, which the √(－4) case relies on.
        assertEquals(typed, expected, Double.parseDouble(CalcUtils2.scienceCalc2(typed)), 1e-9);
    }

    @Test
    public void piAndEStandBesideAnyOperator() {
        assertValue("1＋π", 1 + Math.PI);
        assertValue("π－1", Math.PI - 1);
        assertValue("π÷2", Math.PI / 2);
        assertValue("e^2", Math.E * Math.E);
        assertValue("2π", 2 * Math.PI);
    }

    @Test
    public void factorialsTakeOnlyTheirOwnOperand() {
        // Only 3 takes the factorial: 2×3! = 2×6 = 12.
        assertValue("2×3!", 12);
        assertValue("5－3!", -1);
        assertValue("3!＋2!", 8);
        assertEquals("∞", CalcUtils2.scienceCalc2("21!"));
        assertEquals("∞", CalcUtils2.scienceCalc2("lg(99!)"));
        assertValue("(2^2)!", 24);
        // The factorial binds to the group before the power: 2^(3)! = 2^6 = 64.
        assertValue("2^(3)!", 64);
        assertValue("lg(100)!", 2);
        // (3)! is 6, and 6! is 720.
        assertValue("(3)!!", 720);
    }

    /**
     * The timeout fails these cases if the calculation hangs instead of returning.
     */
    @Test(timeout = 10000)
    public void aFactorialGroupIsAWholePowerBase() {
        // e! is about 4.2608, whose square is 18.1546.
        assertValue("e!^2", 18.154591131743114);
        assertValue("(2＋1)!^2", 36);
        assertValue("2×(3)!^2", 72);
    }

    @Test
    public void aSignBeforeANameOrASignNegatesWhatFollows() {
        assertValue("－sin(30)", -0.5);
        assertValue("－3!", -6);
        // The sign covers the whole power: －2^2 = -4, not 4.
        assertValue("－2^2", -4);
        assertValue("2×－(－2)", 4);
        assertValue("2×(－2)^3", -16);
    }

    @Test
    public void aNegativeArgumentKeepsItsSignAfterAnyName() {
        assertValue("sinr(－1)", Math.sin(-1));
        assertValue("√(－4)", Double.NaN);
    }

    @Test
    public void aHalfTypedSignReadsAsNothing() {
        // A half-typed exponent reads as zero, so 5^(- gives 1.
        assertValue("5^(-", 1);
        assertValue("(－.", 0);
    }

    @Test
    public void anOpenGroupGoesWithTheOperatorBeforeIt() {
        // The operator before an empty open group is dropped: 2×( gives 2.
        assertValue("2×(", 2);
        assertValue("(1＋(", 1);
        assertValue("2×－(", 2);
    }

    @Test
    public void rootsKeepWhatStandsAroundThem() {
        assertValue("1＋√4", 3);
        assertValue("2÷√4", 1);
        assertValue("√4＋√9", 5);
        assertValue("√2.25", 1.5);
        // The root covers only the number: √2 × π.
        assertValue("√2π", Math.sqrt(2) * Math.PI);
        assertValue("3÷(√9)×3", 3);
    }

    @Test(timeout = 10000)
    public void powersFindTheirBaseAndExponent() {
        assertValue("(1＋1)^3", 8);
        // The power binds to (5) before the implied product: 2×25 = 50.
        assertValue("2(5)^2", 50);
        assertValue("9(5)^2", 225);
        assertValue("1＋2^3", 9);
        assertValue("2^(1＋2)", 8);
        assertValue("2^3^2", 64);
        assertValue("2^3＋1^2", 9);
        assertValue("lg(2^2＋6", 1);
        assertValue("(1＋2^2)^2", 25);
        // 6 × (1+2)^(1+2) × 6! = 6 × 27 × 720 = 116640.
        assertValue("6(1+2)^(1+2)6!", 116640);
    }

    @Test
    public void plainArithmeticAndItsErrors() {
        assertValue("1＋2×3", 7);
        // Exponent forms as printed by Double.toString are read back as numbers.
        assertValue("1.5E7＋1", 15000001);
        assertValue("√9.0E-4", 0.03);
        assertValue("1.0E-4＋2.0E-4", 0.0003);
        assertEquals("不能除以0", CalcUtils2.scienceCalc2("5÷0"));
        assertEquals("不能除以0", CalcUtils2.scienceCalc2("√(5÷0"));
        assertEquals("出错", CalcUtils2.scienceCalc2("arcsin(2)"));
        // Here the result text is Double.toString's "Infinity", not the "∞" of other cases.
        assertEquals("Infinity", CalcUtils2.scienceCalc2("-∞×(－2)"));
    }
}
