/*
 * Checks that Strings fills numbered placeholders from its arguments and that its character sets
 * hold exactly the ranges they claim.
 */
package app.text2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringsTest {

    @Test
    public void formatsNumberedPlaceholders() {
        assertEquals("Level 7 of 40", Strings.formatArgs("Level %0 of %1", new Object[] {7, 40}));
        // A % with no digit after it is dropped, so "x%0 %" becomes "x2.5 " with a trailing space.
        assertEquals("x2.5 ", Strings.formatOne("x%0 %", 2.5f));
        // Placeholders can appear in any order, and a StringBuffer argument is written out as its
        // text.
        assertEquals("b-a", Strings.formatArgs("%1-%0", new Object[] {"a", new StringBuffer("b")}));
        // A null argument leaves its placeholder in place.
        assertEquals("[%0]", Strings.formatOne("[%0]", null));
    }

    @Test
    public void charSetsHoldTheirRanges() {
        // 95 characters, space through tilde, with each character's index equal to its distance
        // from the space.
        assertEquals(95, Strings.printableAscii.size());
        assertEquals('A' - ' ', Strings.printableAscii.indexOf('A'));
        assertEquals(-1, Strings.printableAscii.indexOf('\u00e9'));
        // The Latin-1 set begins with those 95 characters, so '¡' sits at 95 and '¿' at 96; '¢' is
        // not in it.
        assertEquals(95 + 1, Strings.latin1Letters.indexOf('\u00bf'));
        assertEquals(-1, Strings.latin1Letters.indexOf('\u00a2'));
        assertEquals('\u00a1', Strings.latin1Letters.charAt(95));
    }
}
