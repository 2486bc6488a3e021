/*
 * Checks that AmountUtils.changeY2F turns 1.5 yuan into 150 fen under a German default locale,
 * where the decimal separator is a comma, and restores the old locale in finally.
 */
package com.cyrenix.mitest.sound;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class AmountUtilsTest {

    @Test
    public void yuanBecomeFenWhereTheDecimalPointIsAComma() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(150, AmountUtils.changeY2F(1.5));
        } finally {
            Locale.setDefault(before);
        }
    }
}
