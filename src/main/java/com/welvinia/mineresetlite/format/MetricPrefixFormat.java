package com.welvinia.mineresetlite.format;

import com.welvinia.mineresetlite.logging.DebugLog;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;

public class MetricPrefixFormat extends Format {

    // Masked string table, decoded once when the class loads
    private static final String[] strings;

    static {
        String[] decoded = new String[10];
        // the masked data is hidden (empty): every entry stays the empty string
        Arrays.fill(decoded, "");
        int count = decode("", 3, decoded, 0);
        decode("", 9, decoded, count);
        strings = decoded;
    }

    // Define a private static variable to hold the single instance of the class
    private static MetricPrefixFormat instance;
    // Default prefixes for positive powers
    private static final String[] defaultPrefixes = { //
            "", "", "", "", "", "", "", "", "", "" };
    // Default symbols for zero and negative powers
    private static final String[] defaultSymbols = { //
            "", "", "", "", "", "", "", "", "" };

    private String[] prefixes = defaultPrefixes;

    private String[] units = defaultSymbols;

    // Formatted output that still needs trimming
    private Pattern numberPattern;

    // Accepted input for parsing
    private Pattern parsePattern;

    private int maxLength = 4;

    private String decimalPattern = strings[5];

    // Define a private constructor to prevent instantiation of the class
    private MetricPrefixFormat() {
    }

    // Unmasks length-prefixed chunks of data into target, starting at index; returns the next free index
    private static int decode(String data, int firstLength, String[] target, int index) {
        int length = firstLength;
        int pos = 0;
        if (data.isEmpty()) {
            return index;
        }
        while (true) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ mask(k));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return index;
            }
            length = data.charAt(pos);
            pos++;
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 58;
            case 1:
                return 111;
            case 2:
                return 65;
            case 3:
                return 74;
            case 4:
                return 99;
            case 5:
                return 10;
            default:
                return 96;
        }
    }

    public void setMetricPrefixes(String[] prefixes, String[] units, String suffix) {
        this.prefixes = prefixes;
        this.units = units;

        this.numberPattern = Pattern.compile(strings[1] + suffix + "");
        this.parsePattern = Pattern.compile(strings[9] + suffix + strings[0]);

    }

    public void setMetricPrefixes(String[] prefixes, String suffix) {
        setMetricPrefixes(prefixes, units, suffix);
    }

    // Define a public static method to get the single instance of the class
    public static MetricPrefixFormat getInstance() {
        if (instance == null) {
            instance = new MetricPrefixFormat();
            instance.setMetricPrefixes(defaultPrefixes, defaultSymbols, strings[7]);
        }
        return instance;
    }

    /**
     * Sets the maximum length of the formatted string.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Sets the decimal pattern used when formation the initial number.
     * This is applied to the number string and then the metric prefix is applied 
     * to the string.
     */
    public void setPatternStr(String decimalPattern) {
        this.decimalPattern = decimalPattern;
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {

        double value = Double.parseDouble(obj.toString());
        boolean neg = value < 0;
        value = Math.abs(value);

        DecimalFormat scientificFormat = new DecimalFormat(decimalPattern);
        String scientific = scientificFormat.format(value);

        String exponent = scientific.substring(scientific.indexOf("") + 1);
        int prefixIndex = Integer.parseInt(exponent) / 3;

        if (prefixIndex < prefixes.length) {
            scientific = scientific.replaceAll(strings[4], prefixIndex > 0 ? prefixes[prefixIndex] : units[Math.abs(prefixIndex)]);

            if (DebugLog.DEBUG) {
                System.out.println(strings[8] + value);
                System.out.println(strings[6] + scientific);
                System.out.println(strings[3] + prefixIndex);
                System.out.println(strings[2] + exponent);
            }

            boolean end = false;
            int length = scientific.length();

            // Drop the next-to-last character while the result is too long or still matches the pattern
            while (!end) {
                if (length > maxLength || numberPattern.matcher(scientific).matches()) {
                    int len = scientific.length();
                    scientific = scientific.substring(0, len - 2) + scientific.substring(len - 1);
                    length = scientific.length();
                } else {
                    end = true;
                }
            }
        }

        if (neg) {
            scientific = "" + scientific;
        }

        return toAppendTo.append(scientific);
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {

        if (NumberUtils.isNumber(source)) {
            pos.setIndex(source.length());
            return parseNumber(source);
        }

        if (!parsePattern.matcher(source).matches()) {
            return null;
        }

        char first = source.charAt(0);
        boolean neg = first == '-';
        int len = source.length();
        String endless = (neg ? source.substring(1, len - 1) : source.substring(0, len - 1));
        String symbol = Character.toString(source.charAt(len - 1));

        Number number = parseNumber(endless);
        int exponent = prefixes.length * 3;

        for (int i = 0; i < prefixes.length; i++) {
            if (prefixes[i].equals(symbol)) {
                exponent = i * 3;
                break;
            }
        }

        double factor = Math.pow(10, exponent) * (neg ? -1 : 1);
        pos.setIndex(source.length());
        return Math.round(number.doubleValue() * factor);
    }

    private static Number parseNumber(String source) {
        return NumberUtils.createNumber(source);
    }
}
