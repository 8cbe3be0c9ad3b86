/*
 * Builds text InputFilters that reject an edit when the inserted text contains a match of a regex,
 * compiled once per filter case-insensitively with Unicode case folding.
 */
package com.sylavio.cc.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexInputFilters {

    /**
     * @return an InputFilter that rejects input containing a match of regex
     */
    public static InputFilter regexInputFilter(final String regex) {
        return new InputFilter() {
            Pattern mPattern=
                    Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // The matcher scans the whole source, not only start to end; returning an empty
                // string drops the inserted text, while null keeps it unchanged.
                Matcher matcher = mPattern.matcher(source);
                if (matcher.find()) {
                    return "";
                }
                return null;
            }
        };
    }

}
