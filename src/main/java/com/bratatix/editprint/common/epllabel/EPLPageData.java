/*
 * Holds a template's print settings together with numbered variables and counters, and turns an
 * item's EPL data string into the text it shows. A data string mixes quoted constant text with
 * bare names. combineEPLStringDataFieldListToSingleEPLString and
 * splitSingleEPLStringToEPLStringDataFieldList convert between that string and a list of fields,
 * type 0 for constants and 1 for names. translate splits the string, keeps the constants and
 * replaces each name through translateVariable. Variables and counters come from the two maps and
 * are padded by justify, while T names format the current date or time.
 */
package com.bratatix.editprint.common.epllabel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The page setup of a template (speed, density, formats, copies...) with its variables and
 * counters, and the rules of the EPL data strings its items hold.
 */
public class EPLPageData {

    public static class EPLVariable {
        public int m_variableNumber;
        public String m_variablePrompt = "";
        public String m_variableValue = "";
        public int m_fieldMaximumLength = 20;
        /**
         * 'N' leaves the value neither cut nor padded.
         */
        public char m_fieldJustification = 'N';
        public char m_fieldFillChar = ' ';
    }

    public static class EPLCounter {
        public int m_counterNumber;
        public String m_counterPrompt = "";
        public String m_counterValue = "1";
        public int m_counterIncrement = 1;
        public int m_fieldMaximumLength = 20;
        public char m_fieldJustification = 'N';
        public char m_fieldFillChar = ' ';
    }

    public int m_printSpeed_inchPerSecond = 4;
    public int m_printDensity = -1; // -1: the printer's default
    public boolean m_upsideDownPrint = false;
    public boolean m_cutPaper = false;
    public String m_dateVariableValueFormat = "yyyy-MM-dd";
    public String m_timeVariableValueFormat = "HH:mm:ss";
    public int m_printCopies = 1;
    public Map<Integer, EPLVariable> m_variableMap = new HashMap<>();
    public Map<Integer, EPLCounter> m_counterMap = new HashMap<>();

    /** Vn (n 0-99), Cn (n 0-9), TD, TT, TY, Ty, TM, Td, Th, Tm, Ts. */
    public static boolean checkFormat(String name) {
        // A two-digit V number can't start with 0, so V05 fails while V5 and V50 pass; C takes a
        // single digit.
        return name != null && name.matches("V([0-9]|[1-9][0-9])|C[0-9]|T[DTYyMdhms]");
    }

    /** Constant text in double quotes with \" and \\ escaped, variable names bare between them. */
    public static String combineEPLStringDataFieldListToSingleEPLString(List<EPLStringDataField> fields) {
        StringBuilder sb = new StringBuilder();
        for (EPLStringDataField field : fields) {
            if (field.m_fieldType == 0) {
                // Backslashes are doubled before quotes are escaped, so the backslashes added for
                // quotes are not doubled again. For example, a"b becomes "a\"b".
                sb.append('"').append(field.m_fieldContent.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            } else {
                sb.append(field.m_fieldContent);
            }
        }
        return sb.toString();
    }

    public static List<EPLStringDataField> splitSingleEPLStringToEPLStringDataFieldList(String str) {
        List<EPLStringDataField> fields = new ArrayList<>();
        if (str == null) return fields;
        int i = 0, n = str.length();
        while (i < n) {
            if (str.charAt(i) == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; i < n && str.charAt(i) != '"'; i++) {
                    // A backslash takes the next character literally, which undoes the escaping
                    // from combining. A backslash that ends the string is kept.
                    if (str.charAt(i) == '\\' && i + 1 < n) i++;
                    sb.append(str.charAt(i));
                }
                // With no closing quote the inner loop stops at the end of the string, and i
                // passes n, which ends the outer loop too.
                i++; // closing quote
                fields.add(new EPLStringDataField(0, sb.toString()));
                continue;
            }
            // A bare name: the longest valid one (V takes up to two digits); text that is no
            // valid name runs up to the next quote.
            int end = -1;
            // Trying three characters before two makes V12 read whole, not as V1 and 2. V1C2 gives
            // V1 and then C2, since V1C is no name.
            for (int len = 3; len >= 2; len--) {
                if (i + len <= n && checkFormat(str.substring(i, i + len))) {
                    end = i + len;
                    break;
                }
            }
            // Unmatched text also becomes a type-1 field, and translate later turns it into an
            // empty string.
            if (end < 0) {
                end = str.indexOf('"', i);
                if (end < 0) end = n;
            }
            fields.add(new EPLStringDataField(1, str.substring(i, end)));
            i = end;
        }
        return fields;
    }

    /** The text an item with this data (an EPLStringData) shows and prints. */
    public String translate(Object itemData) {
        // Null, or anything other than an EPLStringData, shows as nothing.
        if (!(itemData instanceof EPLStringData)) return "";
        StringBuilder sb = new StringBuilder();
        for (EPLStringDataField field : splitSingleEPLStringToEPLStringDataFieldList(((EPLStringData) itemData).m_str)) {
            sb.append(field.m_fieldType == 0 ? field.m_fieldContent : translateVariable(field.m_fieldContent));
        }
        return sb.toString();
    }

    private String translateVariable(String name) {
        if (!checkFormat(name)) return "";
        // T names have no number, so 0 is used and never read.
        int number = name.charAt(0) == 'T' ? 0 : Integer.parseInt(name.substring(1));
        switch (name.charAt(0)) {
            case 'V': {
                EPLVariable v = m_variableMap.get(number);
                // An unknown number gives an empty string, not the name.
                return v == null ? "" : justify(v.m_variableValue, v.m_fieldMaximumLength, v.m_fieldJustification, v.m_fieldFillChar);
            }
            case 'C': {
                EPLCounter c = m_counterMap.get(number);
                return c == null ? "" : justify(c.m_counterValue, c.m_fieldMaximumLength, c.m_fieldJustification, c.m_fieldFillChar);
            }
        }
        String pattern;
        // The second letter picks the pattern. TD and TT use the page's own formats, and the
        // default branch serves Ts, the only name left.
        switch (name.charAt(1)) {
            case 'D': pattern = m_dateVariableValueFormat; break;
            case 'T': pattern = m_timeVariableValueFormat; break;
            case 'Y': pattern = "yyyy"; break;
            case 'y': pattern = "yy"; break;
            case 'M': pattern = "MM"; break;
            case 'd': pattern = "dd"; break;
            case 'h': pattern = "HH"; break;
            case 'm': pattern = "mm"; break;
            default: pattern = "ss"; break;
        }
        try {
            // The time is taken separately for each name. A pattern SimpleDateFormat rejects gives
            // an empty string.
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
        } catch (Throwable e) {
            return "";
        }
    }

    /** L, R and C cut the value at the maximum length and pad it to that with the fill char. */
    private static String justify(String value, int maxLength, char justification, char fillChar) {
        if (value == null) value = "";
        // A non-positive length also returns the value untouched.
        if (justification == 'N' || maxLength <= 0) return value;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
        int pad = maxLength - value.length();
        // Any letter but R or C pads only on the right, so L is left-justified. For "abc", length
        // 6, 'C' and fill '*': pad 3, left 1, giving *abc**; with 'R' it gives ***abc.
        int left = justification == 'R' ? pad : justification == 'C' ? pad / 2 : 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < left; i++) sb.append(fillChar);
        sb.append(value);
        for (int i = left; i < pad; i++) sb.append(fillChar);
        return sb.toString();
    }
}
