/*
 * Tests the EPL field strings and page layout. A list of typed fields joins into one string and
 * splits back into the same list, checkFormat accepts only variable, counter and date or time
 * names, and translate fills each named field with its value, cut or padded to its maximum length.
 * The layout derives each label's size from the paper, padding and spacing and round-trips through
 * JSON.
 */
package com.bratatix.editprint.common.epllabel;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class EPLPageDataTest {

    /**
     * Writes each field's type and content so two lists can be compared as strings without relying
     * on equals.
     */
    private static String dump(List<EPLStringDataField> fields) {
        StringBuilder sb = new StringBuilder();
        for (EPLStringDataField f : fields) sb.append(f.m_fieldType).append('[').append(f.m_fieldContent).append(']');
        return sb.toString();
    }

    @Test
    public void combineAndSplitRoundTrip() {
        List<EPLStringDataField> fields = Arrays.asList(new EPLStringDataField(0, "No."),
                new EPLStringDataField(1, "V0"), new EPLStringDataField(0, ""),
                new EPLStringDataField(0, "a\"b\\c\\"), new EPLStringDataField(1, "V12"),
                new EPLStringDataField(1, "C1"), new EPLStringDataField(1, "TD"));
        String s = EPLPageData.combineEPLStringDataFieldListToSingleEPLString(fields);
        // Type 0 becomes a quoted literal with its quote and backslash escaped, an empty literal
        // becomes an empty pair of quotes, and type 1 is written bare.
        assertEquals("\"No.\"V0\"\"\"a\\\"b\\\\c\\\\\"V12C1TD", s);
        assertEquals(dump(fields), dump(EPLPageData.splitSingleEPLStringToEPLStringDataFieldList(s)));
        assertEquals("", EPLPageData.combineEPLStringDataFieldListToSingleEPLString(new ArrayList<>()));
        assertTrue(EPLPageData.splitSingleEPLStringToEPLStringDataFieldList("").isEmpty());
    }

    @Test
    public void checkFormatAcceptsOnlyEplNames() {
        // Variables run V0 to V99 with no leading zero, counters C0 to C9, and a date or time is T
        // followed by one of D, T, Y, y, M, d, h, m or s.
        for (String ok : new String[]{"V0", "V9", "V10", "V99", "C0", "C9", "TD", "TT", "TY", "Ty", "TM", "Td", "Th", "Tm", "Ts"})
            assertTrue(ok, EPLPageData.checkFormat(ok));
        for (String bad : new String[]{null, "", "V", "V100", "V05", "C10", "C", "TX", "tD", "v1", "X1", "TD "})
            assertFalse(bad, EPLPageData.checkFormat(bad));
    }

    @Test
    public void translateJustifiesFillsAndLooksUpCounters() {
        EPLPageData page = new EPLPageData();
        // With a maximum length of 5 and '*' as fill, N leaves "ab" as it is, L pads on the right,
        // R pads on the left, C puts one fill before and two after, and "abcdef" is cut to
        // "abcde".
        String[] values = {"ab", "ab", "ab", "ab", "abcdef"};
        char[] just = {'N', 'L', 'R', 'C', 'R'};
        for (int i = 0; i < values.length; i++) {
            EPLPageData.EPLVariable v = new EPLPageData.EPLVariable();
            v.m_variableNumber = i;
            v.m_variableValue = values[i];
            v.m_fieldMaximumLength = 5;
            v.m_fieldJustification = just[i];
            v.m_fieldFillChar = '*';
            page.m_variableMap.put(i, v);
        }
        EPLPageData.EPLCounter c = new EPLPageData.EPLCounter();
        c.m_counterValue = "7";
        c.m_fieldMaximumLength = 3;
        c.m_fieldJustification = 'R';
        c.m_fieldFillChar = '0';
        page.m_counterMap.put(0, c);
        page.m_dateVariableValueFormat = "'D'";
        // The counter "7" is padded to "007"; the undefined C1 and V5 give empty text, and the
        // quoted D in the date format comes out as a bare D.
        assertEquals("<ab|ab***|***ab|*ab**|abcde|007||D>",
                page.translate(new EPLStringData("\"<\"V0\"|\"V1\"|\"V2\"|\"V3\"|\"V4\"|\"C0\"|\"C1V5\"|\"TD\">\"")));
        assertEquals("", page.translate(null));
    }

    @Test
    public void pageLayoutFixupAndJson() {
        EPLPageLayout l = new EPLPageLayout(100, 60);
        l.m_paperLeftPadding = 2;
        l.m_paperRightPadding = 3;
        l.m_labelColumnCount = 3;
        l.m_labelColumnSpacing = 2.5;
        l.m_labelRowCount = 2;
        l.m_labelRowSpacing = 4;
        // Each label gets (100 - 2 - 3 - 2 x 2.5) / 3 = 30 mm of width and (60 - 4) / 2 = 28 mm of
        // height.
        l.fixupTemplateSize();
        assertEquals(30.0, l.m_templateWidth, 1e-9);
        assertEquals(28.0, l.m_templateHeight, 1e-9);
        String json = EPLPageLayout.toJsonString(l);
        assertEquals(json, EPLPageLayout.fromJsonString(json).saveToJsonString());
        // JSON "null", an empty string and a null layout all map to null.
        assertNull(EPLPageLayout.fromJsonString("null"));
        assertNull(EPLPageLayout.fromJsonString(""));
        assertNull(EPLPageLayout.toJsonString(null));
    }
}
